/*
 * Decides what happens to a file message. It compares the file on disk with the expected size to
 * show "downloaded" or "not downloaded", then opens a matching local file (images in the picture
 * browser, others through FileUtil) or sends a download request broadcast tagged with a sequence
 * number. Progress arrives through a DownLoadListener registered with HttpUtil in the constructor.
 * The final outcome arrives through downloadFileResponse, which the activity's receiver calls.
 * close() runs the base close and unregisters the listener, so it has to be called when the view
 * is destroyed.
 */
package com.veldevel.sanlink.app.main.message.chat.filedetail;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.MediaFileUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.file.download.DownLoadListener;
import com.veldevel.sanlink.app.common.picture.browse.PictureBrowseActivity;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class FileDetailPresenter extends BasePresenter {
    private static final String TAG = "FileDetailPresenter";
    private IFileDetailView mIFileDetailView;

    public FileDetailPresenter(Context context, IFileDetailView iFileDetailView) {
        super(context);
        mIFileDetailView = iFileDetailView;
        init();
    }

    private void init() {
        final long fileSize = mIFileDetailView.getFileSize();
        final String filePath = mIFileDetailView.getPath();
        File file = new File(filePath);
        // The initial state needs an exact byte match, while clickFile accepts a small difference.
        // A 5000-byte file expected at 5003 therefore shows "not downloaded" here but still opens
        // on click.
        if (file.exists() && file.isFile() && file.length() == fileSize) {
            mIFileDetailView.setState(mContext.getString(R.string.qh_downloaded));
            mIFileDetailView.setProgressView(100);
        } else {
            mIFileDetailView.setState(mContext.getString(R.string.qh_no_download));
            mIFileDetailView.setProgressView(0);
        }

        HttpUtil.setDownLoadListener(new DownLoadListener() {
            @Override
            public void start(String path) {
                // Each callback returns early once isFinishing() is true, so a closing screen gets
                // no view updates.
                if (isFinishing()) {
                    return;
                }
                mIFileDetailView.setState(mContext.getString(R.string.qh_downloading));
            }

            @Override
            public void downloading(String path, long length) {
                if (isFinishing()) {
                    return;
                }
                mIFileDetailView.setState(mContext.getString(R.string.qh_downloading));
                // Progress is drawn only for this screen's file and only when fileSize is
                // positive, which avoids dividing by zero. For example, 512 of 2048 bytes gives
                // 512*100/2048 = 25. The product is computed in long before the cast, and the
                // clamp keeps the bar in 0..100 when more bytes arrive than expected.
                if (filePath.equals(path) && fileSize > 0) {
                    int value = (int) (length * 100 / fileSize);
                    if (value > 100) {
                        value = 100;
                    } else if (value < 0) {
                        value = 0;
                    }
                    mIFileDetailView.setProgressView(value);
                }
            }

            @Override
            public void finish(String path) {
                if (isFinishing()) {
                    return;
                }
                // The "downloaded" state is set for any finished path, but the bar is filled only
                // for this file's path.
                if (filePath.equals(path)) {
                    mIFileDetailView.setProgressView(100);
                }
                mIFileDetailView.setState(mContext.getString(R.string.qh_downloaded));
            }

            @Override
            public void error(String path) {
                if (isFinishing()) {
                    return;
                }
                // Errors for other files leave this screen unchanged.
                if (filePath.equals(path)) {
                    mIFileDetailView.setState(mContext.getString(R.string.qh_download_again));
                }
            }
        });
    }

    /**
     * 点击文件了
     */
    public void clickFile() {
        final String path = mIFileDetailView.getPath();
        int type = mIFileDetailView.getType();
        long id = mIFileDetailView.getFileId();
        // Only chat type 3 is handled; any other type reports "not supported" without looking at
        // the disk.
        if (type == 3) {
            File file = new File(path);
            Log.i(TAG, "exists=" + file.exists() + ",isFile=" + file.isFile() + ",length=" + file.length() + ",size=" + mIFileDetailView.getFileSize());
            // A local file counts as complete when it differs from the expected size by at most a
            // thousandth of its own length. For example, 5000 bytes against 5003 passes (3 <= 5).
            // Below 1000 bytes the integer division gives 0, so only an exact match passes.
            if (file.exists() && file.isFile() && Math.abs(file.length() - mIFileDetailView.getFileSize()) <= file.length() / 1000) {
                if (MediaFileUtil.isImageFileType(path)) {
                    openPicture(path);
                } else {
                    FileUtil.openFile(mContext, file);
                }
            } else {
                // 300 MB
                if (mIFileDetailView.getFileSize() >= 314572800L) {
                    mIFileDetailView.onFailed(R.string.qh_the_file_is_too_big);
                    return;
                }

                // getSeq() supplies the sequence number that downloadFileResponse later checks
                // with containKey; a response with any other seq is ignored.
                BroadcastManager.fileDownloadRequest(mContext, path, id, 2, getSeq());
            }
        } else {
            // 其他类型
            mIFileDetailView.onFailed(R.string.qh_this_is_type_not_supported);
        }
    }

    /**
     * 打开图片
     */
    public void openPicture(final String path) {
        final List<Object> list = new ArrayList<>();
        // Flowable.empty() emits nothing and completes at once. doOnSubscribe puts the path in the
        // list, and doOnComplete, moved to the main thread by observeOn, starts the picture
        // browser with that one-entry list at index 0.
        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription event) throws Exception {
                        list.add(path);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        PictureBrowseActivity.startActivity(mContext, list, 0, R.mipmap.icon_chat_default_image);
                    }
                }).subscribe();
        // Keeping the Disposable in mDisposable ties the subscription to the presenter rather than
        // leaving it unowned.
        mDisposable.add(disposable);
    }

    public void downloadFileResponse(int result, long seq) {
        Log.i(TAG, "downloadFileResponse,result=" + result + ",seq=" + seq);
        if (isFinishing()) {
            return;
        }

        // Only a seq this presenter recognises is handled, and its key is removed before the
        // result is acted on.
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        // 0 means success, and onSuccess makes the activity set RESULT_OK. -1 and -2 are dropped
        // silently; -1 is also what the activity passes when the broadcast has no "result" extra.
        // Every other code becomes a message through ErrorMsgManager.
        if (result == 0) {
            mIFileDetailView.onSuccess();
            mIFileDetailView.showMsg(R.string.qh_downloaded);
            mIFileDetailView.setProgressView(100);
        } else if (result != -1 && result != -2) {
            mIFileDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    @Override
    public void close() {
        super.close();
        // Unsetting the listener stops HttpUtil callbacks from reaching this presenter after
        // close.
        HttpUtil.unsetDownLoadListener();
    }
}
