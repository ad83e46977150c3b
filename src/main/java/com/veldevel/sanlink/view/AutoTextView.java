package com.veldevel.sanlink.view;

public class AutoTextView extends android.widget.TextView {
}
