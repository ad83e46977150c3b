package com.veldevel.sanlink.view;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view that turns the web addresses and phone numbers in its text into links. */
public class AutoTextView extends TextView {

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        setLinksClickable(true);
    }
}
