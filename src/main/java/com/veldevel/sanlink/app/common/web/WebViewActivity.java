package com.veldevel.sanlink.app.common.web;

public class WebViewActivity extends android.app.Activity {
}
