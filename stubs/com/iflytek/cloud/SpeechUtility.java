/*
 * Stand-in for iFlytek's SpeechUtility (com.iflytek.cloud), the sign-in of iFlytek's cloud speech
 * SDK, which no registry serves. A plain stand-in: it keeps the one instance and its parameters.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility sUtility;

    private final String mParams;

    private SpeechUtility(String params) {
        mParams = params;
    }

    /** Creates the utility once, with parameters such as "appid=..."; later calls return it. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility(params);
        }
        return sUtility;
    }
}
