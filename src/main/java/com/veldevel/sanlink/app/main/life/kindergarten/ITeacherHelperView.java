/*
 * Contract for the teacher helper screen. It offers a card ViewPager with its TeachPagerAdapter, a
 * set of menu fragments chosen by index, a volume seek bar and an indicator grid fed IndicatorBean
 * lists, along with a switch, a start button and loading control. It also exposes the chosen
 * course's name, class id, goods id and price.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.support.v4.app.Fragment;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.robottheader.CardItem;
import com.veldevel.sanlink.app.main.life.view.VerticalSeekBar;
import com.veldevel.sanlink.entity.IndicatorBean;

import java.util.ArrayList;
import java.util.List;

public interface ITeacherHelperView extends IBaseView {
    ViewPager getViewPager();

    TeachPagerAdapter getAdapter();

    void setAdapter(List<CardItem> list);

    int getPortMenuIndex();

    void setPortMenuIndex(int menuIndex);

    Fragment[] getMenuFragList();

    void notifyMenuData(int menuIndex);

    VerticalSeekBar getVolumeBar();

    GridView getIndicatorGridView();

    void setIndicatorList(ArrayList<IndicatorBean> beans);

    ImageButton getCheckBox();

    void showLoadding();

    void hideLoadding();

    TextView getEmptyViewText();

    String getCourseName();

    int getClassId();

    int getGoodsId();

    double getPrice();

    Button getStartButton();
}
