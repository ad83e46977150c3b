package com.veldevel.sanlink.app.main.life.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages of a banner about their bottom (or top) edge as they slide out.
 */
public class RotationPageTransformer implements ViewPager.PageTransformer {
    private static final float MAX_ROTATION = 20f;
    private final boolean rotateAboutBottom;

    public RotationPageTransformer(boolean rotateAboutBottom) {
        this.rotateAboutBottom = rotateAboutBottom;
    }

    @Override
    public void transformPage(View page, float position) {
        float clamped = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(rotateAboutBottom ? page.getHeight() : 0);
        page.setRotation((rotateAboutBottom ? 1 : -1) * MAX_ROTATION * clamped);
    }
}
