/*
 * Drives the avatar flow for the reception screen. A bottom dialog offers camera or gallery.
 * Either result is sent to CropPictureActivity with request code 306. The crop result is shrunk,
 * saved over its file and announced to NetApi with its MD5. A later upload result triggers an HTTP
 * PUT on a background executor and then the finish notice. Shared state links these steps:
 * CacheUtil keeps photoFile and photoPath, the progress dialog stays up from crop until the upload
 * ends, and any UI work started from executor threads goes back through the view's Handler.
 */
package com.veldevel.sanlink.app.main.life.reception.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SetAccountInfo;
import com.veldevel.net.UploadFile;
import com.veldevel.net.UploadFileFihishiInfo;
import com.veldevel.net.UploadFileFinish;
import com.veldevel.net.UploadFileResultInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.picture.detail.PictureDetailActivity;
import com.veldevel.sanlink.app.main.me.myinfo.picturecrop.CropPictureActivity;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.HttpUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ReceptionPresenter extends BasePresenter {

    private static final String TAG = "ReceptionPresenter";
    /**
     * Request code given to the permission helper, so the permission result can be told apart from
     * other requests.
     */
    public static final int CODE_MYINFO_PERMISSION_REQUEST = 1001;
    private IReceptionView mReceptionView;
    private int mScreenWidth;
    private Dialog mEditPhotoDialog;

    public ReceptionPresenter(Context context, IReceptionView view) {
        super(context);
        this.mReceptionView = view;
        // The screen width is read once here, and the photo dialog uses it as its width.
        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
    }

    public void doEditPhoto() {
        // The dialog is built on first use and reused afterwards, so its listeners are attached
        // only once.
        if (mEditPhotoDialog == null) {
            mEditPhotoDialog = new Dialog(mContext, R.style.alertView);
            mEditPhotoDialog.setContentView(R.layout.dialog_editphoto);
            mEditPhotoDialog.setCancelable(true);
            mEditPhotoDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = mEditPhotoDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Full screen width with bottom gravity gives a bottom sheet that slides in with
            // dialogAnim.
            lp.width = mScreenWidth;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialogAnim);
            dialogWindow.setAttributes(lp);

            View v = mEditPhotoDialog.findViewById(R.id.edit_photo_dialog);
            TextView takePhotoBtn = (TextView) v.findViewById(R.id.take_photo);
            TextView openAlbumBtn = (TextView) v.findViewById(R.id.open_album);
            TextView cancelBtn = (TextView) v.findViewById(R.id.cancel);

            // All three buttons use the view's click listener, so the activity's onClick must
            // handle their ids.
            takePhotoBtn.setOnClickListener(mReceptionView.getClickListener());
            openAlbumBtn.setOnClickListener(mReceptionView.getClickListener());
            cancelBtn.setOnClickListener(mReceptionView.getClickListener());
        }
        mEditPhotoDialog.show();
    }

    /**
     * 调用摄像头拍照
     */
    public void takePhoto() {
        // The camera opens only when the permission check returns true. The dialog is dismissed in
        // both cases.
        if (PermissionRequestUtil.judgePermissionOver23(mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_MYINFO_PERMISSION_REQUEST))
            AndroidUtil.openCamera((Activity) mContext);
        cancelEditPhoto();
    }

    /**
     * 打开系统的图库，选择照片
     */
    public void openAlbum() {
        // 调用相册
        AndroidUtil.openSystemGallery((Activity) mContext);
        // The gallery is opened without a permission check, and the dialog is then dismissed.
        cancelEditPhoto();
    }

    /**
     * dismiss DIALOG
     */
    public void cancelEditPhoto() {
        if (mEditPhotoDialog != null) {
            mEditPhotoDialog.dismiss();
        }
    }

    /**
     * 图库返回，进入裁剪界面
     */
    public void onActivityResultGallary(Intent data) {
        // A null intent or a missing Uri ends the flow without cropping.
        if (data != null) {
            Uri uri = data.getData();
            if (uri == null)
                return;

            // Sets the shared temp file before the crop screen starts, as the camera path does.
            CacheUtil.getInstance().photoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            Intent intent = new Intent(mContext, CropPictureActivity.class);
            intent.setData(uri);
            // 306: crop request
            ((Activity) mContext).startActivityForResult(intent, 306);
        }

    }

    /**
     * 拍照返回，调用裁剪
     */
    public void onActivityResultCamera(int resultCode, Intent data) {
        // Cropping needs both storage and RESULT_OK. photoFile was just assigned, so the null
        // check always finds it set and the Uri points at temp_photo.jpg.
        if (AndroidUtil.hasSdcard() && resultCode == Activity.RESULT_OK) {
            CacheUtil.getInstance().photoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            Uri uri = null;
            if (CacheUtil.getInstance().photoFile != null) {
                uri = Uri.fromFile(CacheUtil.getInstance().photoFile);
            }
            Intent intent = new Intent(mContext, CropPictureActivity.class);
            intent.setData(uri);
            ((Activity) mContext).startActivityForResult(intent, 306);
        } else if (data != null && data.getDataString() != null) {
            ToastUtil.show(mContext, mContext.getString(R.string.not_found_storage));
        }
    }

    /**
     * 处理裁剪结果
     * 得到的结果，保存到本地。压缩。两份一份保存到本地，一份压缩了留用上传头像做MD5，上传。
     */
    public void onActivityResultCrop(Intent data) {
        // The dialog opens first. Every failure below must dismiss it; on success it stays up
        // until the upload finishes.
        mReceptionView.showDialog();
        LogUtils.e(null, "裁剪完成");
        Uri uri = data.getData();//获取图片的Uri
        String path = AndroidUtil.getRealFilePath(mContext, uri);//Uri转绝对路径
        LogUtils.e(null, "裁剪完成 path=" + path);

        Bitmap bitmap = AndroidUtil.decodeUriAsBitmap(mContext, uri);
        if (bitmap != null) {
            // The bitmap is limited to 640 by 640 before saving, for example a 2000 by 2000 crop
            // becomes 640 by 640.
            bitmap = BitmapUtil.getResizedBitmap(bitmap, 640, 640);
        }
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 50. The compressed bytes replace the file at path, so the MD5 and size
            // computed next describe the saved version.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] photoData = baos.toByteArray();
            AndroidUtil.onSavePhoto(photoData, path);//将拍照数据转化为本地头像缓存
        }
        // The File is built after the save so that length() reports the recompressed size.
        File avatarFile = new File(path);
        try {
            String md5 = AndroidUtil.getByteMD5(path);
            UploadFile mUploadFile = new UploadFile();
            mUploadFile.setMd5(md5);
            mUploadFile.setFileName(path + ".jpg");//服务器的文件名
            mUploadFile.setFileType(1);
            mUploadFile.setDst_uid(CommonUtil.getUid(mContext));
            mUploadFile.setFileSize(avatarFile.length());
            // This seq comes from AndroidUtil.getSEQ, not from BasePresenter, so no containKey
            // check guards the answer.
            long seq = AndroidUtil.getSEQ();
            // Stored so that doUpload, which runs later on the executor, knows which file to PUT.
            CacheUtil.getInstance().photoPath = path;
            int result = NetApi.getInstance().onUploadFiles(mUploadFile,  seq);
            // A non-zero return closes the dialog and shows the error code. Zero leaves the dialog
            // waiting for the upload result.
            if (result != 0) {
                mReceptionView.dismissDialog();
                ToastUtil.show(mContext, mContext.getString(R.string.error_code) + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mReceptionView.dismissDialog();
            ToastUtil.show(mContext, mContext.getString(R.string.unknown_error));
        }
    }

    /**
     * 上传头像成功,把返回的url信息，上传给服务器，更新头像
     */
    public void uploadFile(Object object) {
        // A null or wrong-type result closes the dialog and stops. A valid one is uploaded on the
        // shared executor so the network call stays off the caller's thread.
        if (object == null || !(object instanceof UploadFileResultInfo)) {
            mReceptionView.dismissDialog();
            return;
        }
        final UploadFileResultInfo resultInfo = (UploadFileResultInfo) object;
        LogUtils.e(null, "UploadFileResultInfo=" + resultInfo.toString());
        CacheUtil.getInstance()
                .executor.execute(new Runnable() {

            @Override
            public void run() {
                doUpload(resultInfo);
            }
        });
    }

    /**
     * 上传本地的头像
     */
    private void doUpload(UploadFileResultInfo resultInfo) {
        // This runs on the executor, so UI changes below are posted through the view's Handler.
        String path = CacheUtil.getInstance().photoPath;
        boolean isSuccess = HttpUtil
                .uploadFileByHttpPut(resultInfo.getUploadUrl(), path);
        // If the PUT fails, the finish notice is not sent; only the dialog is closed and an error
        // shown.
        if (!isSuccess) {
            mReceptionView.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    mReceptionView.dismissDialog();
                    ToastUtil.show(mContext, mContext.getString(R.string.unknown_error));
                }
            });
            return;
        }

        File avatarFile = new File(path);
        UploadFileFinish mUploadFileFinish = new UploadFileFinish();
        mUploadFileFinish.setFileType(resultInfo.getFileType());
        mUploadFileFinish.setMd5(resultInfo.getFileMd5());
        // Flag 0 sends the finish notice without cancelling. The req_id and md5 link it to the
        // upload that was started.
        mUploadFileFinish.setCancelFlag(0);
        mUploadFileFinish.setReq_id(resultInfo.getReq_id());
        long seq = AndroidUtil.getSEQ();
        final int result = NetApi.getInstance().onUploadFileFinish(mUploadFileFinish, seq);
        mReceptionView.getHandler().post(new Runnable() {
            public void run() {
                mReceptionView.dismissDialog();
                // Result zero shows the success text and any other result shows the error code.
                ToastUtil.show(mContext, result != 0 ?
                        mContext.getString(R.string.error_code) + result :
                        mContext.getString(R.string.set_account_info_success));
            }
        });
    }

    /**
     * 通知服务器，已经上传头像完毕，更新用户信息，提示页面更新
     */
    public void solveUploadResult(Object object) {
        // Other payloads are ignored here, and this method does not touch the dialog.
        if (object == null || !(object instanceof UploadFileFihishiInfo)) {
            return;
        }
        final UploadFileFihishiInfo fileFihishiInfo = (UploadFileFihishiInfo) object;
        LogUtils.e(null, "UploadFileFihishiInfo=" + fileFihishiInfo.toString());
        // The avatar view is refreshed at once with type 0 and the new file id, before the
        // database and account updates.
        initPhotoView(0, fileFihishiInfo.getFileId());
        mReceptionView.getUserInfo().setAvatarId(fileFihishiInfo.getFileId());

        // The database write and the account update run on the executor. The avatar id is sent as
        // its decimal string under type "url".
        CacheUtil.getInstance().executor.execute(new Runnable() {

            @Override
            public void run() {
                updateUserToDb();
                SetAccountInfo mSetAccountInfo = new SetAccountInfo();
                mSetAccountInfo.setType("url");
                mSetAccountInfo.setValue(fileFihishiInfo.getFileId() + "");//头像ID
                NetApi.getInstance().setAccountInfo(mSetAccountInfo, AndroidUtil.getSEQ());
            }
        });

    }

    public void clickPhoto() {
        PictureDetailActivity.startActivity((Activity) mContext, mReceptionView.getUserInfo().getUid());
    }

    /**
     * 加载头像
     */
    public void initPhotoView(int type, long id) {
        // Shows avatar_default_icon until the bitmap for this type and id is loaded.
        NewBitmapManager.loadBitmapForAvatar(mContext, type, id, R.mipmap.avatar_default_icon, mReceptionView.getPhotoView());
    }

    public void doEditAlias() {

    }

    public void updateUserToDb() {

    }

    public void notDisturb() {

    }

    public void onActivityResultModifyAlias(Intent data) {

    }
}
