/*
 * Chooses the wheel background drawable from the skin. Common and Holo get their own drawables
 * along with both extra values, and any other skin falls back to WheelDrawable, which ignores
 * extraA and extraB. skin must not be null.
 */
package com.veldevel.sanlink.app.main.life.util;

import android.graphics.drawable.Drawable;

import com.veldevel.sanlink.app.main.life.view.WheelView;

public class DrawableFactory {

    public static Drawable createDrawable(final WheelView.Skin skin, final int radius,
                                          final int wheelSize, final WheelView.WheelViewStyle style, final int extraA, final int extraB)
    {
        if (skin.equals(WheelView.Skin.Common)) {
            return new CommonDrawable(radius, wheelSize, style, extraA, extraB);
        } else if (skin.equals(WheelView.Skin.Holo)) {
            return new HoloDrawable(radius, wheelSize, style, extraA, extraB);
        }
        return new WheelDrawable(radius, wheelSize, style);
    }

}
