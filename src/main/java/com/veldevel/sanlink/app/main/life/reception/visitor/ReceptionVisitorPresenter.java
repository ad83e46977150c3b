/*
 * Drives a reception visitor screen: it loads a reception chat from the local database and queries
 * or saves a visitor's name, phone, company and email through the visitor model. It can also fill
 * those fields by recognizing a business card photo. Network work runs on the RxJava io scheduler
 * and reports back on the main thread through the view interface, and each subscription is kept in
 * mDisposable. The card path starts at the bottom photo dialog and goes through the camera, or
 * through the photo chooser and crop screen. The cropped image is compressed with Luban, posted to
 * a card recognition service, and the returned JSON is parsed into the view.
 */
package com.veldevel.sanlink.app.main.life.reception.visitor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.veldevel.sanlink.app.main.me.myinfo.picturecrop.CropPictureActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatManager;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.util.HttpUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view, the model and a lazily built photo dialog. mContext is cast to Activity by the
 * camera, album and result methods, so this presenter must be created with an Activity for those
 * paths.
 */
public class ReceptionVisitorPresenter extends BasePresenter {
    /**
     * Request code given to startActivityForResult when the photo chooser opens, keeping its
     * result apart from the crop request code 306 used in onActivityResultGallary.
     */
    public static final int REQUEST_PHOTO_CHOOSE = 9050;
    // the card recognition service's account, from the settings
    private static final String BCR_USER = System.getProperty("sanlink.bcr.user", "account@example.com");
    /**
     * Read from a system property with the given fallback. It is sent together with BCR_USER in
     * the query string that uploadCard builds.
     */
    private static final String BCR_PASS = System.getProperty("sanlink.bcr.pass", "YOUR_BCR_PASSWORD");
    private IReceptionVisitorView mIReceptionVisitorView;
    private IReceptionVisitor mIReceptionVisitor;
    /**
     * Null until the first doEditPhoto call and reused after it; cancelEditPhoto checks for null
     * so it can run before the dialog exists.
     */
    private Dialog mEditPhotoDialog;
    /**
     * Read once in the constructor and used as the photo dialog width so the dialog spans the
     * screen.
     */
    private int mScreenWidth;

    public ReceptionVisitorPresenter(Context context, IReceptionVisitorView iReceptionVisitorView) {
        super(context);
        mIReceptionVisitorView = iReceptionVisitorView;
        mIReceptionVisitor = new ReceptionVisitorImp();
        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
    }

    /**
     * Returns the parsed chat only when the stored row is a ReceptionChat. A missing row fails
     * instanceof, and any other chat type also gives null.
     */
    public ReceptionChat getChat(long chatId) {
        BaseChat chat = ChatDBManager.getInstance(mContext).queryById(chatId);
        if (chat instanceof ReceptionChat) {
            return (ReceptionChat) ChatManager.parseChat(chat);
        }
        return null;
    }

    /**
     * 访客资料设置（add、set）
     */
    public void setVisitorInfoRequest(final int faceId, final int detectLogId, final String name,
                                      final String tel, final String corporation,
                                      final String email) {
        // A nonzero faceId means the visitor already has a face record, so the set request is sent
        // with the reception's company id. A faceId of 0 sends the add request keyed by
        // detectLogId instead. For example, faceId 0 with detectLogId 57 adds a new visitor for
        // log 57. Unlike the query, this method opens no dialog itself.
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        return faceId != 0 ? mIReceptionVisitor.receptionVisitorSetRequest(NetApi
                                .getInstance().getToken(), faceId, mIReceptionVisitorView
                                .getReception().getCompanyId(), name, tel, corporation, email) :
                                mIReceptionVisitor.receptionVisitorAddRequest(NetApi.getInstance()
                                        .getToken(), detectLogId, name, tel, corporation, email);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        // Only a body that starts with "{" is handed to updateResponse as JSON. A
                        // null body or any other text shows the generic request error string.
                        if (null != response && response.startsWith("{")) {
                            updateResponse(response);
                        } else {
                            mIReceptionVisitorView.onFailed(mContext.getString(R.string
                                    .error_msg_410010));
                        }
                        // Runs after updateResponse, which may already have closed the dialog and
                        // the screen.
                        mIReceptionVisitorView.closeDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception from the model call, including one thrown on the io
                        // thread, ends here as the same generic error.
                        mIReceptionVisitorView.closeDialog();
                        mIReceptionVisitorView.onFailed(mContext.getString(R.string.error_msg_410010));
                    }
                }));
    }

    /**
     * 访客资料查询
     */
    public void queryVisitorInfoRequest(final int faceId) {
        // A faceId of 0 means there is no face record to look up, so no dialog is opened and no
        // request is made.
        if (faceId == 0) {
            return;
        }
        mIReceptionVisitorView.openDialog();
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        return mIReceptionVisitor.receptionVisitorGetRequest(NetApi.getInstance()
                                .getToken(), faceId, mIReceptionVisitorView.getReception()
                                .getCompanyId());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        if (null != response && response.startsWith("{")) {
                            // Always followed by closeDialog below. This covers the rc 0 case with
                            // an empty face array, where receptionVisitorResponse leaves the
                            // dialog open.
                            receptionVisitorResponse(response);
                        } else {
                            mIReceptionVisitorView.onFailed(mContext.getString(R.string
                                    .error_msg_410010));
                        }
                        mIReceptionVisitorView.closeDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIReceptionVisitorView.closeDialog();
                        mIReceptionVisitorView.onFailed(mContext.getString(R.string.error_msg_410010));
                    }
                }));
    }

    /**
     * optInt defaults rc to -1, so a reply without rc takes the error branch. Only the first entry
     * of faceinfo_arry fills the view, and optString gives "" for any missing key. On error, rc is
     * mapped to a message through ErrorMsgManager and the view is asked to refresh its choice. A
     * malformed reply is only printed, and the view is left as it was.
     */
    public void receptionVisitorResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int rc = jsonObject.optInt("rc", -1);
            if (rc == 0) {
                JSONObject resultObj = jsonObject.optJSONObject("result");
                if (null != resultObj) {
                    JSONArray mJSONArray = resultObj.optJSONArray("faceinfo_arry");
                    if (null != mJSONArray && mJSONArray.length() > 0) {
                        JSONObject mJson = mJSONArray.getJSONObject(0);
                        String faceName = mJson.optString("face_name");
                        String phoneNumber = mJson.optString("phone_number");
                        String company = mJson.optString("company");
                        String mail = mJson.optString("mail");
                        mIReceptionVisitorView.initVisitorInfo(faceName, phoneNumber, company, mail);
                        mIReceptionVisitorView.closeDialog();
                    }
                }
            } else {
                mIReceptionVisitorView.closeDialog();
                String errorMsg = ErrorMsgManager.getString(mContext, rc);
                mIReceptionVisitorView.onFailed(errorMsg);
                mIReceptionVisitorView.onRefreshChoose();
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * On rc 0 the returned face_id is written into the chat's stored data and saved. After that,
     * success is shown and the screen is closed, even when face_id is absent (optInt gives 0) or
     * the result object is missing. Any other rc closes only the dialog and shows the mapped
     * error.
     */
    public void updateResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int rc = jsonObject.optInt("rc", -1);
            if (rc == 0) {
                JSONObject resultObj = jsonObject.optJSONObject("result");
                if (null != resultObj) {
                    int faceId = resultObj.optInt("face_id");
                    if (faceId != 0) {
                        // 更新ChatData的face_id字段
                        ReceptionChat chat = mIReceptionVisitorView.getReception();
                        if (null != chat) {
                            String data = chat.getData();
                            // The chat data must be a JSON object string. If it is not, the
                            // exception jumps to the catch, which skips the database update, the
                            // success message and closeThis.
                            JSONObject jsonData = new JSONObject(data);
                            jsonData.put("face_id", faceId);
                            chat.setData(jsonData.toString());
                            ChatDBManager.getInstance(mContext).update(chat);
                            // Sends the chat update action after the database write, so receivers
                            // registered for it read the new face_id.
                            BroadcastManager.sendAction(mContext, "com.qhcloud.dabao.chat.all.update");
                        }
                    }
                }

                mIReceptionVisitorView.showMsg(R.string.modify_success);
                mIReceptionVisitorView.closeDialog();
                mIReceptionVisitorView.closeThis();
            } else {
                mIReceptionVisitorView.closeDialog();
                String errorMsg = ErrorMsgManager.getString(mContext, rc);
                mIReceptionVisitorView.onFailed(errorMsg);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds the dialog only once: full screen width, anchored to the bottom, with the dialog
     * animation style. The take photo, album and cancel entries all share the view's click
     * listener. Later calls only show the existing dialog again.
     */
    public void doEditPhoto() {
        if (mEditPhotoDialog == null) {
            mEditPhotoDialog = new Dialog(mContext, R.style.alertView);
            mEditPhotoDialog.setContentView(R.layout.dialog_editphoto);
            mEditPhotoDialog.setCancelable(true);
            mEditPhotoDialog.setCanceledOnTouchOutside(true);
            Window window = mEditPhotoDialog.getWindow();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = mScreenWidth;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim);
            // setAttributes is needed for the changed width to take effect on the window.
            window.setAttributes(p);

            View editPhotoDialogView = mEditPhotoDialog.findViewById(R.id.edit_photo_dialog);
            TextView takePhotoText = (TextView) editPhotoDialogView
                    .findViewById(R.id.take_photo);
            TextView openAlbumText = (TextView) editPhotoDialogView
                    .findViewById(R.id.open_album);
            TextView cancelText = (TextView) editPhotoDialogView.findViewById(R.id
                    .cancel);

            takePhotoText.setOnClickListener(mIReceptionVisitorView.getClickListener());
            openAlbumText.setOnClickListener(mIReceptionVisitorView.getClickListener());
            cancelText.setOnClickListener(mIReceptionVisitorView.getClickListener());
        }
        mEditPhotoDialog.show();
    }

    /**
     * 拍照
     */
    public void takePhoto() {

        // Request code 1001 identifies this camera and storage permission request. The camera
        // opens only when the check returns true.
        if (PermissionRequestUtil.judgePermissionOver23(mContext, new String[]
                {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE}, 1001)) {
            AndroidUtil.openCamera((Activity) mContext);
        }
        // Dismisses the dialog whether or not permission was granted, so a pending permission
        // prompt does not sit on top of the open dialog.
        cancelEditPhoto();
    }

    /**
     * 打开相册
     */
    public void openAlbum() {
        // Request code 9003 identifies the album storage permission request. The chooser opens
        // only when the check returns true.
        if (PermissionRequestUtil.judgePermissionOver23(mContext, new String[]
                {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 9003)) {
            Intent intent = new Intent(mContext, PhotoChooseActivity.class);
            intent.putExtra("title", "名片裁剪");
            ((Activity) mContext).startActivityForResult(intent, REQUEST_PHOTO_CHOOSE);
        }
        cancelEditPhoto();
    }

    public void cancelEditPhoto() {
        if (mEditPhotoDialog != null) {
            mEditPhotoDialog.dismiss();
        }
    }

    public void onActivityResultGallary(Intent data) {
        if (null != data) {
            String filePath = data.getStringExtra("filepath");
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            LogUtils.e(null, "选择图片 filePath==========" + filePath);
            CacheUtil.getInstance().photoFile = new File(Environment.getExternalStorageDirectory(),
                    "temp_photo.jpg");

            Intent intent = new Intent(mContext, CropPictureActivity.class);
            intent.setData(Uri.parse("file://" + filePath));
            intent.putExtra("title", "名片裁剪");
            ((Activity) mContext).startActivityForResult(intent, 306);
        }
    }

    /**
     * With RESULT_OK and an SD card present, temp_photo.jpg on external storage is uploaded
     * straight away, with no crop or compression step. Otherwise the storage message appears only
     * when the Intent carries a data string, so a result with no data shows nothing.
     */
    public void onActivityResultCamera(int resultCode, Intent data) {
        if (AndroidUtil.hasSdcard() && resultCode == Activity
                .RESULT_OK) {
            CacheUtil.getInstance().photoFile = new File(Environment
                    .getExternalStorageDirectory(), "temp_photo.jpg");
            uploadCard(CacheUtil.getInstance().photoFile);
        } else {
            if (data != null && data.getDataString() != null)
                mIReceptionVisitorView.showMsg(R.string.not_found_storage);
        }
    }

    /**
     * Opens the dialog, resolves the crop result Uri to a file path, and compresses that file with
     * Luban. On success the compressed file goes to uploadCard. On failure the dialog closes and
     * the compression message is shown with the error text appended.
     */
    public void onActivityResultCrop(Intent data) {
        mIReceptionVisitorView.openDialog();
        LogUtils.e(null, "裁剪完成");
        Uri imageUri = data.getData();
        String path = AndroidUtil.getRealFilePath(mContext, imageUri);
        LogUtils.e(null, "裁剪完成 path=" + path);
        File file = new File(path);
        LogUtils.e(null, "原始大小=" + file.length());

        Luban.get(mContext).load(file).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                try {
                    LogUtils.e(null, "压缩完成 path=" + file.getPath());
                    LogUtils.e(null, "file length=" + file.length());
                    // uploadCard opens the dialog again and closes it when its request ends. The
                    // catch here only covers exceptions thrown while the upload is being set up.
                    uploadCard(file);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    mIReceptionVisitorView.closeDialog();
                    mIReceptionVisitorView.showMsg(R.string.unknown_error);
                }
            }

            @Override
            public void onError(Throwable e) {
                mIReceptionVisitorView.closeDialog();
                mIReceptionVisitorView.showMsg(mContext.getString(R.string.compress_error) + ("：" + e
                        .getMessage()));
            }
        }).launch();
    }

    public void uploadCard(final File file) {
        final String path = file.getPath();
        final String uniqueId = getUniqueId(mContext);
        long size = file.length();
        // PIN is the device hash from getUniqueId, and size is the file length in bytes. For
        // example, a 48213-byte file gives size=48213. The URL is formatted before the checks
        // below run.
        final String url = String.format(Locale.getDefault(), "https://bcr2.intsig.net/BCRService/BCR_VCF2?PIN=%s&user=%s&pass=%s&json=1&lang=15&size=%d",
                uniqueId, BCR_USER, BCR_PASS, size);

        // A missing or empty file has length 0, so the method returns before any request is made
        // and before the dialog is opened.
        if (path.isEmpty() || uniqueId.isEmpty() || size == 0 || url.isEmpty()) {
            return;
        }
        mIReceptionVisitorView.openDialog();
        mDisposable.add(Observable.just(path)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        // Posts the image at path to the URL off the main thread. The response
                        // body string goes to solveCardData on the main thread.
                        return HttpUtil.uploadImageByPost(url, path);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        solveCardData(s);
                        mIReceptionVisitorView.closeDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ThrowableExtension.printStackTrace(throwable);
                        mIReceptionVisitorView.closeDialog();
                        mIReceptionVisitorView.showMsg(R.string.unknown_error);
                    }
                }));
    }

    /**
     * Takes the first entry of each array. For telephone and organization, "item" is itself a JSON
     * string, which is parsed again to read "number" and "name". For example,
     * [{"item":"{\"number\":\"123\"}"}] gives tel "123". The formatted_name, title and email
     * fields use "item" directly, and title fills the department slot. Missing fields stay "". A
     * parse error is only printed, and the view is not updated.
     */
    private void solveCardData(String jsonString) {
        String tel = "", username = "", company = "", department = "", email = "";
        if (jsonString.isEmpty())
            return;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray array = jsonObject.optJSONArray("telephone");
            if (array != null && array.optJSONObject(0) != null)
                tel = new JSONObject(array.optJSONObject(0).optString("item"))
                        .optString("number");
            array = jsonObject.optJSONArray("formatted_name");
            if (array != null && array.optJSONObject(0) != null)
                username = array.optJSONObject(0).optString("item");
            array = jsonObject.optJSONArray("organization");
            if (array != null && array.optJSONObject(0) != null)
                company = new JSONObject(array.optJSONObject(0).optString("item"))
                        .optString("name");
            array = jsonObject.optJSONArray("title");
            if (array != null && array.optJSONObject(0) != null)
                department = array.optJSONObject(0).optString("item");
            array = jsonObject.optJSONArray("email");
            if (array != null && array.optJSONObject(0) != null)
                email = array.optJSONObject(0).optString("item");

            mIReceptionVisitorView.setVisitorInfo(username, tel, company, department, email);
            Log.i("BasePresenter", "solveCardData: " + username + "," + email + "," + company + "," + tel + "," + department);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Concatenates ANDROID_ID and Build.SERIAL and returns the MD5 hex of the result, which is 32
     * lowercase characters. A null ANDROID_ID becomes the text "null" in the concatenation. If MD5
     * is unavailable, the raw concatenation is returned instead.
     */
    public static String getUniqueId(Context context) {
        String serial = Build.SERIAL;
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        String uniqueID = androidId + serial;
        try {
            return toMD5(uniqueID);
        } catch (final NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return uniqueID;
    }

    /**
     * text.getBytes uses the platform default charset, so the hash depends on it for non-ASCII
     * input.
     */
    private static String toMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] digest = messageDigest.digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int aDigest : digest) {
            // Masking with 0xFF turns a signed byte into 0 to 255 before hex conversion. For
            // example, byte -1 becomes 255, giving "ff", and byte 10 gives "a", which is padded
            // below to "0a".
            String hex = Integer.toHexString(aDigest & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
