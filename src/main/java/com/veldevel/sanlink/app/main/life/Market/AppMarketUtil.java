/*
 * Provides static lookups from a category's display name or icon link to its request URL, logo or
 * analytics event. Two pairs of parallel arrays drive every lookup. Index i of appTypeLogoLink
 * matches index i of appTypeLogo, and index i of appTypeName matches index i of appTypeUrl. Names
 * and links are compared with strings resolved through the Context, so a match depends on the
 * current locale's resources. The arrays in each pair must stay the same length and in the same
 * order.
 */
package com.veldevel.sanlink.app.main.life.Market;

import android.content.Context;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;

public class AppMarketUtil {
    /**
     * The entry at index i of this array is the link whose logo is appTypeLogo[i].
     */
    private static int[] appTypeLogoLink = new int[]{
            R.string.app_type_link1,
            R.string.app_type_link2,
            R.string.app_type_link3,
            R.string.app_type_link4,
            R.string.app_type_link5,
            R.string.app_type_link6,
            R.string.app_type_link7,
            R.string.app_type_link8,
            R.string.app_type_link9,
            R.string.app_type_link10
    };
    private static int[] appTypeLogo = new int[]{
            R.mipmap.app_type_link1,
            R.mipmap.app_type_link2,
            R.mipmap.app_type_link3,
            R.mipmap.app_type_link4,
            R.mipmap.app_type_link5,
            R.mipmap.app_type_link6,
            R.mipmap.app_type_link7,
            R.mipmap.app_type_link8,
            R.mipmap.app_type_link9,
            R.mipmap.app_type_link10
    };

    /**
     * The entry at index i is the URL suffix for the category named by appTypeName[i].
     */
    private static String[] appTypeUrl = new String[]{
            LifeConstant.APP_NEW_RECOMMAND_URL,
            LifeConstant.APP_SOCIAL_COMMUNICATION_URL,
            LifeConstant.APP_PRACTICAL_LIFE_URL,
            LifeConstant.APP_MEDIA_PLAY_URL,
            LifeConstant.APP_ENTERTAIN_URL,
            LifeConstant.APP_READNEWS_URL,
            LifeConstant.APP_TRIP_URL,
            LifeConstant.APP_STUDY_URL,
            LifeConstant.APP_FINANCE_URL,
            LifeConstant.APP_SYSTEM_URL
    };

    private static int[] appTypeName = new int[]{
            R.string.app_type_name1,
            R.string.app_type_name2,
            R.string.app_type_name3,
            R.string.app_type_name4,
            R.string.app_type_name5,
            R.string.app_type_name6,
            R.string.app_type_name7,
            R.string.app_type_name8,
            R.string.app_type_name9,
            R.string.app_type_name10
    };

    /**
     * The first link equal to imgLink returns its logo. A null or unmatched imgLink falls through
     * to default_icon, since equals(null) is false.
     */
    public static int getLogoByLink(Context context, String imgLink) {
        for (int i = 0; i < appTypeLogoLink.length; i++) {
            String linkUrl = context.getString(appTypeLogoLink[i]);
            if (linkUrl != null && linkUrl.equals(imgLink)) {
                return appTypeLogo[i];
            }
        }
        return R.mipmap.default_icon;
    }

    /**
     * An unmatched name returns the empty string. For example, the name from app_type_name3 with
     * page 2 on a non-Chinese locale gives the market path plus APP_PRACTICAL_LIFE_URL plus
     * "&lang=en&page=2".
     */
    public static String getUrlByAppTypeName(Context context, String name, int currPage) {
        String typeUrl = "";
        for (int i = 0; i < appTypeName.length; i++) {
            if (context.getString(appTypeName[i]).equals(name)) {
                // zh is the default language, and every locale that AndroidUtil does not report as
                // Chinese gets en.
                String langType = "&lang=zh&page=" + currPage;
                //判断当前语言
                if (!AndroidUtil.isChinese(context)) {
                    langType = "&lang=en&page=" + currPage;
                }
                typeUrl = LifeUtil.getMarketPath(context) + appTypeUrl[i] + langType;
                Log.i("0504", "typeUrl:" + typeUrl);
                return typeUrl;
            }
        }
        return typeUrl;
    }

    /**
     * The switch is on the matched resource id, not on i, so reordering appTypeName keeps each
     * name's code. The codes run from 12291 for app_type_name1 up to 12300 for app_type_name10. An
     * unmatched name records nothing.
     */
    public static void recordEventByAppTypeName(Context context, String name) {
        for (int i = 0; i < appTypeName.length; i++) {
            if (context.getString(appTypeName[i]).equals(name)) {
                // Every entry of appTypeName has a case, so a matched name never records -1.
                int operation = -1;
                switch (appTypeName[i]) {
                    case R.string.app_type_name1:
                        operation = 12291;
                        break;
                    case R.string.app_type_name10:
                        operation = 12300;
                        break;
                    case R.string.app_type_name2:
                        operation = 12292;
                        break;
                    case R.string.app_type_name3:
                        operation = 12293;
                        break;
                    case R.string.app_type_name4:
                        operation = 12294;
                        break;
                    case R.string.app_type_name5:
                        operation = 12295;
                        break;
                    case R.string.app_type_name6:
                        operation = 12296;
                        break;
                    case R.string.app_type_name7:
                        operation = 12297;
                        break;
                    case R.string.app_type_name8:
                        operation = 12298;
                        break;
                    case R.string.app_type_name9:
                        operation = 12299;
                        break;
                }
                // Each event is recorded with the fixed first argument 35 and the current time.
                LifeUtil.recordAppEvent(35, operation, LifeUtil.getCurrTime(), context);
                // The method stops at the first match, so a later entry with the same display text
                // is never recorded.
                return;
            }
        }
    }
}
