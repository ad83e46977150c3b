/*
 * Manages the feature pictures of the visitor held in the static AddVisitorActivity.visitorInfo.
 * It builds the grid list, deletes a picture on the face server after the user confirms, and runs
 * the pick or capture, crop and upload flow. Requests run on RxJava's io scheduler, replies come
 * back on the main thread, and subscriptions are kept in mDisposable. An rc of 0 counts as
 * success; any other rc is turned into a message by ErrorMsgManager. State is carried from step to
 * step: mFeature from the delete dialog to the server reply, and filePath from the crop result to
 * the upload.
 */
package com.veldevel.sanlink.app.main.life.visitor.feature;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.visitor.VisitorInfo;
import com.veldevel.sanlink.app.main.life.visitor.add.AddVisitorActivity;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.veldevel.sanlink.app.main.me.myinfo.picturecrop.CropPictureActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.BitmapUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.util.Util;
import com.veldevel.sanlink.view.RemindDialog;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturePresenter extends BasePresenter {

    private IFeatureView iFeatureView;
    /**
     * Set by onActivityResultCrop and read by addFeature on the io thread, so a crop must finish
     * before uploadFile runs.
     */
    private String filePath = null;
    private RemindDialog mExitDialog;
    /**
     * The item picked for deletion, kept from the dialog until the server reply; its position
     * selects the entry removed locally.
     */
    private FeatureInfo mFeature;
    /** A request that fails hides the loading and tells the user. */
    private final Consumer<Throwable> mOnFailed = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            throwable.printStackTrace();
            iFeatureView.hideLoadding();
            iFeatureView.onFailed(R.string.error_msg_3);
        }
    };

    public FeaturePresenter(Context context, IFeatureView iFeatureView) {
        super(context);
        this.iFeatureView = iFeatureView;
    }

    /**
     * Copies the visitor's features into a new list, so adding the placeholder leaves the shared
     * list untouched. With 3 features the grid gets 4 cells, the last one the add placeholder;
     * with 5 it gets exactly 5 and no placeholder; with no visitor record it gets only the
     * placeholder.
     */
    public void loadData() {
        VisitorInfo info = AddVisitorActivity.visitorInfo;
        List<FeatureInfo> featureInfoList = new ArrayList<>();
        if (info != null) {
            featureInfoList.addAll(info.getFeatureInfoList());
        }
        if (featureInfoList.size() < 5) {
            FeatureInfo featureInfo = new FeatureInfo();
            featureInfo.setType(1);
            featureInfoList.add(featureInfo);
        }
        iFeatureView.setAdapter(featureInfoList);
    }

    /**
     * Called from the activity with an Object, so Java picks this overload; any tag that is not a
     * FeatureInfo is ignored. The dialog later calls the FeatureInfo overload.
     */
    public void deleteFeature(Object object) {
        if (object instanceof FeatureInfo) {
            mFeature = (FeatureInfo) object;
            showDialog();
        }
    }

    /**
     * Performs the server delete for the given item and then refreshes the grid.
     */
    public void deleteFeature(final FeatureInfo info) {
        iFeatureView.showLoadding();
        Flowable<String> observable = Flowable.just(info)
                .map(new Function<FeatureInfo, String>() {
                    @Override
                    public String apply(FeatureInfo featureInfo) throws Exception {
                        ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
                        // An empty reply makes new JSONObject throw in the subscriber, so a
                        // missing server ends as error_msg_3.
                        if (serverInfo == null) {
                            return "";
                        }
                        String serverIp = serverInfo.getFaceAddress();
                        String token = NetApi.getInstance().getToken();
                        int appId = NetApi.getInstance().getAppId();
                        int faceId = AddVisitorActivity.visitorInfo.getFaceId();
                        int featureId = AddVisitorActivity.visitorInfo.getFeatureId();
                        int u_id = AddVisitorActivity.visitorInfo.getU_id();

                        // The feature id defaults to the visitor's own id. It is then replaced by
                        // the item's id, and then by the id of the visitor list entry at the
                        // item's grid position; if that lookup throws, the item's own id stays.
                        if (featureInfo != null) {
                            featureId = featureInfo.getFeatureId();
                            try {
                                featureId = AddVisitorActivity.visitorInfo.getFeatureInfoList().get(featureInfo.getPosition()).getFeatureId();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String url = String.format("http://%s/feature_delete?token=%s&token_uid=%d&app_id=%d&type=2&face_group_id=%d&face_id=%d&face_feature_id=%d&u_id=%d",
                                serverIp, token, Constant.UID, appId, LifeConstant.CURRENT_COMPANY, faceId, featureId, u_id);
                        // The PUT is sent with a null body, and a null reply becomes an empty
                        // string so the subscriber always gets a String.
                        String res = Util.httpPut(url, null);
                        return res == null ? "" : res;
                    }
                });

        mDisposable.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String res) throws Exception {
                        iFeatureView.hideLoadding();
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // A reply without rc defaults to -1, which takes the failure branch.
                            int rc = jsonObject.optInt("rc", -1);
                            if (rc == 0) {
                                iFeatureView.onSuccess();
                                VisitorInfo visitorInfo = AddVisitorActivity.visitorInfo;
                                List<FeatureInfo> infoList = new ArrayList<>();
                                if (visitorInfo != null) {
                                    // Removes the entry at the position recorded in getView,
                                    // rebuilds the grid, and sends the single-feature broadcast.
                                    visitorInfo.getFeatureInfoList().remove(mFeature.getPosition());
                                    loadData();
                                    BroadcastManager.sendAction(mContext, "com.veldevel.company.feature.single");
                                }
                            } else {
                                iFeatureView.onFailed(ErrorMsgManager.getString(mContext, rc));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            iFeatureView.onFailed(R.string.error_msg_3);
                        }

                    }
                }, mOnFailed));
    }

    /**
     * 打开相册
     */
    public void openAlbum() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The chooser opens only when judgePermissionOver23 reports that both storage permissions
        // are granted; 9003 is passed along to it.
        if (PermissionRequestUtil.judgePermissionOver23(mContext, permissions, 9003)) {
            PhotoChooseActivity.startActivity((Activity) mContext);
        }
    }


    /**
     * 相册选择
     */
    public void onActivityResultGallary(Intent data) {
        // Null data or an empty path ends quietly without starting a crop.
        if (null != data) {
            String mFilePath = data.getStringExtra("filepath");
            if (TextUtils.isEmpty(mFilePath)) {
                return;
            }
            LogUtils.e(null, "选择图片 filePath==========" + mFilePath);
            // Points the shared photoFile at a fixed temp file in external storage. The crop then
            // starts on the chosen file with code 306, which FeatureActivity sends to
            // onActivityResultCrop.
            CacheUtil.getInstance().photoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            Intent intent = new Intent(mContext, CropPictureActivity.class);
            intent.setData(Uri.parse("file://" + mFilePath));
            ((Activity) mContext).startActivityForResult(intent, 306);
        }
    }

    /**
     * 拍照结束回调
     */
    public void onActivityResultCamera(int resultCode, Intent data) {
        // The camera branch crops the fixed temp file, but only when an SD card exists and the
        // result is OK. Otherwise, a result whose data has a data string reports missing storage,
        // and a result with null data reports nothing.
        if (AndroidUtil.hasSdcard() && resultCode == Activity.RESULT_OK) {
            CacheUtil.getInstance().photoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            Uri uri = null;
            if (CacheUtil.getInstance().photoFile != null) {
                uri = Uri.fromFile(CacheUtil.getInstance().photoFile);
            }
            Intent intent = new Intent(mContext, CropPictureActivity.class);
            intent.setData(uri);
            ((Activity) mContext).startActivityForResult(intent, 306);
        } else if (null != data && data.getDataString() != null) {
            iFeatureView.onFailed(mContext.getString(R.string.not_found_storage));
        }

    }

    /**
     * Built once and reused. The confirm button reads mFeature at click time, so it deletes the
     * item picked most recently.
     */
    public void showDialog() {
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.mps_delete_record));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    deleteFeature(mFeature);
                }
            });
        }
        mExitDialog.show();
    }


    /**
     * 裁剪完成
     */
    public void onActivityResultCrop(Intent data) {
        LogUtils.e(null, "裁剪完成");
        // Turns the crop output URI into a file path. A null or empty path stops before upload;
        // the empty-string File built for null serves only the size log.
        Uri uri = data.getData();
        filePath = AndroidUtil.getRealFilePath(mContext, uri);
        LogUtils.e(null, "裁剪完成 path=" + filePath);
        File file = new File(filePath == null ? "" : filePath);
        LogUtils.e(null, "原始大小=" + file.length());
        if (!TextUtils.isEmpty(filePath)) {
            Constant.BITMAP_MODIFY_TIME = new Date().getTime();
            uploadFile();
        }
    }

    /**
     * Flowable.just(1) only serves to run addFeature on the io thread. A reply with rc 0 sends the
     * single-feature broadcast.
     */
    public void uploadFile() {
        iFeatureView.showLoadding();
        Flowable<String> observable = Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        return addFeature();
                    }
                });

        mDisposable.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String res) throws Exception {
                iFeatureView.hideLoadding();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int rc = jsonObject.optInt("rc", -1);
                    if (rc == 0) {
                        BroadcastManager.sendAction(mContext, "com.veldevel.company.feature.single");
                    } else {
                        iFeatureView.onFailed(ErrorMsgManager.getString(mContext, rc));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    iFeatureView.onFailed(R.string.error_msg_3);
                }
            }
        }, mOnFailed));
    }


    /**
     * Returns the raw server reply, or an empty string when there is no server info or the PUT
     * throws IOException; the subscriber then shows error_msg_3. It reads filePath and
     * dereferences visitorInfo, so both must be set.
     */
    public String addFeature() {
        ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
        if (serverInfo == null) {
            return "";
        }
        String serverIp = serverInfo.getFaceAddress();
        String token = NetApi.getInstance().getToken();
        int appId = NetApi.getInstance().getAppId();
        int faceId = AddVisitorActivity.visitorInfo.getFaceId();
        int u_id = AddVisitorActivity.visitorInfo.getU_id();

        File file = new File(filePath);
        BitmapUtil.getImgMimeType(file);
        // LifeConstant.CURRENT_UID is sent as devid, beside the company, face id and user id.
        String url = String.format("http://%s/feature_input?token=%s&token_uid=%d&app_id=%d&type=1&devid=%d&face_group_id=%d&face_id=%d&format=2&u_id=%d",
                serverIp, token, Constant.UID, appId, LifeConstant.CURRENT_UID, LifeConstant.CURRENT_COMPANY, faceId, u_id);
        String result = "";
        try {
            result = putImg(url, filePath);
            Log.i("BasePresenter", result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Builds a new OkHttpClient for each call, with timeouts of 30 s to connect, 15 s to read and
     * 30 s to write. It executes synchronously, so it must run off the main thread. It sends the
     * whole file as the PUT body and returns the response body whatever the HTTP status;
     * IOException goes to the caller.
     */
    public String put(MediaType mediaType, String url, String imgPath) throws IOException {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        File file = new File(imgPath);
        RequestBody body = RequestBody.create(mediaType, file);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    public String putImg(String url, String imgPath) throws IOException {
        // Always labels the body as image/jpeg, whatever the file holds.
        return put(MediaType.parse("image/jpeg; charset=utf-8"), url, imgPath);
    }
}
