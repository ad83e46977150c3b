package com.veldevel.sanlink.view;

public class BannerLayout extends android.widget.RelativeLayout {
}
