/*
 * Holds the upload page's logic: it reads and deletes the stored material records, starts uploads,
 * and turns result codes into flags or messages. Database reads and the HTTP post run on RxJava io
 * threads, with results delivered on the main thread; each subscription is added to mDisposable.
 * The page's timer calls handUpload every second. Each call starts at most one file, and only
 * while the view's single-upload flag is true. Token, uid, type and the expected upload count are
 * read from shared preferences on each use.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.adapter.UploadingAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.view.RemindDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadingPresenter extends BasePresenter {
    private static final String TAG = "UploadingPresenter";

    private Context mContext;
    private IUploadingView mIUploadingView;
    private RemindDialog mDeleteDialog;
    private MPSManager mMPSManager;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    /**
     * Uploads launched by this presenter; compared with the stored uploadMaterialSize to tell when
     * every file has started, and mirrored to the view.
     */
    private int count = 0;
    private UploadingAdapter mUploadingAdapter;


    public UploadingPresenter(Context context, IUploadingView uploadingView) {
        super(context);
        mContext = context;
        mIUploadingView = uploadingView;
        mMPSManager = MPSManager.getInstance(mContext);
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
    }

    public void getDBList() {
        // Hands the records to the view on the io thread; the main-thread consumer then closes the
        // dialog and redraws. The emitted integer carries no data.
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {

                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        mIUploadingView.setList(mMPSManager.getMpsRecord(Constant.UID));
                        return 0;
                    }
                })
                .subscribeOn(Schedulers.io())                       // handler time-consuming operation
                .observeOn(AndroidSchedulers.mainThread())              // return operation result
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        mIUploadingView.onFinish();
                    }
                })
        );
    }

    /**
     * Reloads the records and recomputes each one's flag; codes other than 17 and 18 do nothing.
     */
    public void handException(int error) {
        List<Material> list = mMPSManager.getMpsRecord(Constant.UID);
        switch (error) {
            case 17:
                // Unfinished records get flag 1 and finished ones get 0. Each row is redrawn in
                // place through the adapter, without replacing the view's list.
                for (int i = 0; i < list.size(); i++) {
                    Material bean = list.get(i);
                    if (!bean.isUploaded()) {
                        bean.setFlag(1);
                    } else {
                        bean.setFlag(0);
                    }

                    mUploadingAdapter = mIUploadingView.getAdapter();
                    if (mUploadingAdapter != null) {
                        mUploadingAdapter.updateItem(bean, i, mIUploadingView.getListView());
                    }
                }
                break;
            case 18:
                // An unfinished record whose timestamp is more than 5000 ms old gets flag 2; all
                // others get 0. Example: stored '1000', now 7000, difference 6000, so flag 2. A
                // non-numeric timestamp makes Long.parseLong throw.
                for (Material bean : list) {
                    long currTimeStamp = System.currentTimeMillis();
                    Log.i(TAG, "handException: currTimeStamp:" + currTimeStamp);
                    String timeStamps = bean.getTimeStamps();
                    Log.i(TAG, "handException: material.getTimeStamps():" + timeStamps);
                    if (!bean.isUploaded()) {
                        if (bean.getTimeStamps() != null && (currTimeStamp - Long.parseLong(timeStamps)) > 5000) {
                            bean.setFlag(2);
                        } else {
                            bean.setFlag(0);
                        }
                    } else {
                        bean.setFlag(0);
                    }
                }
                mIUploadingView.setList(list);
                mIUploadingView.updateUI();
                break;
        }
    }

    public String getToken() {
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        return mSharedPreferencesUtil.getValue("mps_token", "");
    }

    public String getUid() {
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        // With no uid stored the result is "0"; in the same way getType gives "1" by default.
        return "" + mSharedPreferencesUtil.getValue("uid", 0);
    }

    public String getType() {
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        return "" + mSharedPreferencesUtil.getValue("sucaiType", 1);
    }

    public int getUploadMaterialSize() {
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        return mSharedPreferencesUtil.getValue("uploadMaterialSize", 0);
    }

    public void setUploadMaterialSize(int size) {
        // Opens the editor, writes the value and commits it; handUpload reads it back to decide
        // when all files have started.
        mSharedPreferencesUtil.writeSharedPreferences(mContext);
        mSharedPreferencesUtil.putValue("uploadMaterialSize", size);
        mSharedPreferencesUtil.commit();
    }

    public void showRecordDeleteDialog() {
        // Built once and reused; confirming dismisses the dialog and deletes every record the view
        // currently holds.
        if (mDeleteDialog == null) {
            mDeleteDialog = new RemindDialog(mContext);
            mDeleteDialog.setDialogMessage(mContext.getString(R.string.mps_delete_record));
            mDeleteDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDialog.dismiss();
                    deleteRecord();
                }
            });
        }
        mDeleteDialog.show();
    }

    public void deleteRecord() {
        mMPSManager.deleteMpsRecord(mIUploadingView.getList());
        mIUploadingView.setList(new ArrayList<Material>());
        mIUploadingView.updateUI();
    }

    public void handleErrorCode(int error) {
        // Other codes show nothing.
        switch (error) {
            case 402:
                mIUploadingView.onFailed(mContext.getString(R.string.mps_upload_file_type_error));
                break;
            case 300:
                mIUploadingView.onFailed(mContext.getString(R.string.mps_get_token_out_of_data));
                break;
            case 500:
                mIUploadingView.onFailed(mContext.getString(R.string.mps_get_token_mps_server_error));
                break;
        }
    }

    /**
     * Posts one file as multipart, with access_token, qlink_id and type fields, to the MPS
     * server's upload path on an io thread, with the page as progress callback. The result code
     * goes into error[0], which stays 1 if post throws. On the main thread a nonzero code goes to
     * handleErrorCode, and onSuccess is called whatever the code.
     */
    public int uploadFile(final Material bean, final String assetsPath, final int position) {
        final int[] error = {1};
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {

                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Closes the single-upload gate before posting, so later ticks start no
                        // other file until the callback opens it again.
                        mIUploadingView.setThreadFinish(false);
                        Map<String, String> maps = new HashMap<>();
                        maps.put("access_token", getToken());
                        maps.put("qlink_id", getUid());
                        maps.put("type", getType());

                        Map<String, File> files = new HashMap<>();
                        files.put("file", new File(assetsPath));

                        try {
                            error[0] = MPSManager.getInstance(mContext).post(bean,
                                    mMPSManager.getMPSServerIP() + "/api/v1/qlink/feature/file/upload", maps, files, mIUploadingView.getCallback());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return error[0];
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            handleErrorCode(error[0]);
                        }
                        mIUploadingView.onSuccess();
                    }
                })
        );
        return error[0];
    }

    /**
     * Walks the list in order, skipping finished records, and starts the first record that has a
     * path and zero uploaded bytes.
     */
    public void handUpload(List<Material> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Material b = list.get(i);

            if (b.isUploaded()) {
                continue;
            }

            String path = b.getFilePath();

            // A record without a path ends the pass unless count equals the stored
            // uploadMaterialSize; in that case the timer stops and both counters reset to 0.
            // Example: stored 2 with count 2 stops the timer, while count 1 returns and waits for
            // the next tick.
            if (TextUtils.isEmpty(path) || b.isUploaded()) {
                int uploadMaterialSize = getUploadMaterialSize();
                if (count != uploadMaterialSize) {
                    return;
                }
                mIUploadingView.cancelTimer();
                count = 0;
                mIUploadingView.setUploadCount(count);
                setUploadMaterialSize(count);
                Log.i(TAG, " all file upload success,and size is:" + count);
                continue;
            }

            // A partly uploaded record is passed over, and if an upload is still running the whole
            // pass ends.
            if (b.getUploadedSize() == 0) {
                Log.i(TAG, "upload bean:" + b.toString());
                if (!mIUploadingView.getThreadFinish()) {
                    return;
                }
                Log.i(TAG, "begin upload......");
                uploadFile(b, path, i);

                // count rises when an upload is launched, not when it completes.
                count++;
                mIUploadingView.setUploadCount(count);
                break;  // return
            }

        }
    }
}
