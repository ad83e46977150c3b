/*
 * Drives the short-video chat screen. It builds a VideoChat from an Intent, makes a thumbnail for
 * a local video, and either finds or downloads the video file, reporting each outcome to the
 * IVideoView. Thumbnail work decodes a frame on a new thread, then writes and shrinks the image on
 * the main thread through RecordUtil. downloadVideo either passes a cached file straight to the
 * view or sends a download request tagged with getSeq(). The result later arrives in
 * downloadFileResponse, which checks that seq before it updates the view. Paths taken from the
 * message are used only when they resolve inside the short-video folder.
 */
package com.veldevel.sanlink.app.main.message.chat.shortvideo;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AppUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.util.RecordUtil;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.view.IVideoView;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.VideoChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:短视频类
 */

public class ShortVideoPresenter extends BasePresenter{
    /**
     * Context used for string resources, folder lookups and the download broadcast; the same
     * object is also handed to the base class.
     */
    private Context mContext;
    /**
     * Screen that receives every result, progress change and error from this presenter.
     */
    private IVideoView mView;

    public ShortVideoPresenter(Context context,IVideoView view){
        super(context);
        this.mContext = context;
        this.mView = view;
    }

    /**
     * 初始化获取视频的图片缩略图
     * @param path
     */
    public void doInit(String path) {
        getVideoThumbnails(path);
    }


    /**
     * 获取视频的缩略图
     * @param path
     */
    public void getVideoThumbnails(final String path) {
        // The subscription is kept in mDisposable. Flowable.just(1) only starts the chain; its
        // value is ignored.
        mDisposable.add(
                Flowable.just(1)
                            .map(new Function<Integer, Bitmap>() {
                                @Override
                                public Bitmap apply(Integer integer) throws Exception {
                                    // Runs on a new thread. Anything thrown here skips the success
                                    // consumer and reaches the error consumer, which shows the
                                    // failure string.
                                    return RecordUtil.getVideoThumb1(path);
                                }
                            })
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {
                                    // A null frame ends the chain quietly, and the view is not
                                    // told.
                                    if (bitmap == null) {
                                        return;
                                    }
                                    String originalPath = RecordUtil.writeBitmap(mContext,bitmap);
                                    // Writes a second, smaller copy. The requested bounds are 288
                                    // by 512, and the original file stays on disk at this point.
                                    String newPath = RecordUtil.compressBitmap(mContext,originalPath,288,512);
                                    File ivFile = new File(originalPath);
                                    File file = new File(newPath);
                                    Log.e("1234", "new path: " +newPath+"original path: "+originalPath+ "lenght..." + ivFile.length()+"lenght..."+file.length());
                                    // The compressed copy is kept only if it exists with a
                                    // non-zero length. In that case the original is deleted;
                                    // otherwise the original path is shown and kept.
                                    if (!TextUtils.isEmpty(newPath) && new File(newPath).length() > 0 ) {
                                        mView.setThumbnailsPath(newPath);
                                        deleteFile(originalPath,null);
                                    } else {
                                        mView.setThumbnailsPath(originalPath);
                                    }
                                }
                            },new Consumer<Throwable>(){
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    mView.onFailed(mContext.getString(R.string.get_video_thumb_failed));
                                }
                            }));
    }

    /**
     * 下载短视频，本地已有完整文件时直接播放
     * @param activity
     * @param videoChat
     * @param ivThumb
     */
    public void downloadVideo(Activity activity,VideoChat videoChat,ImageView ivThumb) {
        // Only chats whose type is 8 are handled. Any other type reports an error and stops before
        // touching the disk.
        if (videoChat.getType() != 8) {
            mView.onFailed(R.string.qh_this_is_type_not_supported);
            return;
        }

        String filePath = videoChat.getVideoPath();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // Reuses the message's stored path only when it is non-empty and inside the short-video
        // folder. Otherwise it builds a new name from the current time, to the second, such as a
        // .mp4 file in that folder.
        filePath = TextUtils.isEmpty(filePath) || !isInVideoFolder(filePath)
                ? FileUtil.getShortVideoPath(mContext) + File.separator + dateFormat.format(System.currentTimeMillis()) + ".mp4" : filePath;

        // The folder is created before any file check or download so the target path can be
        // written.
        File path = new File(FileUtil.getShortVideoPath(mContext));
        if (!path.exists()) {
            path.mkdirs();
        }

        File file = new File(filePath);
        // Counts as cached only when the local file's byte length equals the size recorded in the
        // message. A partly downloaded file fails this check and is fetched again.
        if (file.exists() && file.isFile() && file.length() == videoChat.getFileSize()) {
            //若缓存目录中存在要播放的视频文件，则设置缓存的视频文件的路径
            mView.initVideo(filePath);
            return;
        }

        // From here on the thumbnail stays visible behind the progress bar until the download
        // finishes.
        mView.showProgressBar();
        ivThumb.setVisibility(View.VISIBLE);

        String thumPath = videoChat.getThumbPath();
        // Same rule as the video path, but new names go into the thumb subfolder with a .png
        // suffix.
        thumPath = TextUtils.isEmpty(thumPath) || !isInVideoFolder(thumPath)
                ? FileUtil.getShortVideoPath(mContext)  + File.separator + "thumb" + File.separator + dateFormat.format(System.currentTimeMillis()) + ".png"
                : thumPath;

        // After the thumb folder is made, the thumbnail is loaded by its file id at the
        // ImageView's current size. The video is then requested by id, tagged with getSeq(); the
        // answer arrives later in downloadFileResponse.
        path = new File(FileUtil.getShortVideoPath(mContext)  + File.separator + "thumb");
        if (!path.exists()) {
            path.mkdirs();
        }


        //设置加载缩略图
        NewBitmapManager.loadBitmap(activity, thumPath, videoChat.getThumbId(), 0, ivThumb.getWidth(), ivThumb.getHeight(), 0, ivThumb);

        //根据视频id下载视频文件
        BroadcastManager.fileDownloadRequest(mContext, filePath, videoChat.getVideoId(), 2, getSeq());
    }

    /**
     * Compares canonical paths, so "..", links and relative parts are resolved first. For example,
     * with base /a/video the prefix is /a/video/: /a/video/x.mp4 passes, /a/video2/x.mp4 fails,
     * and /a/video/../x.mp4 fails. If resolving either path fails, the path counts as outside.
     */
    private boolean isInVideoFolder(String filePath) {
        try {
            String base = new File(FileUtil.getShortVideoPath(mContext)).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * 文件下载回调Callback
     *
     * @param result 结果状态码
     * @param seq    消息唯一标识
     * @param path   文件路径
     */
    public void downloadFileResponse(int result, long seq, String path) {
        // Ignores responses whose seq fails containKey, and responses with an empty path.
        // removeKey then runs before the view is changed.
        if (!containKey(seq) || path.isEmpty()) {
            return;
        }
        removeKey(seq);
        mView.hideProgressBar();
        // Zero means success. Any other code is turned into a message by ErrorMsgManager.
        if (result == 0) {
            mView.initVideo(path);
            mView.onSuccess();
        } else {
            mView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * 从Intent中解析视频消息
     * @param intent
     */
    public VideoChat initVideoChat(Intent intent) {
        // The JSON text comes from the BaseChat's data. Keys missing from it leave 0 or an empty
        // string, since the opt getters return those defaults.
        BaseChat baseChat = intent.getParcelableExtra("video_chat");
        VideoChat videoChat = new VideoChat(baseChat);
        try {
            // Only this constructor can throw here. Either every field below is set or none is,
            // and on malformed JSON the chat still returns with only the BaseChat fields.
            JSONObject json = new JSONObject(baseChat.getData());
            videoChat.setWidth(json.optInt("width"));
            videoChat.setHeight(json.optInt("height"));
            videoChat.setFileSize(json.optLong("size"));
            videoChat.setThumbPath(json.optString("thumb_path"));
            videoChat.setVideoPath(json.optString("video_path"));
            videoChat.setDuration(json.optInt("duration"));
            videoChat.setVideoName(json.optString("video_name"));
            videoChat.setThumbId(json.optLong("file_id"));
            videoChat.setVideoId(json.optLong("video_file_id"));
            videoChat.setMd5(json.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoChat;
    }

    /**
     * 视频时长的获取（秒）
     */
    public int getVideoDuration(String videoPath,int time) {
        // Returns whole seconds, cut toward zero. For example, metadata "15320" gives 15.
        String duration = getVideoDurationUtil(videoPath);
        if (TextUtils.isEmpty(duration)) {
            // When the metadata has no duration, the fallback is (time - 700) / 1000. For example,
            // 5700 gives 5, and any time from 0 to 1699 gives 0.
            return (time-700)/1000;
        }

        return AppUtil.parseInt(duration)/1000;
    }

    /**
     * 获取视频时长（毫秒），获取失败时返回空字符串
     * @param path
     * @return
     */
    public String getVideoDurationUtil(String path) {
        // Turns a null result into "", so callers only need an emptiness check.
        String duration = RecordUtil.getRingDuring(path);
        if (TextUtils.isEmpty(duration)) {
            return "";
        }
        return duration;
    }

    /**
     * 删除指定的文件
     * @param path
     * @param newPath
     */
    public void deleteFile(String path,String newPath) {
        //清理文件
        if (!TextUtils.isEmpty(path)) {
            // Either argument may be null or empty; each one is handled on its own.
            File file = new File(path);
            if (file != null && file.exists()) {
                // The log that follows shows whether the file still exists, so false means the
                // delete worked.
                file.delete();
                Log.e("1234","file delete:"+file.exists());
            }
        }

        if (!TextUtils.isEmpty(newPath)) {
            File file = new File(newPath);
            if (file != null && file.exists()) {
                file.delete();
                Log.e("1234","ivFile delete:"+file.exists());
            }
        }

    }

}
