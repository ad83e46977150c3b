package com.weigan.loopview;

/**
 * Stand-in for the LoopView library's (com.weigan.loopview, not served) selection callback.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
