/*
 * Caches a row's child views for reuse; LifeGridViewAdapter fills only Logo and Title.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MyHolder {
    ImageView Logo;
    TextView Title;
    ImageView albumImg;
    TextView albumTitle;
    TextView albumCount;
    TextView albumInfo;
    TextView albumTime;
}
