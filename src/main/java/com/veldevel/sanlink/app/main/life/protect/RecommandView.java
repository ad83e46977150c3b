/*
 * Contract that RecommandPresenter drives: the loading dialog, the switch image, the speech text
 * box, and the app list with its adapter.
 */
package com.veldevel.sanlink.app.main.life.protect;

import android.widget.EditText;
import android.widget.ImageButton;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.LifeAdapter;

import java.util.List;

public interface RecommandView extends IBaseView {


    void showLoadding();

    void dismissLoaddding();

    ImageButton getCheckBox();

    EditText getSpeechText();

    void setAppList(List<Object> life_app);

    LifeAdapter getAdater();
}
