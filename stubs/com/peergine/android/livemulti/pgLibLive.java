/*
 * Stand-in for the Peergine live-video SDK's pgLibLive (com.peergine.android.livemulti), a native
 * peer-to-peer video and audio engine that no registry serves. It is a device and renderer, so
 * this is a plain stand-in: it keeps the state that the app sets and reports it back, and moves
 * no audio or video. Only the members that the app calls.
 */
package com.peergine.android.livemulti;

import android.content.Context;
import android.view.SurfaceView;

public class pgLibLive {

    /** Receives the engine's events: an action such as "Login", its data and the peer's id. */
    public interface OnEventListener {
        void event(String sAct, String sData, String sRender);
    }

    private Context mContext;
    private boolean mInitialized;
    private String mPeer;
    private boolean mVideo;
    private boolean mAudio;
    private boolean mRecording;
    private String mVideoParam;
    private SurfaceView mWnd;
    private OnEventListener mListener;

    /** Sets the entry up; false when no context is given. */
    public boolean InitializeEx(int iEntry, String sUser, String sPass, String sAccess, String sParamServer,
                                int iOption, String sCfg, String sParamSystem, String sParamAudio, Context oCtx) {
        mContext = oCtx;
        mVideoParam = sParamSystem;
        mInitialized = oCtx != null;
        return mInitialized;
    }

    /** The view the engine would draw into, null before InitializeEx. */
    public SurfaceView WndCreate(int iX, int iY, int iW, int iH) {
        if (!mInitialized) {
            return null;
        }
        if (mWnd == null) {
            mWnd = new SurfaceView(mContext);
        }
        return mWnd;
    }

    public void WndDestroy() {
        mWnd = null;
    }

    public void VideoParam(String sParam) {
        mVideoParam = sParam;
    }

    public void SetEventListener(OnEventListener listener) {
        mListener = listener;
    }

    /** Joins the peer's session; false before InitializeEx or without a peer id. */
    public boolean Start(String sPeer) {
        if (!mInitialized || sPeer == null || sPeer.isEmpty()) {
            return false;
        }
        mPeer = sPeer;
        return true;
    }

    public void Stop() {
        mPeer = null;
        mVideo = false;
        mAudio = false;
    }

    public void Clean() {
        Stop();
        mInitialized = false;
        mListener = null;
    }

    public boolean VideoStart() {
        mVideo = mPeer != null;
        return mVideo;
    }

    public void VideoStop() {
        mVideo = false;
    }

    public boolean AudioStart() {
        mAudio = mPeer != null;
        return mAudio;
    }

    public void AudioStop() {
        mAudio = false;
    }

    /** Sends a message to the peer; 0 when a session is open, else an error code. */
    public int MessageSend(String sData, String sPeer) {
        return mPeer != null ? 0 : 1;
    }

    /** Recording needs video frames, which the stand-in has none of: false. */
    public boolean RecordStart(String sPath, boolean bVideo, boolean bAudio) {
        mRecording = false;
        return mRecording;
    }

    public void RecordStop() {
        mRecording = false;
    }
}
