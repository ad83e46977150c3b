package com.veldevel.sanlink.util;

import android.content.Context;

import com.veldevel.net.PhoneCountryUtil;
import com.veldevel.sanlink.entity.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The countries of the sign-in screens with their calling codes, in the order of
 * {@link PhoneCountryUtil}'s table. A country's index is its position counted from 1 (217 is
 * China, the default); its name is the region's name in the app's language, and its area code is
 * the one PhoneCountryUtil gives for its calling code.
 */
public class CountryUtil {

    /** Region and calling code of each country, in PhoneCountryUtil's order. */
    private static final String TABLE =
            "AL355 DZ213 AF93 AR54 AE971 AW297 OM968 AZ994 EG20 ET251 IE353 EE372 AD376 AO244 AI1264 "
            + "AG1268 AT43 AU61 MO853 BB1246 PG675 BS1242 PK92 PY595 PS970 BH973 PA507 BR55 BY375 BM1441 "
            + "BG359 BJ229 BE32 IS354 PR1787 BA387 PL48 BO591 BZ501 BW267 BT975 VI1340 VG1284 BI257 BF226 "
            + "GQ240 DK45 DE49 TL670 TG228 DO1809 RU7 EC593 FR33 PF689 GF594 PH63 FJ679 FI358 CV238 GM220 "
            + "CG242 CD243 CO57 CR506 GD1473 GL299 GE995 CU53 GP590 GU1671 GY592 KZ7 HT509 NL31 KR82 ME382 "
            + "HN504 KI686 DJ253 KG996 GN224 GW245 CA1 GH233 GA241 KH855 CZ420 ZW263 CM237 QA974 KY1345 "
            + "KM269 KW965 HR385 KE254 CK682 LV371 LS266 LA856 LB961 LT370 LR231 LY218 LI423 LU352 RW250 "
            + "RO40 MG261 MV960 MT356 MW265 MY60 ML223 MK389 MH692 MU230 MR222 US1 MN976 BD880 PE51 MM95 "
            + "MD373 MA212 MC377 MZ258 MX52 NA264 ZA27 SS211 NP977 NI505 NE227 NG234 NO47 PW680 PN64 PT351 "
            + "JP81 SE46 CH41 SV503 RS381 SL232 SN221 CY357 SC248 SA966 ST239 LC1758 SM378 LK94 SK421 SI386 "
            + "SZ268 SD249 SR597 SB677 SO252 TJ992 TW886 TH66 TZ255 TO676 TT1868 TN216 TR90 TM993 VU678 "
            + "GT502 VE58 BN673 UG256 UA380 UY598 UZ998 ES34 WS685 GR30 HK852 CI225 SG65 NC687 NZ64 HU36 "
            + "SY963 JM1876 AM374 YE967 IQ964 IR98 IL972 IT39 IN91 ID62 GB44 JO962 VN84 ZM260 CD243 TD235 "
            + "GI350 CL56 CF236 AS1684 VC1784 PM508 KN1869 MS1664 RE262 JE44 CW599 CX61 FO298 MP1670 CN86";

    public static List<Country> mCountryList;

    /** The list in the app's current language; made once and kept until mCountryList is cleared. */
    public static synchronized List<Country> getList(Context context) {
        if (mCountryList == null) {
            Locale locale = context == null ? Locale.getDefault()
                    : context.getResources().getConfiguration().locale;
            PhoneCountryUtil phone = new PhoneCountryUtil();
            String[] entries = TABLE.split(" ");
            List<Country> list = new ArrayList<>(entries.length);
            for (int i = 0; i < entries.length; i++) {
                String region = entries[i].substring(0, 2);
                int code = Integer.parseInt(entries[i].substring(2));
                Country country = new Country();
                country.setIndex(i + 1);
                country.setCode(code);
                country.setAreaCode(phone.getAreaCode(String.valueOf(code)));
                country.setName(new Locale("", region).getDisplayCountry(locale));
                list.add(country);
            }
            mCountryList = list;
        }
        return mCountryList;
    }

    /** The country of the index (counted from 1), null when there is none. */
    public static Country get(int index) {
        List<Country> list = getList(null);
        return index >= 1 && index <= list.size() ? list.get(index - 1) : null;
    }
}
