/*
 * Stand-in for the Ximalaya open SDK (not served by any registry): the play modes of its player.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {
    public enum PlayMode {
        PLAY_MODEL_LIST_LOOP
    }
}
