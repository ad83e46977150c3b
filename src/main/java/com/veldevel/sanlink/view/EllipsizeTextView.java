package com.veldevel.sanlink.view;

public class EllipsizeTextView extends android.widget.TextView {
}
