/*
 * A Switch with no added behaviour; both constructors only pass their arguments to the platform
 * Switch.
 */
package com.veldevel.sanlink.app.main.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** An on/off switch of the settings rows. */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
