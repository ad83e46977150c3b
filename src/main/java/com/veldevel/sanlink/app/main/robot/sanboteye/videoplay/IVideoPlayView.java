/*
 * Defines what the video playback screen gives its presenter: the main-thread Handler, the video
 * surface, and the retry, loading and recording widgets. It also exposes the hand, face and voice
 * command buttons, the direction controller and the landscape menu fragments. Flags for auto-play,
 * pause, playback and orientation are included, so the presenter can drive the screen without
 * touching the fragment itself.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.videoplay;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.view.RobotDirectionControllView;
import com.veldevel.sanlink.view.ShowToastImpl;

public interface IVideoPlayView extends ShowToastImpl {
    Handler getHandler();

    SurfaceView getSurfaceView();

    ImageButton getRetryBtn();

    TextView getRetryMessage();

    LinearLayout getRetryLayout();

    LinearLayout getLoadingLayout();

    TextView getLoadingMessage();

    TextView getRecordTimeTv();

    ImageButton getHandCmdBtn();

    ImageButton getFaceCmdBtn();

    ImageButton getVoiceCmdBtn();

    RobotDirectionControllView getRobotControllView();

    void removeDelayCallBacks();

    ImageView getLoadingImage();

    void setIsAutoPlay(boolean enable);

    boolean getIsAutoPlay();

    boolean isPaused();

    ImageButton getLandSlienceBtn();

    ImageView getSlienceImage();

    LinearLayout getLandCmdLayout();

    Fragment[] getLandMenuFragment();

    void setLandMenuIndex(int index);

    boolean isVideoPlaying();

    void setVideoPlaying(boolean playing);

    FragmentCallBack getCallBack();

    boolean isLandScape();

    void showLandFootDirection(int type,int step,int time);
}
