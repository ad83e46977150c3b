/*
 * Lets the presenter reach its fragment: it receives the built pages, exposes the pager and hand
 * layouts to toggle, supplies the host callback and shows messages.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhand;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.view.ShowToastImpl;

public interface IHandCmdView extends ShowToastImpl{
    void setHandFragment(Fragment[] mHandPages);
    ViewPager getViewPager();
    LinearLayout getLeftLayout();
    LinearLayout getRightLayout();
    FragmentCallBack getCallBack();
}
