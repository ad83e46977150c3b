package com.veldevel.sanlink.app.main.robot.sanboteye;

import android.support.v4.app.Fragment;

import com.veldevel.sanlink.entity.EyeMenuBean;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.onGetVideoState;
import com.veldevel.sanlink.view.CircleMenu;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

/**
 * View contract driven by VeldevelEyePresenter, which reads and writes the menu index, menu list and
 * light state only through these methods.
 */
public interface IVeldevelEyeView extends ShowToastImpl {
    CircleMenu getCircleMenu();

    Fragment[] getMenuFragList();

    ArrayList<EyeMenuBean> getMenuList();

    void setMenuList(ArrayList<EyeMenuBean> menuList);

    void notifyMenuData(int position);

    /**
     * The presenter passes this as the previously shown fragment, so it must be DEFAULT_FRAGMENT
     * or a valid index into getMenuFragList.
     */
    int getPortMenuIndex();

    void setPortMenuIndex(int portMenuIndex);

    boolean isDeskRobot();

    boolean getLightOpen();

    void setLightOpen(boolean lightOpen);

    onGetVideoState getVideoState();

    FragmentCallBack getCallBack();
}
