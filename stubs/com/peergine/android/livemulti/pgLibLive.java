/*
 * Stand-in for the Peergine live-video SDK's pgLibLive (com.peergine.android.livemulti), a native
 * peer-to-peer video and audio engine that no registry serves. It is a device and renderer, so
 * this is a plain stand-in: it keeps the state that the app sets and reports it back. The peer at
 * the far end is a device that sends plain generated frames: while an entry configured for
 * external video output ((VideoOutExternal){1}) has its video started with a peer, they reach
 * pgDevVideoOut (mode 0, RGB24). No audio moves. Only the members that the app calls.
 */
package com.peergine.android.livemulti;

import android.content.Context;
import android.view.SurfaceView;

import com.peergine.plugin.android.pgDevVideoOut;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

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
    private boolean mVideoOut;
    private ScheduledFuture<?> mFrames;

    /** the peer's frames: their size, how often they come, and the thread that hands them over */
    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 240;
    private static final long FRAME_MS = 66;
    private static final ScheduledExecutorService PEER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pgLibLive peer");
        t.setDaemon(true);
        return t;
    });

    /** Sets the entry up; false when no context is given. */
    public boolean InitializeEx(int iEntry, String sUser, String sPass, String sAccess, String sParamServer,
                                int iOption, String sCfg, String sParamSystem, String sParamAudio, Context oCtx) {
        mContext = oCtx;
        mVideoParam = sParamSystem;
        mVideoOut = sCfg != null && sCfg.contains("(VideoOutExternal){1}");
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
        VideoStop();
        mPeer = null;
        mAudio = false;
    }

    public void Clean() {
        Stop();
        mInitialized = false;
        mListener = null;
    }

    /** With external output, the peer's frames come until the video stops; each is one colour. */
    public synchronized boolean VideoStart() {
        mVideo = mPeer != null;
        if (mVideo && mVideoOut && mFrames == null) {
            final int[] count = {0};
            mFrames = PEER.scheduleAtFixedRate(() -> {
                int n = count[0]++;
                byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3];
                for (int i = 0; i < frame.length; i += 3) {
                    frame[i] = (byte) (n * 8);
                    frame[i + 1] = (byte) 128;
                    frame[i + 2] = (byte) (255 - n * 8);
                }
                pgDevVideoOut.Image(0, frame, 0, frame.length, FRAME_WIDTH, FRAME_HEIGHT, 0, 0, 0, 0);
            }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        }
        return mVideo;
    }

    public synchronized void VideoStop() {
        mVideo = false;
        if (mFrames != null) {
            mFrames.cancel(false);
            mFrames = null;
        }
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
