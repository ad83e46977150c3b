/*
 * View contract for record playback: it exposes the control buttons, the video surface, the
 * timeline, a Calendar for the current time, a play-complete flag and the record being played, and
 * it inherits message display from ShowToastImpl.
 */
package com.veldevel.sanlink.app.main.me.myphoto.recordplayback;

import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.view.ShowToastImpl;
import com.veldevel.sanlink.view.TimelineLayout;

import java.util.Calendar;

public interface IRecordPlayBackView extends ShowToastImpl {

    TextView getTitleTv();

    /**
     * 设置录像回放的基本信息
     * @param record
     */
    void setRecordInfo(ScreenShot record);

    /**
     * 获取录像回放的有关信息
     * @return
     */
    ScreenShot getRecordInfo();

    ImageButton getCaptureBtn();

    ImageButton getPlayBtn();

    ImageButton getSlienceBtn();

    SurfaceView getSurface();

    TimelineLayout getTimeLayout();
    /**
     * 获取当前时间
     * @return
     */
    Calendar getCurrentTime();

    /**
     * The activity sets this true when the video ends and false when it starts; setPlayComplete
     * overrides it directly.
     */
    boolean isPlayComplete();

    void setPlayComplete(boolean isPlayEnd);

}
