/*
 * Declares the calls between the music screen and its presenter, with no logic of its own. Getters
 * report playback position, duration, index, page, mode and the freezing flag, and hand over the
 * widgets to update. Setters push play, stop, mode, list, name and count changes back. sendMsg
 * passes an android.os.Message, and showInfo takes an error code.
 */
package com.veldevel.sanlink.app.main.life.music;

import android.os.Message;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.adapter.MusicListAdapter;

/**
 * What MusicPresenter reads from and reports to the music screen: the play state, the list and
 * the views that show them.
 */
public interface IMusicView extends IBaseView {
    /**
     * Returns a long while setCurrItemTotalTime takes an int.
     */
    long getCurrItemTotalTime();
    int getCurrentPos();
    TextView getCurrentTimeView();
    int getDurationTime();
    int getIndex();
    boolean getIsFreezing();
    MusicListAdapter getListAdapter();
    TextView getMusicNameView();
    int getPage();
    ImageView getPlayBtn();
    SeekBar getPlaySeekBar();
    TextView getTotalTimeView();
    String getName();

    int getmType();
    void sendMsg(Message msg);
    void setCurrItemTotalTime(int i);
    void setCurrentPos(int pos);
    void setDurationTime(int durationTime);
    void setIndex(int index);
    void setIsPlaying(boolean isPlaying);
    void setIsStop(boolean isStop);
    void setLayoutImage(boolean isView);
    void setListAdatper(MusicListAdapter adatper);

    void setMode(int mode);
    void setName(String name);
    void setTotalCount(int totalCount);
    void setmFileIndex(int mFileIndex);
    void showInfo(int errorCode);
}
