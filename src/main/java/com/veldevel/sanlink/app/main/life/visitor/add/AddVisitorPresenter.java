/*
 * Presenter for the screen that creates or edits a visitor. It collects the alias, phone, remark
 * and greeting lines from IAddVisitorView, lets the user pick or shoot a photo, crops it, and
 * keeps the cropped path in filePath. addVisitor uploads that image together with query parameters
 * to the face server. saveVisitor instead registers detection-log entries under a name. On
 * success, either one stores the returned face id in the static AddVisitorActivity.visitorInfo and
 * chains into updateVisitor, which sends the remaining fields as a JSON body. Each network call is
 * a one-item RxJava Flowable whose map does blocking HTTP on the io scheduler, with the reply
 * string parsed on the main thread. deleteFeature, addFeature, loadInfo and updateVisitor's worker
 * all read the static visitorInfo, so it must be set before they run.
 */
package com.veldevel.sanlink.app.main.life.visitor.add;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.view.CircleImageView;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.visitor.VisitorInfo;
import com.veldevel.sanlink.app.main.life.visitor.VisitorListActivity;
import com.veldevel.sanlink.app.main.life.visitor.feature.FeatureInfo;
import com.veldevel.sanlink.app.main.me.myinfo.MyInfoActivity;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.veldevel.sanlink.app.main.me.myinfo.picturecrop.CropPictureActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.util.BitmapUtil;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.util.Util;
import com.veldevel.sanlink.view.CommBottomPopWindow;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVisitorPresenter extends BasePresenter{
    private IAddVisitorView iAddVisitorView;
    /**
     * Path of the cropped image chosen by the user; null means no new photo is pending. It is set
     * in onActivityResultCrop and cleared after a successful add, save or update, which tells
     * updateVisitor whether to replace the stored feature image.
     */
    private String filePath = null;
    /**
     * Built lazily by doEditPhoto and reused, so cancelEditPhoto must tolerate null.
     */
    private Dialog mEditPhotoDialog;
    /**
     * Read once in the constructor and used as the full width of the bottom photo dialog.
     */
    private int mScreenWidth;
    private CommBottomPopWindow mUserPopupWindow;
    /**
     * Request codes handed to the permission helper; the camera path asks for three permissions,
     * the album path for the two storage ones.
     */
    public static final int CODE_MYINFO_PERMISSION_REQUEST = 1001;//相机、读写SD卡权限
    public static final int CODE_MYINFO_GET_PHOTO = 9002;
    public static final int CODE_MYINFO_READ_PHOTO = 9003;//相册权限
    /**
     * initInput(null) seeds the greeting list with one blank row so the view always has an
     * editable entry; initPopWindow then builds the picker popup once.
     */
    public AddVisitorPresenter(Context context, IAddVisitorView iAddVisitorView){
        super(context);
        this.iAddVisitorView = iAddVisitorView;
        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
        initInput(null);
        initPopWindow();
    }

    public void initPopWindow(){
        // Guarded so repeated calls keep the first popup and its listeners rather than stacking
        // new ones.
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow(mContext);
            List<Object> objectList = new ArrayList<>();
            objectList.add(mContext.getString(R.string.local_photo));
            objectList.add(mContext.getString(R.string.visitor_image_from_robot));
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(objectList));
            // 设置窗口背景色透明度, 活动界面阴影效果
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtil.setAlpha((Activity)mContext, 1f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int position, boolean isSelected) {
                    // Position 0 is the local-album item added first above; any other position
                    // opens the robot's captured images.
                    if (position ==0) {//本地相册
                        openAlbum();
                    } else {//机器人拍摄的图片
                        VisitorListActivity.startActivity(mContext);
                    }
                    mUserPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * The items are cleared and re-added on every show, so the list holds exactly the two entries
     * each time it opens.
     */
    public void showPopWindow(View parent){
        List<Object> objectList = new ArrayList<>();
        objectList.add(mContext.getString(R.string.local_photo));
        objectList.add(mContext.getString(R.string.visitor_image_from_robot));
        mUserPopupWindow.clearAll();
        mUserPopupWindow.initPopItem(objectList);

        // The soft keyboard is hidden first so it does not cover the bottom popup.
        KeyboardUtil.hideSoftInput((Activity)mContext);
        ScreenUtil.setAlpha((Activity)mContext, 0.7f);
        mUserPopupWindow.show(parent);
    }

    /**
     * Only the alias is mandatory; trimming makes a whitespace-only alias count as empty. getAlias
     * must not return null, since trim is called on it directly.
     */
    public boolean checkInput() {
        if (TextUtils.isEmpty(iAddVisitorView.getAlias().trim())) {
            iAddVisitorView.onFailed(R.string.please_input_alias);
            return false;
        }

        return true;
    }

    /**
     * 上传头像
     */
    public void addVisitor(){
        // A new visitor needs both an alias and a cropped photo; either gap reports its own
        // message and sends no request.
        if (!checkInput()) {
            return;
        }
        if (filePath == null) {
            iAddVisitorView.onFailed(R.string.visitor_image_tip);
            return;
        }
        iAddVisitorView.showLoadding();
        // Flowable.just(1) only triggers the chain; subscribeOn(io) moves the blocking HTTP in map
        // off the main thread, and the subscription is kept in mDisposable.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
                // With no server info the result is "", which the consumer fails to parse as JSON
                // and reports as error_msg_3.
                if (serverInfo == null) {
                    return "";
                }
                String faceAddress = serverInfo.getFaceAddress();
                int sdkId = NetApi.getInstance().getAppId();
                String token = NetApi.getInstance().getToken();
                // devid is added only when a stored robot record for CURRENT_UID exists and
                // carries user info; otherwise the request is sent without it.
                DBCompanyRobot dbCompanyRobot = CompanyRobotDBManager.getInstance(mContext).queryByRobotId(LifeConstant.CURRENT_UID);
                Map<String,Object> params = new HashMap<>();
                params.put("token", token);
                params.put("token_uid", Constant.UID);
                params.put("app_id", sdkId);
                params.put("type", 2);
                params.put("face_group_id", LifeConstant.CURRENT_COMPANY);
                if (dbCompanyRobot != null) {
                    UserInfo userInfo = dbCompanyRobot.getUserInfo();
                    if (userInfo != null) {
                        params.put("devid", userInfo.getAccount());
                    }
                }
                params.put("key_type", 1);
                params.put("format", 1);
                params.put("face_name", iAddVisitorView.getAlias());
                params.put("phone_number", iAddVisitorView.getTel());
                params.put("remark", iAddVisitorView.getReremarks());
                // Greetings go as a JSON string, e.g. {"count":2,"voice":["hi","welcome"]},
                // URL-encoded below like every other value.
                params.put("robot_voice", getLove());
                StringBuffer sb = new StringBuffer();
                // face_big_len is the image size in bytes, or 0 when the path is empty.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    params.put("face_big_len", file.length());
                    Log.i("BasePresenter","上传文件大小"+file.length());
                } else {
                    params.put("face_big_len", 0);
                }
                // Keys come from a HashMap, so parameter order in the URL is unspecified; only
                // values are encoded, e.g. an alias "Li Ming" becomes face_name=Li+Ming.
                for (String key : params.keySet()) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                }
                // The image itself travels as the PUT body through putImg; the query string
                // carries all metadata.
                String action = String.format("http://%s/vis_sample_detail_input?%s", faceAddress,sb.toString());
                String rs;
                if (filePath == null) {
                    rs = Util.httpPut(action, null);
                } else {
                    rs = putImg(action, filePath);
                }
                // Null replies become "" so the consumer's JSON parse fails into the error_msg_3
                // branch instead of passing null.
                return rs == null ? "" : rs;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String rs) throws Exception {
                        iAddVisitorView.hideLoadding();
                        try {
                            JSONObject jsonObject = new JSONObject(rs);
                            // A missing rc defaults to -1 and is treated as a failure code.
                            int rc = jsonObject.optInt("rc", -1);
                            if (rc == 0){
                                //上传成功后调用updateVisitor
                                filePath = null;
                                JSONObject result = jsonObject.optJSONObject("result");
                                // getInt throws JSONException when face_id or face_feature_id is
                                // absent, which lands in the error_msg_3 branch; the feature id is
                                // read only for that check.
                                int faceId = result.getInt("face_id");
                                result.getInt("face_feature_id");
                                String ossUrl = result.optString("oss_url");
                                // The follow-up update runs only when no visitor record is held
                                // yet; it then sends name, phone, remark and greetings for the new
                                // face id.
                                if (AddVisitorActivity.visitorInfo == null) {
                                    AddVisitorActivity.visitorInfo = new VisitorInfo();
                                    AddVisitorActivity.visitorInfo.setFaceId(faceId);
                                    AddVisitorActivity.visitorInfo.setOssUrl(ossUrl);
                                    updateVisitor();
                                }
                            } else {
                                iAddVisitorView.onFailed(ErrorMsgManager.getString(mContext, rc));
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            iAddVisitorView.onFailed(R.string.error_msg_3);
                        }
                    }
                }));
    }
    /**
     * Builds the robot_voice JSON from the adapter rows in order, skipping null or blank text and
     * trimming the rest. For rows "  hi ", "" and null the result holds count 1 and voice ["hi"].
     */
    public String getLove(){
        List<InputItem> adapterData = iAddVisitorView.getAdapter().getData();
        List<String> bItems = new ArrayList<>();
        for (int i = 0; i < adapterData.size(); i ++) {
            InputItem inputItem = adapterData.get(i);
            if (inputItem.getInputText() == null || TextUtils.isEmpty(inputItem.getInputText().trim())) {
                continue;
            }
            bItems.add(inputItem.getInputText().trim());
        }
        Map<String, Object> playValues=new HashMap<>();
        playValues.put("count", bItems.size());
        playValues.put("voice", bItems);
        JSONObject jsonObject = new JSONObject(playValues);
        return jsonObject.toString();
    }
    /**
     * Inverse of getLove: each entry of the "voice" array becomes one row. A null or malformed
     * string, or a missing or empty array, yields a single blank row instead, so the adapter never
     * starts empty.
     */
    public void initInput(String voice){
        List<InputItem> adapterData = new ArrayList<>();
        boolean isInitEmptyData = true;
        if (voice != null) {
            try {
                JSONObject jsonObject = new JSONObject(voice);
                if (jsonObject != null) {
                        JSONArray jsonArray1 = jsonObject.optJSONArray("voice");
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            String say = jsonArray1.getString(i);
                            InputItem inputItem = new InputItem();
                            inputItem.setInputText(say);
                            inputItem.setPosition(0);
                            adapterData.add(inputItem);
                        }
                        isInitEmptyData = false;
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
        if (isInitEmptyData) {
            InputItem inputItem = new InputItem();
            inputItem.setInputText("");
            inputItem.setPosition(0);
            adapterData.add(inputItem);
        }
        iAddVisitorView.setAdapter(adapterData);
    }
    /**
     * Blocking PUT of a file with OkHttp, so it must run off the main thread; a new client is made
     * per call with 30 s connect, 15 s read and 30 s write timeouts. Any exception, including a
     * timeout or unreadable file, returns "", and a non-success HTTP status still returns its
     * body.
     */
    public String put(MediaType imgage, String path, String filePath){
        try {
            OkHttpClient client = new OkHttpClient();
            //连接超时为30秒
            client.setConnectTimeout(30, TimeUnit.SECONDS);
            client.setReadTimeout(15, TimeUnit.SECONDS);
            client.setWriteTimeout(30, TimeUnit.SECONDS);

            File file = new File(filePath);
            RequestBody requestBody = RequestBody.create(imgage, file);
            Request request = new Request.Builder()
                    .url(path)
                    .put(requestBody)
                    .build();
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    /**
     * Sends the file as image/jpeg whatever its actual format.
     */
    public String putImg(String path, String file){
        return put(MediaType.parse("image/jpeg; charset=utf-8"), path, file);
    }

    /**
     * 上传信息,先删除老的录像,再上传.
     */
    public void updateVisitor(){
        if (!checkInput()) {
            return;
        }
        // An existing record without an oss_url has no stored image, so the update is refused with
        // the same tip addVisitor uses.
        if (AddVisitorActivity.visitorInfo != null && TextUtils.isEmpty(AddVisitorActivity.visitorInfo.getOssUrl())) {
            iAddVisitorView.onFailed(R.string.visitor_image_tip);
            return;
        }
        iAddVisitorView.showLoadding();
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
                if (serverInfo == null) {
                    return "";
                }
                String faceAddress = serverInfo.getFaceAddress();
                String token = NetApi.getInstance().getToken();
                int sdkId = NetApi.getInstance().getAppId();
                // Read on the io thread from the static record; addVisitor and saveVisitor set it
                // before chaining here.
                int faceId = AddVisitorActivity.visitorInfo.getFaceId();
                String action = String.format("http://%s/post_vis_sample_detail_modify", faceAddress);
                // Runs only when the user cropped a new photo after the record was created. The
                // delete result is ignored, but a non-zero or non-JSON reply from addFeature ends
                // the update and is passed to the consumer as is; for example, "" without server
                // info becomes error_msg_3.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    file.length();
                    Log.i("BasePresenter", "上传文件大小" + file.length());
                    //删除录像
                    deleteFeature();
                    //增加录像
                    String rs = addFeature();
                    try {
                        JSONObject jsonObject = new JSONObject(rs);
                        int rc = jsonObject.optInt("rc", -1);
                        if (rc != 0){
                            return rs;
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                        return rs;
                    }
                }
                // Unlike addVisitor, these fields go as a JSON body, so they need no URL encoding.
                Map<String,Object> params = new HashMap<>();
                params.put("token", token);
                params.put("token_uid", Constant.UID);
                params.put("app_id", sdkId);
                params.put("type", 2);
                params.put("face_id", faceId);
                params.put("face_group_id", LifeConstant.CURRENT_COMPANY);
                params.put("remark", iAddVisitorView.getReremarks());
                params.put("robot_voice", getLove());
                params.put("face_name", iAddVisitorView.getAlias());
                params.put("phone_number", iAddVisitorView.getTel());
                String rs = Util.httpPut(action, new JSONObject(params).toString());
                return rs == null ? "" : rs;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String rs) throws Exception {
                        iAddVisitorView.hideLoadding();
                        List<VisitorInfo> visitorInfoList = new ArrayList<>();
                        VisitorInfo visitorInfo =new VisitorInfo();
                        visitorInfo.setType(1);
                        visitorInfoList.add(visitorInfo);
                        try {
                            JSONObject jsonObject = new JSONObject(rs);
                            int rc = jsonObject.optInt("rc", -1);
                            // The ErrorMsgManager text for rc is shown for every rc, including 0;
                            // only rc 0 also clears the pending photo and tells the view it
                            // succeeded.
                            iAddVisitorView.onFailed(ErrorMsgManager.getString(mContext, rc));
                            if (rc == 0){
                                filePath = null;
                                iAddVisitorView.onSuccess();
                            }
                        }catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            iAddVisitorView.onFailed(R.string.error_msg_3);
                        }
                    }
                }));
    }

    /**
     * 删除录像
     */
    public boolean deleteFeature(){
        ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
        if (serverInfo == null) {
            return false;
        }
        String faceAddress = serverInfo.getFaceAddress();
        String token = NetApi.getInstance().getToken();
        int sdkId = NetApi.getInstance().getAppId();
        int faceId = AddVisitorActivity.visitorInfo.getFaceId();//人脸普通ID
        int faceFeatureId = AddVisitorActivity.visitorInfo.getFeatureId();//人脸录像ID
        int uId = AddVisitorActivity.visitorInfo.getU_id();//U_id
        List<FeatureInfo> featureInfoList = AddVisitorActivity.visitorInfo.getFeatureInfoList();
        // When the record has a feature list, its first entry's id overrides getFeatureId.
        // parseList sets getFeatureId to the last feature, so for features 5 and 7 the request
        // deletes 5.
        if (featureInfoList.size() > 0) {
            faceFeatureId = featureInfoList.get(0).getFeatureId();
        }
        // Values are formatted straight into the URL without encoding; %d requires the ids and
        // constants to be integers.
        String param=String.format("http://%s/feature_delete?token=%s&token_uid=%d&app_id=%d&type=2&face_group_id=%d&face_id=%d&face_feature_id=%d&u_id=%d",faceAddress,token,Constant.UID,sdkId,LifeConstant.CURRENT_COMPANY,faceId,faceFeatureId,uId);
        Util.httpPut(param, null);
        return true;
    }

    /**
     * 增加录像
     */
    public String addFeature(){
        ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
        if (serverInfo == null) {
            return "";
        }
        String faceAddress = serverInfo.getFaceAddress();
        String token = NetApi.getInstance().getToken();
        int sdkId = NetApi.getInstance().getAppId();
        int faceId = AddVisitorActivity.visitorInfo.getFaceId();
        int uId = AddVisitorActivity.visitorInfo.getU_id();
        File file = new File(filePath);
        BitmapUtil.getImgMimeType(file);
        //增加录像
        String action = String.format("http://%s/feature_input?token=%s&token_uid=%d&app_id=%d&type=1&devid=%d&face_group_id=%d&face_id=%d&format=2&u_id=%d",
                faceAddress, token, Constant.UID, sdkId, LifeConstant.CURRENT_UID, LifeConstant.CURRENT_COMPANY, faceId, uId);
        String rs = "";
        try {
            rs = putImg(action, filePath);
            Log.i("BasePresenter", rs);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return rs;
    }
    // 直接启动相机
    public void takePhoto(){
        // The camera opens only when the permission check returns true; either way the photo
        // dialog is dismissed.
        if (PermissionRequestUtil.judgePermissionOver23(mContext, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},CODE_MYINFO_PERMISSION_REQUEST)) {//相机、读写SD卡
            AndroidUtil.openCamera((Activity)mContext);
        }
        cancelEditPhoto();
    }
    // 打开相册
    public void openAlbum(){
        // Same pattern as takePhoto, with the storage permissions and CODE_MYINFO_READ_PHOTO.
        if (PermissionRequestUtil.judgePermissionOver23(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_MYINFO_READ_PHOTO)) {//读写SD卡

            PhotoChooseActivity.startActivity((Activity)mContext);
        }
        cancelEditPhoto();
    }

    public void cancelEditPhoto(){
        if(mEditPhotoDialog != null){
            mEditPhotoDialog.dismiss();
        }
    }
    /**
     * 显示修改头像
     */
    public void doEditPhoto(){
        if (null == mEditPhotoDialog) {
            mEditPhotoDialog = new Dialog(mContext, R.style.alertView);
            mEditPhotoDialog.setContentView(R.layout.dialog_editphoto);
            mEditPhotoDialog.setCancelable(true);
            mEditPhotoDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = mEditPhotoDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = mScreenWidth;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialogAnim);
            dialogWindow.setAttributes(lp);
            View id_edit_photo_dialog = mEditPhotoDialog.findViewById(R.id.edit_photo_dialog);
            TextView takePhotoTv = (TextView) id_edit_photo_dialog.findViewById(R.id.take_photo);
            TextView openAlbumTv = (TextView) id_edit_photo_dialog.findViewById(R.id.open_album);
            TextView cancelTv = (TextView) id_edit_photo_dialog.findViewById(R.id.cancel);
            takePhotoTv.setOnClickListener(iAddVisitorView.getClickListener());
            openAlbumTv.setOnClickListener(iAddVisitorView.getClickListener());
            cancelTv.setOnClickListener(iAddVisitorView.getClickListener());
        }
        mEditPhotoDialog.show();
    }

    public void onActivityResultGallary(Intent data){
        if (data != null) {
            String filePath=data.getStringExtra("filepath");
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            LogUtils.e(null,"选择图片 filePath=========="+filePath);
            // Resets the shared temp_photo.jpg target in external storage before cropping.
            CacheUtil.getInstance().photoFile = new File(Environment.getExternalStorageDirectory(),
                   "temp_photo.jpg");
            Intent intent = new Intent(mContext, CropPictureActivity.class);
            Uri uri = Uri.parse("file://" + filePath);
            intent.setData(uri);
            ((Activity)mContext).startActivityForResult(intent, 306);
        }
    }

    /**
     * On success the camera's output is read back from temp_photo.jpg and sent to the same crop
     * screen under code 306. On a non-OK result or with no SD card, an error shows only when the
     * returned intent carries a data string.
     */
    public void onActivityResultCamera(int resultCode,Intent data){
        if (AndroidUtil.hasSdcard() && resultCode == Activity.RESULT_OK) {
            CacheUtil.getInstance().photoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            Uri imageUri = null;
            if (CacheUtil.getInstance().photoFile != null) {
                imageUri = Uri.fromFile(CacheUtil.getInstance().photoFile);
            }
            Intent intent = new Intent(mContext, CropPictureActivity.class);
            intent.setData(imageUri);
            ((Activity)mContext).startActivityForResult(intent, 306);
        } else {
            if (data != null && data.getDataString() != null) {
                iAddVisitorView.onFailed(mContext.getString(R.string.not_found_storage));
            }

        }
    }

    /**
     * The crop result URI is turned into a real path that becomes the pending upload file. data
     * must be non-null here.
     */
    public void onActivityResultCrop(Intent data){
        LogUtils.e(null,"裁剪完成");
        Uri uri = data.getData();
        filePath = AndroidUtil.getRealFilePath(mContext, uri);
        LogUtils.e(null,"裁剪完成 path=" + filePath);
        if (!TextUtils.isEmpty(filePath)) {
            LogUtils.e(null,"原始大小="+new File(filePath).length());
            // The timestamp is stored in a shared constant and the view is tagged with a cache key
            // before the cropped image loads into the avatar view as a preview.
            Constant.BITMAP_MODIFY_TIME = new Date().getTime();
            CircleImageView logoIv = iAddVisitorView.getLogoIv();
            logoIv.setTag(R.id.image_cache_key, MyInfoActivity.class.getName());
            // 显示本地裁剪的图片
            NewBitmapManager.loadBitmap(mContext, filePath, R.mipmap.avatar_default_icon, 1, logoIv);
        }
    }

    /**
     * Lets callers end a failed upload by hiding the loading state and showing the message for rc.
     */
    public void uploadFailed(int rc){
        iAddVisitorView.hideLoadding();
        iAddVisitorView.onFailed(ErrorMsgManager.getString(mContext, rc));
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The item passed in is only checked for text. What gets appended is a fresh, empty InputItem,
     * so the user gets a new blank row only after filling the current one.
     */
    public void addInput(InputItem inputItem){
        if (inputItem == null || TextUtils.isEmpty(inputItem.getInputText())) {
            iAddVisitorView.onFailed(R.string.visitor_say_hello_tip);
            return;
        }
        List<InputItem> adapterData = iAddVisitorView.getAdapter().getData();
        InputItem inputItem1 = new InputItem();
        adapterData.add(inputItem1);

        iAddVisitorView.getAdapter().setData(adapterData);
    }

    /**
     * Removes by the item's stored position used as a list index, so positions must match indexes;
     * an index out of range throws IndexOutOfBoundsException.
     */
    public void deleteInput(InputItem inputItem){
        if (inputItem == null) {
            return;
        }
        List<InputItem> adapterData = iAddVisitorView.getAdapter().getData();
        adapterData.remove(inputItem.getPosition());

        iAddVisitorView.getAdapter().setData(adapterData);
    }

    /**
     * 加载访客信息
     */
    public void loadInfo(){
        // Fetches details for the held face id, sent as list_vis "[42]" for face 42. No loading
        // indicator is shown or hidden here, and an empty or failed reply leaves the screen
        // unchanged.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
                if (serverInfo == null) {
                    return "";
                }
                String faceAddress = serverInfo.getFaceAddress();
                int sdkId = NetApi.getInstance().getAppId();
                String token = NetApi.getInstance().getToken();

                int faceId = (AddVisitorActivity.visitorInfo.getFaceId());
                String list = String.format("[%d]", faceId);
                String action = String.format("http://%s/get_face_id_details?token=%s&token_uid=%d&app_id=%d&devid=%d&face_group_id=%d&type=2&list_vis=%s", faceAddress, token, Constant.UID, sdkId,LifeConstant.CURRENT_UID,LifeConstant.CURRENT_COMPANY, list);

                //查询结果
                byte[] results = Util.httpGet(action);

                return null != results?new String(results):"";
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String rs) throws Exception {
                        List<VisitorInfo> visitorInfoList = parseList(rs);
                        if (!visitorInfoList.isEmpty()) {
                            // The fresh server copy replaces the static record, a broadcast asks
                            // image views to reload, and the view refreshes its fields from it.
                            AddVisitorActivity.visitorInfo = visitorInfoList.get(0);
                            BroadcastManager.sendAction(mContext, "com.veldevel.company.feature.reload_img");
                            iAddVisitorView.initViewData();
                        }
                    }
                }));
    }

    /**
     * 解析数据成list
     */
    public List<VisitorInfo> parseList(String res) {
        List<VisitorInfo> visitorInfoList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(res);
            int rc = jsonObject.optInt("rc", -1);

            if (rc == 0) {
                JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                if (jsonObject1 != null) {
                    JSONArray jsonArray = jsonObject1.optJSONArray("faceinfo_arry");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int detectLogId = object.optInt("detectlog_id");
                            int faceId = object.optInt("face_id");
                            int uId = object.optInt("u_id");
                            int faceType = object.optInt("face_type");
                            String faceName = object.optString("face_name");
                            String phoneNumber = object.optString("phone_number");
                            String createTime = object.optString("create_time");
                            String robotAction = object.optString("robot_action");
                            String remark = object.optString("remark");
                            String robotVoice = object.optString("robot_voice");
                            String faceData = object.optString("face_data");
                            // getJSONArray throws when a face lacks feature_info, which stops
                            // parsing at that face.
                            JSONArray featureInfoArray = object.getJSONArray("feature_info");
                            VisitorInfo visitorInfo = new VisitorInfo();
                            visitorInfo.setDateTime(createTime);
                            visitorInfo.setLogId(detectLogId);
                            visitorInfo.setFaceId(faceId);
                            visitorInfo.setFaceType(faceType);
                            visitorInfo.setVisitorName(faceName);
                            visitorInfo.setPhone(phoneNumber);
                            visitorInfo.setU_id(uId);
                            visitorInfo.setRobotAction(robotAction);
                            visitorInfo.setRobotVoice(robotVoice);
                            visitorInfo.setFaceData(faceData);
                            visitorInfo.setRemark(remark);
                            //当前用户头像
                            if (featureInfoArray != null && featureInfoArray.length() > 0) {
                                // Every feature is added to the list, but the single featureId and
                                // ossUrl fields are overwritten each pass. With features 5 and 7,
                                // the visitor ends with featureId 7 and list [5, 7].
                                for (int j = 0; j < featureInfoArray.length(); j++) {
                                    object = featureInfoArray.getJSONObject(j);
                                    String ossUrl = object.optString("oss_url");
                                    int faceFeatureId = object.optInt("face_feature_id");
                                    visitorInfo.setFeatureId(faceFeatureId);
                                    visitorInfo.setOssUrl(ossUrl);
                                    FeatureInfo featureInfo = new FeatureInfo();
                                    featureInfo.setFeatureId(faceFeatureId);
                                    featureInfo.setOss_url(ossUrl);
                                    visitorInfo.addFeature(featureInfo);
                                }
                            }
                            visitorInfoList.add(visitorInfo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return visitorInfoList;
    }

    /**
     * 保存为访客
     */
    public void saveVisitor(){
        // Registers detection-log entries as a visitor under the entered alias and, on success,
        // chains into updateVisitor just as addVisitor does.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
                if (serverInfo == null) {
                    return "";
                }
                String faceAddress = serverInfo.getFaceAddress();
                int sdkId = NetApi.getInstance().getAppId();
                String token = NetApi.getInstance().getToken();

                List<Integer> visitors = new ArrayList<>();
                // AddVisitorActivity.visitorInfoList must be non-null here; its log ids become a
                // JSON array such as [12,15], inserted into the URL unencoded.
                for (VisitorInfo visitorInfo : AddVisitorActivity.visitorInfoList) {
                    visitors.add(visitorInfo.getLogId());
                }
                String ids = new JSONArray(visitors).toString();

                // Only the name is URL-encoded; getAlias is wrapped in String.valueOf, so a null
                // alias would be sent as the text "null".
                String faceName = URLEncoder.encode(String.valueOf(iAddVisitorView.getAlias()), "UTF-8");
                String action = String.format("http://%s/stranger_examination_by_ids?app_id=%d&token=%s&token_uid=%d&devid=%d&type=2&comp_id=%d&person_id=%d&ids=%s&face_name=%s", faceAddress, sdkId, token, Constant.UID,LifeConstant.CURRENT_UID,LifeConstant.CURRENT_COMPANY,0,ids,faceName);

                //查询结果
                byte[] results = Util.httpGet(action);

                return null != results?new String(results):"";
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String rs) throws Exception {
                        // hideLoadding is called although saveVisitor shows no loading state
                        // itself; the caller is expected to have shown it.
                        iAddVisitorView.hideLoadding();
                        try {
                            JSONObject jsonObject = new JSONObject(rs);
                            int rc = jsonObject.optInt("rc", -1);
                            if (rc == 0){
                                //上传成功后调用updateVisitor
                                filePath = null;
                                JSONObject result = jsonObject.optJSONObject("result");
                                int faceId = result.getInt("face_id");
                                if (AddVisitorActivity.visitorInfo == null) {
                                    AddVisitorActivity.visitorInfo = new VisitorInfo();
                                    AddVisitorActivity.visitorInfo.setFaceId(faceId);
                                    // Without a log entry to copy from, ossUrl stays unset and
                                    // updateVisitor refuses with the image tip.
                                    if (AddVisitorActivity.visitorInfoList != null && !AddVisitorActivity.visitorInfoList.isEmpty()) {
                                        String ossUrl = AddVisitorActivity.visitorInfoList.get(0).getOssUrl();
                                        AddVisitorActivity.visitorInfo.setOssUrl(ossUrl);
                                    }
                                    updateVisitor();
                                }
                            } else {
                                iAddVisitorView.onFailed(ErrorMsgManager.getString(mContext, rc));
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            iAddVisitorView.onFailed(R.string.error_msg_3);
                        }
                    }
                }));
    }
}
