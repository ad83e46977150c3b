/*
 * Manages one two-way live session built from two pgLibLive entries: a capture entry that
 * publishes local audio and video under the capture id, and a render entry that plays the peer
 * under the render id. The expected order is construct, setLayout, set the listeners,
 * initCapture/initRender, then startCapture/startRender. After that, switchView swaps which
 * picture fills the layout, onSendHeartBeat sends periodic messages, and record writes files.
 * Teardown is stop() followed by close(). Rendered frames travel through the pgDevVideoOut
 * callback into a GL view that shares the layout with both SurfaceViews. The mState, isRequest and
 * isVideoOk fields coordinate these steps.
 */
package com.veldevel.lib.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.peergine.android.livemulti.pgLibLive;
import com.peergine.devextend.VideoPlayViewGL;
import com.peergine.plugin.android.pgDevVideoOut;
import com.veldevel.lib.util.FileUtil;

public class LiveManager {

    private static final String TAG = "LiveManager";
    private Context mContext;
    private String mCaptureId;
    private String mRenderId;
    private String mIP;
    private boolean mRecording=false;
    /**
     * Both entries are created eagerly; stop() sets them to null, so the methods that null-check
     * them become no-ops after teardown.
     */
    private pgLibLive mCaptureLive = new pgLibLive();
    private pgLibLive mRenderLive = new pgLibLive();
    private SurfaceView mCaptureView, mRenderView;
    /**
     * Host for every view; it must be set before initCapture/initRender when mShowVideo is true,
     * or no view is attached.
     */
    private FrameLayout mLayout;
    /**
     * 订购视频消息
     */
    public static final String SHOW_VIDEO_MESSAGE = "ShowVideo";
    /**
     * 拨号连接建立消息
     */
    public static final String CONNET_MESSAGE = "Connect";
    /**
     * 请求断开连接
     */
    public static final String DISCONNET_MESSAGE = "Disconnect";
    /**
     * 请求登出
     */
    public static final String LOGOUT_MESSAGE = "Logout";
    /**
     * 被管理号已下线
     */
    public static final String OFFLINE_MESSAGE = "Offline";
    /**
     * 录制的命令
     */
    public static final String VIDEO_MESSAGE = "VideoStatus";
    /**
     * 对端更新信息
     */
    public static final String PEERINFO_MESSAGE = "PeerInfo";
    /**
     * 请求登陆
     */
    public static final String LOGIN_MESSAGE = "Login";

    //渲染client加入
    public static final String RENDER_JOIN_MESSAGE = "RenderJoin";
    //渲染client离开
    public static final String RENDER_LEAVE_MESSAGE = "RenderLeave";

    public static final String HEART_MESSAGE = "Message";

    /**
     * Chooses which entry carries audio: startCapture starts audio only when this is true,
     * startRender only when it is false. It also adds the capture entry as a second heartbeat
     * sender.
     */
    private  boolean isRequest = false;

    //关闭了
    private  boolean isClose = false;

    /**
     * Kept apart from the render entry so the video-out callback can raise SHOW_VIDEO_MESSAGE on
     * the same listener.
     */
    private pgLibLive.OnEventListener mRenderListener;

    /**
     * Heartbeat target; setRender ignores null and empty values, so a set target is never cleared.
     */
    private String mRender;
    private boolean isFromCCTV = false;

    /**
     * Read when initCapture builds the Portrait parameter and when switchView sizes the small
     * window.
     */
    private boolean isPortrait  = true;


    /**
     * Gates every video step: view attachment, the video-out callback, and VideoStart/VideoStop.
     */
    private  boolean mShowVideo = false;

    public boolean isPortrait() {
        return isPortrait;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    //定义状态
    public  final static int STATE_CAPTURE = 1;

    public  final static int STATE_RENDER = 2;

    /**
     * Tells which side is currently full screen. It starts at STATE_CAPTURE, so the first
     * switchView puts the render view full screen.
     */
    private int mState;



    public void setLayout(FrameLayout mLayout) {
        this.mLayout = mLayout;
    }

    /**
     * 初始化采集
     */
    public void initCapture( ) {
        if(mCaptureLive == null) {
            Log.i(TAG,"mCaptureLive == null");
            return;
        }
        // Portrait becomes 1 or 0 from isPortrait; in landscape, for example, the string carries
        // "(Portrait){0}".
        String VideoParam = String.format("(Code){3}(Mode){4}(Rate){66}(Portrait){%d}(BitRate){400}(MaxStream){3}(Forward){0}(Debug){1}", isPortrait? 1:0);

        // Entry 1 is the capture side, so Initialize does not add (VideoOutExternal) to its
        // configuration.
        if(!Initialize(mCaptureLive,1, mCaptureId, "", mIP, "", 1,VideoParam, mContext)) {
            Log.i(TAG,"initCapture: 初始化失败");
            return;
        }

        Log.i(TAG, "VideoParam:" + VideoParam);


        //建立显示view
        mCaptureView = mCaptureLive.WndCreate(0,0,320,240);

        Log.i(TAG,"initCapture: 采集初始化成功");

        if(mShowVideo) {
            if (mCaptureView == null || mLayout == null) {
                Log.i(TAG, "startCapture: captureView or captureLayout not null");
                return;
            }

            // A View can have only one parent, and addView throws if it is still attached
            // elsewhere, so it is detached first.
            ViewParent parent = mCaptureView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mCaptureView);
            }


            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLayout.addView(mCaptureView, lp);
            mCaptureView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Pushes a new parameter string to the running capture entry. It does not update isPortrait,
     * so switchView keeps the old geometry.
     */
    public void changeVideoParams(boolean isPo) {
        if(mCaptureLive != null) {
            String VideoParam = String.format("(Code){3}(Mode){3}(Rate){66}(Portrait){%d}(BitRate){400}(MaxStream){3}(Forward){0}(Debug){1}", isPo? 1:0);
            Log.i(TAG, "VideoParam:" + VideoParam);
            mCaptureLive.VideoParam(VideoParam);
        }
    }

    /**
     * Builds the entry's configuration string from fixed debug and decode flags plus any
     * external-device items found in sParamSystem, then initializes the entry. It returns the
     * library's success flag.
     */
    public boolean Initialize(pgLibLive liveEntry, int iEntry, String sUserName, String sPassword, String sAccess, String sParamServer, int iOption, String sParamSystem, Context oCtx)
    {
        // Only entry 0 (render) gets (VideoOutExternal){1}, which pairs with the pgDevVideoOut
        // callback that initRender registers.
        String cfg = (iEntry==0 ?
                "(Debug){1}(VideoSoftDecode){1}(VideoOutExternal){1}" :
                "(Debug){1}(VideoSoftDecode){1}");

        final String sInputExternal = "(InputExternal)";
        final String sOutputExternal = "(OutputExternal)";
        final String sOutputExtCmp = "(OutputExtCmp)";
        String sParamSystemTmp = sParamSystem;

        String[] sPerfixArr = new String[] {sInputExternal, sOutputExternal, sOutputExtCmp};
        String[] sPerfixModifyArr = new String[] {"(VideoInExternal)", "(VideoOutExternal)", "(VideoOutExtCmp)"};

        // 将系统参数中的外部输入/输出项转换为对应的视频项并追加到配置中
        for (int j=0; j<sPerfixArr.length; ++j)
        {
            String sPerfix = sPerfixArr[j];
            String sPerfixModify1 = sPerfixModifyArr[j];
            int nDatLen = sPerfix.length();
            // Only the first occurrence of each prefix is used. Example:
            // "(MaxStream){0}(InputExternal){1}" finds the prefix at 14, copies "{1}", and cfg
            // gains "(VideoInExternal){1}".
            int nInputExternal = sParamSystemTmp.indexOf(sPerfix);
            if (nInputExternal >= 0)
            {
                int nInputExternalEnd = sParamSystemTmp.indexOf('}', nInputExternal+nDatLen);
                // The search starts past the prefix, so any brace found is above 0; -1 means no
                // closing brace, and the item is skipped.
                if (nInputExternalEnd > 0)
                {
                    String sInputExt = sParamSystemTmp.substring(nInputExternal+nDatLen, nInputExternalEnd+1);
                    cfg += sPerfixModify1;
                    cfg += sInputExt;
                }
            }
        }

        // The built cfg and the untouched sParamSystem are both passed, with a fixed microphone
        // setting.
        return liveEntry.InitializeEx(iEntry, sUserName, sPassword, sAccess, sParamServer, iOption, cfg, sParamSystem, "(MicNo){1}", oCtx);
    }

    /**
     * Created by initRender, made visible only by switchView, and removed by stop.
     */
    private VideoPlayViewGL m_WndPlayGL = null;  // 视频播放窗口
    // 视频输出回调接口定义
    public pgDevVideoOut.OnCallback m_oVideoOutCB = new pgDevVideoOut.OnCallback() {
        public int Open(int iDevID) {
            Log.d("RenExter", "pgDevVideoOut.Open: iDevNO=" + iDevID);
            return iDevID;
        }

        public void Close(int iDevID) {
            Log.d("RenExter", "pgDevVideoOut.Close: iDevID=" + iDevID);
        }

        public void Image(int iDevID, byte[] pImage, int iMode, int iSize, int iWidth, int iHeight, int iFacing, int iAngle, int iFillMode, int iFlip) {
            // Only mode 0 frames are drawn; other modes are dropped silently.
            if (iMode == 0) {
                if ((m_WndPlayGL != null)) {
                    // Fires SHOW_VIDEO_MESSAGE with null arguments on the first frame only;
                    // isVideoOk then stays true until stop() resets it.
                    if (mRenderListener != null && !isVideoOk) {
                        mRenderListener.event(LiveManager.SHOW_VIDEO_MESSAGE, null, null);
                    }

                    // The view starts INVISIBLE, so frames that arrive before switchView are
                    // skipped but still set isVideoOk.
                    if (m_WndPlayGL.getVisibility() == View.VISIBLE) {
                        m_WndPlayGL.DrawBitmap(pImage, iWidth, iHeight, iFacing, iAngle, iFillMode);
                    }
                    isVideoOk = true;
                } else {
                    Log.d("RenExter", "m_WndPlayGL is null");
                }
            }
        }

        // Clears the GL surface when the device signals Clean.
        public void Clean(int iDevID) {
            Log.d("RenExter", "pgDevVideoOut.Clean: iDevID=" + iDevID);
            if ((m_WndPlayGL != null)) {
                m_WndPlayGL.DrawClean();
            }
        }
    };

    /**
     * 初始化渲染
     */
    public void initRender() {
        if(mRenderLive == null) {
            Log.i(TAG,"mRenderLive == null");
            return;
        }

        // Entry 0 is the render side; its system parameter holds no external prefixes, so cfg gets
        // only the base flags plus (VideoOutExternal){1}.
        if(!Initialize(mRenderLive,0, mRenderId, "", mIP, "", 1,"(MaxStream){0}(Debug){1}", mContext)) {
            Log.i(TAG,"initRender: 初始化失败");
            return;
        }

        Log.i(TAG,"initRender: 渲染初始化成功");

        //建立显示view
        mRenderView = mRenderLive.WndCreate(0,0,320,240);

        if(mShowVideo) {


            // The callback is static and registered before the layout check, so it is active even
            // when attaching the views fails; stop() clears it.
            pgDevVideoOut.SetCallback(m_oVideoOutCB);


            if (mRenderView == null || mLayout == null) {
                Log.i(TAG, "initRender: renderView or renderLayout not null");
                return;
            }

            ViewParent parent = mRenderView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mRenderView);
            }
            mLayout.addView(mRenderView);
            mRenderView.setVisibility(View.VISIBLE);


            // Detaches an earlier GL view before replacing it, so a repeated initRender does not
            // leave a stale view in a parent.
            if (m_WndPlayGL != null) {
                ViewParent p = m_WndPlayGL.getParent();
                if (p != null) {
                    ViewGroup viewGroup = (ViewGroup) p;
                    viewGroup.removeView(m_WndPlayGL);
                }
            }


            m_WndPlayGL = new VideoPlayViewGL(mContext);
            mLayout.addView(m_WndPlayGL);
            // Hidden until switchView positions it and makes it visible.
            m_WndPlayGL.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Rebuilds the layout with both SurfaceViews, swapping which one is full screen and toggling
     * mState. It returns without change unless both views and the layout exist. Add order plus
     * setZOrderOnTop/MediaOverlay on the small surface make it draw above the full-screen one.
     */
    public void switchView() {
        FrameLayout.LayoutParams lp;
        FrameLayout.LayoutParams fullLp;

        if(mRenderView == null || mCaptureView == null || mLayout == null) {
            return ;
        }

        int gravity ;
        int width;
        int height ;

        // Portrait puts a 320x480 pixel window at the right; landscape puts a 480x320 window at
        // the bottom left.
        if(isPortrait()) {
            gravity = Gravity.RIGHT ;
            width = 320;
            height = 480;
        } else {
            gravity = Gravity.LEFT | Gravity.BOTTOM;
            width = 480;
            height = 320;
        }

        lp = new FrameLayout.LayoutParams(width, height);
        fullLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Emptying the layout first lets every view be re-added without parent conflicts.
        mLayout.removeAllViews();

        // Starting from STATE_CAPTURE (the state the constructor sets), the render view goes full
        // screen and capture goes into the small window.
        if (mState == STATE_CAPTURE) {//渲染在全屏，采集在上层小屏幕

            mState = STATE_RENDER;

            //渲染显示
            mRenderView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mRenderView.setZOrderOnTop(false);
            mRenderView.setZOrderMediaOverlay(false);
            mRenderView.setLayoutParams(fullLp);
            mLayout.addView(mRenderView);

            // The GL view is added after the render view with the same params, so decoded frames
            // cover the render surface.
            if (m_WndPlayGL != null) {
                m_WndPlayGL.setLayoutParams(fullLp);
                mLayout.addView(m_WndPlayGL);
            }

            //采集显示
            mCaptureView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mCaptureView.setZOrderOnTop(true);
            mCaptureView.setZOrderMediaOverlay(true);
            lp.gravity = gravity;
            mCaptureView.setLayoutParams(lp);
            mLayout.addView(mCaptureView);
        } else {//采集在全屏幕，渲染在上层小屏幕
            mState = STATE_CAPTURE;

            //采集显示
            mCaptureView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mCaptureView.setZOrderOnTop(false);
            mCaptureView.setZOrderMediaOverlay(false);
            mCaptureView.setLayoutParams(fullLp);
            mLayout.addView(mCaptureView);

            //渲染显示
            mRenderView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mRenderView.setZOrderOnTop(true);
            mRenderView.setZOrderMediaOverlay(true);
            // In this branch the small render window always uses Gravity.RIGHT, not the
            // orientation-based gravity.
            lp.gravity = Gravity.RIGHT;
            mRenderView.setLayoutParams(lp);
            mLayout.addView(mRenderView);

            if (m_WndPlayGL != null) {
                m_WndPlayGL.setLayoutParams(lp);
                mLayout.addView(m_WndPlayGL);
            }

        }

        // The GL view becomes visible only here, after it has been positioned.
        if (m_WndPlayGL != null) {
            m_WndPlayGL.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Null arguments throw; empty ids are accepted, but startCapture/startRender then return
     * without starting.
     */
    public LiveManager(Context context, String captureId, String renderId, String ip,boolean showVideo, boolean fromCCTV) {
        if(context == null || captureId == null || renderId == null || ip == null) {
            throw new NullPointerException("context=" + context + ",captureId=" + captureId + ",renderId=" + renderId + ",ip=" + ip);
        }
        Log.i(TAG,"LiveManager: captureId=" + captureId + ",renderId=" + renderId + ",ip=" + ip);

        mContext = context;
        mCaptureId = captureId;
        mRenderId = renderId;
        mIP = ip;
        mShowVideo = showVideo;
        isFromCCTV = fromCCTV;

        //初始化记录为采集优先
        mState = STATE_CAPTURE;
    }

    /**
     * 启动采集
     *
     */
    public void startCapture() {
        // Start must run before VideoStart/AudioStart; an empty id skips all three.
        if(TextUtils.isEmpty(mCaptureId)) {
            Log.i(TAG,"startCapture: captureId not null");
            return ;
        }
        Log.i(TAG,"startCapture: captureId=" + mCaptureId);
        mCaptureLive.Start(mCaptureId);
        if(mShowVideo) {
            boolean videoStart = mCaptureLive.VideoStart();
            Log.i(TAG,"startCapture, video=" + videoStart);
        }
        if(isRequest) {
            boolean audioStart = mCaptureLive.AudioStart();
            Log.i(TAG, "startCapture, audio=" + audioStart);
        }


    }

    /**
     * 启动渲染
     */
    public void startRender() {
        if(TextUtils.isEmpty(mRenderId)) {
            Log.i(TAG,"startRender: renderId not null");
            return;
        }
        Log.i(TAG,"startRender: renderId=" + mRenderId);
        // The Start result is only logged; audio and video are started regardless.
        boolean bRet = mRenderLive.Start(mRenderId);
        Log.i(TAG,"startRender: renderId=" + mRenderId+" bRet:"+bRet);

        // Together with startCapture, exactly one of the two entries starts audio for any
        // isRequest value.
        if(!isRequest) {

            boolean audioStart = mRenderLive.AudioStart();
            Log.i(TAG, "startRender, audio=" + audioStart);
        }
        if(mShowVideo) {
            boolean videoStart = mRenderLive.VideoStart();
            Log.i(TAG, "startRender, video=" + videoStart);
        }
    }

    /**
     * 设置采集监听
     * @param listener
     */
    public void setCaptureListener(pgLibLive.OnEventListener listener) {
        if(mCaptureLive != null) {
            mCaptureLive.SetEventListener(listener);
        }
    }

    /**
     * 设置渲染监听
     * @param listener
     */
    public void setRenderListener(pgLibLive.OnEventListener listener) {
        // Stored even when the render entry is null, so the frame callback can still notify.
        mRenderListener = listener;
        if(mRenderLive != null) {
            mRenderLive.SetEventListener(listener);
        }
    }
    public void setRender(String render) {
        if(render!=null&&render.length()>0) {
            mRender = render;
        }
    }
    public void setRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }

    /**
     * 来发送心跳包
     */
    public void onSendHeartBeat() {
        if(isClose) {
            return;
        }

        // Sends "HEART_BEAT" to mRender through the render entry, and also through the capture
        // entry when isRequest is true; nothing is sent while mRender is unset.
        if(mRenderLive != null&&mRender!=null) {
            mRenderLive.MessageSend("HEART_BEAT",mRender );
            Log.i("liveVideo","HEART_BEAT mRender:"+mRender);
        }

        if(isRequest){
            if(mCaptureLive != null&&mRender!=null) {
                mCaptureLive.MessageSend("HEART_BEAT",mRender);
                Log.i("liveVideo","HEART_BEAT mRender:"+mRender);
            }
        }
    }

    /**
     * VideoStop is paired with the VideoStart gated by mShowVideo; AudioStop runs unconditionally.
     */
    public void stopCapture() {
        if(mCaptureLive == null) {
            return ;
        }
        if(mShowVideo) {
            mCaptureLive.VideoStop();
        }
        mCaptureLive.AudioStop();
    }

    public void stopRender() {
        if(mRenderLive == null) {
            return ;
        }
        if(mShowVideo) {
            mRenderLive.VideoStop();
        }
        mRenderLive.AudioStop();
    }

    private boolean isVideoOk= false;

    /**
     * The listeners are cleared first, so no events reach callers during teardown. Each entry is
     * then stopped, its window destroyed, cleaned and set to null, render before capture, which
     * makes a repeated stop() skip both.
     */
    public void stop() {
        isClose = true;
        if(mRenderLive != null) {
            mRenderLive.SetEventListener(null);
            stopRender();
            mRenderLive.Stop();
            Log.e("liveVideo","mRenderLive.Stop()");
        }
        if(mRenderLive != null) {
            Log.e("liveVideo","mRenderLive->Clean start");
            mRenderLive.WndDestroy();
            mRenderLive.Clean();
            Log.e("liveVideo","mRenderLive->Clean end");
            mRenderLive = null;
            Log.e("liveVideo","mRenderLive = null");

            //先移除
            if (m_WndPlayGL != null) {
                // The GL view exists only if mLayout passed its null check in initRender.
                mLayout.removeView(m_WndPlayGL);
                m_WndPlayGL = null;
                Log.d("RenExter", "m_WndPlayGL is release to null");
            }
        }

        if(mCaptureLive != null) {
            mCaptureLive.SetEventListener(null);
            stopCapture();
            mCaptureLive.Stop();

            Log.e("liveVideo","mCaptureLive.Stop()");
        }
        if(mCaptureLive != null) {
            Log.e("liveVideo","mCaptureLive->Clean start");
            mCaptureLive.WndDestroy();
            mCaptureLive.Clean();
            Log.e("liveVideo","mCaptureLive->Clean end");
            mCaptureLive = null;
            Log.e("liveVideo","mCaptureLive = null");
        }

        // The static callback is cleared only after both entries are torn down.
        pgDevVideoOut.SetCallback(null);

        // Reset so the next session raises SHOW_VIDEO_MESSAGE again on its first frame.
        isVideoOk= false;

    }

    /**
     * Only empties the layout and leaves the entries untouched; stop() does the media teardown.
     */
    public void close() {
        if(mLayout != null){
            Log.e("liveVideo","removeAllViews");
            mLayout.removeAllViews();
        }
    }

    public String getRender() {
        return mRender;
    }


    /**
     * Stops both recordings when mRecording is set, then starts new ones on both entries.
     * mRecording ends up holding the render entry's result.
     */
    public void record() {
        FileUtil.getRecordPath(mContext);


        if (mRecording) {
            mCaptureLive.RecordStop();
            mRenderLive.RecordStop();
        }


        // Files go to the public DCIM folder, named video_<millis>.mp4 for capture and
        // video1_<millis>.mp4 for render.
        String parentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();


            mRecording = mCaptureLive.RecordStart(String.format("%s/video_%d.mp4", parentPath, System.currentTimeMillis()),true,true);
        Log.d(TAG, mRecording + " mCaptureLive " + String.format("%s/video_%d.mp4", parentPath, System.currentTimeMillis()));


            mRecording = mRenderLive.RecordStart(String.format("%s/video1_%d.mp4", parentPath, System.currentTimeMillis()),true,true);
        Log.d(TAG, mRecording + " mRenderLive " + String.format("%s/video1_%d.mp4", parentPath, System.currentTimeMillis()));

    }
}
