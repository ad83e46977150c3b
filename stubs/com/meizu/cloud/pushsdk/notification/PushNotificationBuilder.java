package com.meizu.cloud.pushsdk.notification;

/**
 * Stand-in for the Meizu push SDK's notification builder (the SDK is not served): the icons of the
 * notifications it shows.
 */
public class PushNotificationBuilder {
    private int mLargIcon;
    private int mStatusbarIcon;

    public void setmLargIcon(int largIcon) {
        this.mLargIcon = largIcon;
    }

    public void setmStatusbarIcon(int statusbarIcon) {
        this.mStatusbarIcon = statusbarIcon;
    }
}
