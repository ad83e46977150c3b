/*
 * Drives the personal-info screen: it fills the title, avatar, nickname, account and masked phone
 * from the user info passed in the launching intent, builds the account QR code on a background
 * thread, and launches the editing screens. Changing the avatar is a chain of calls: the bottom
 * dialog leads to the camera or album, then to cropping, Luban compression, an upload request via
 * NetApi, an HTTP PUT on a background executor, a finish notice, and finally a response carrying
 * the new file id. The CacheUtil singleton's photoFile and photoPath carry file locations between
 * these steps. Permission-gated actions run either at once or later in onPermissionReqResult,
 * keyed by request code.
 */
package com.veldevel.sanlink.app.main.me.myinfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SetAccountInfo;
import com.veldevel.net.UploadFile;
import com.veldevel.net.UploadFileFihishiInfo;
import com.veldevel.net.UploadFileFinish;
import com.veldevel.net.UploadFileResultInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.account.bind.BindPhoneActivity;
import com.veldevel.sanlink.app.common.account.bind.ValidateActivity;
import com.veldevel.sanlink.app.common.picture.detail.PictureDetailActivity;
import com.veldevel.sanlink.app.main.me.myinfo.changealias.ChangeAliasActivity;
import com.veldevel.sanlink.app.main.me.myinfo.changepwd.ChangePwdActivity;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.veldevel.sanlink.app.main.me.myinfo.closeaccount.CloseAccountActivity;
import com.veldevel.sanlink.app.main.me.myinfo.picturecrop.CropPictureActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.HttpUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.view.RemindDialog;


import java.io.File;

public class MyInfoPresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener {


    /**
     * The three request codes tell apart the permission checks routed back through
     * onPermissionReqResult: 9002 loads the avatar at startup, 1001 opens the camera, 9003 opens
     * the album.
     */
    public static final int CODE_MYINFO_GET_PHOTO = 9002;
    public static final int CODE_MYINFO_PERMISSION_REQUEST = 1001;
    public static final int CODE_MYINFO_READ_PHOTO = 9003;

    /**
     * Created lazily on first use and then reused, so its layout and click wiring are set up only
     * once.
     */
    private Dialog mEditPhotoDialog;
    /**
     * Built in lookErWeiMa; initErWeiMa shows it when asked to, so it must exist before such a
     * call.
     */
    private Dialog mErWeiMaDialog;
    private IMyInfoView mInfoView;
    /**
     * Field initializers run after super(context) returns, so this sees the mContext left by the
     * base constructor.
     */
    private FriendDBManager mFriendDbManager = FriendDBManager.getInstance(mContext);
    private RemindDialog mTipDialog;

    /**
     * 屏幕宽度
     */
    private int mScreenWidth;

    public MyInfoPresenter(Context context, IMyInfoView infoView) {
        super(context);
        mInfoView = infoView;
        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
    }

    /**
     * readIntent must run first because every later step reads the user info it stores in the
     * view.
     */
    public void doInit(Intent intent) {
        readIntent(intent);
        // Starts QR generation in the background without showing anything, so the bitmap is
        // usually ready before the user asks for it.
        initErWeiMa(null, false);
        initTitleView();
        //赋予权限
        if (PermissionRequestUtil.judgePermissionOver23(mContext,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, CODE_MYINFO_GET_PHOTO)) {
            // Runs only if the storage permissions are already held; otherwise the avatar loads
            // from onPermissionReqResult under CODE_MYINFO_GET_PHOTO, or a denial message is
            // shown.
            initPhotoView(mInfoView.getUserInfo().getUid(), mInfoView.getUserInfo().getAvatarId(), true);
        }
        initAlias(mInfoView.getUserInfo().getNickname());
        initId(mInfoView.getUserInfo().getAccount());
        initPhone(mInfoView.getUserInfo());

    }

    /**
     * A null user, a missing phone text view or an empty number leaves the field untouched.
     */
    private void initPhone(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        String phone = userInfo.getTel();
        TextView phoneText = mInfoView.getPhoneText();
        if (phoneText != null && !TextUtils.isEmpty(phone)) {
            // Keeps the last four digits and hides the three before them; for example
            // "13812345678" has length 11, so end is 7 and the text becomes "1381" + "***" +
            // "5678".
            int end = phone.length() - 4;
            // 只遮盖末四位之前的三位数字
            phoneText.setText(phone.substring(0, end - 3) + "***" + phone.substring(end));
        }
    }

    /**
     * Only replaces the view's user info when a "userinfo" parcelable is present; the intent
     * itself is assumed non-null.
     */
    private void readIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            Parcelable p = bundle.getParcelable("userinfo");
            if (null != p) {
                mInfoView.setUserInfo((UserInfo) p);
            }
        }
    }

    /**
     * Generates the QR bitmap on an io thread and acts on the result on the main thread; when
     * isNowShow is set, it puts the bitmap into image and shows the QR dialog.
     */
    private void initErWeiMa(final ImageView image, final boolean isNowShow) {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        LogUtils.e(null, "mInfoView.getUserInfo()=" + mInfoView.getUserInfo());

                        // Locks on the presenter so that the startup call and a call from
                        // lookErWeiMa cannot both generate a bitmap; whichever runs second sees a
                        // non-null bitmap and skips.
                        synchronized (MyInfoPresenter.this) {
                            if (mInfoView.getErWeiMa() == null && mInfoView.getUserInfo() != null &&
                                    !TextUtils.isEmpty(mInfoView.getUserInfo().getAccount())) {
                                mInfoView.setErWeiMa(BitmapUtil.generateQRCode((Activity) mContext, mInfoView.getUserInfo().getAccount()));
                                LogUtils.e(null, "erweima=" + mInfoView.getErWeiMa());

                            }
                            // The emitted value only triggers the subscriber; the real result is
                            // the bitmap stored on the view.
                            return 0;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Shows the dialog even when no bitmap could be made, for example when the
                        // account is empty, in which case the image is set to null.
                        if (isNowShow) {
                            if (image != null) {
                                image.setImageBitmap(mInfoView.getErWeiMa());
                            }
                            mErWeiMaDialog.show();
                        }
                    }
                }));

    }

    /**
     * 初始化标题栏
     */
    private void initTitleView() {
        mInfoView.getTitleView().setText(mContext.getString(R.string.my_info));
        mInfoView.getTitleView().setVisibility(View.VISIBLE);
    }

    /**
     * 初始化我的头像
     *
     * @param userId
     * @param avatarId
     */
    public void initPhotoView(int userId, long avatarId, boolean isForce) {
        //如果没有外存储卡，则不予显示照片
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            LogUtils.e(null, "设备外存储未挂载");
            return;
        }
        // The last avatar id shown is stored in shared preferences with -999 as the default when
        // nothing has been saved yet.
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        long saveAvatarId = SharedPreferencesUtil.getInstance().getValue("last_avatar_id", -999L);
        mInfoView.getPhotoView().setTag(R.id.image_cache_key, MyInfoActivity.class.getName());
        // The final argument is true only when the requested id differs from the saved one. After
        // a new upload it is therefore true once, and false on later loads of the same id.
        NewBitmapManager.loadBitmapForAvatar(mContext.getApplicationContext(), userId, avatarId, R.mipmap.avatar_default_icon, mInfoView.getPhotoView(), saveAvatarId != avatarId);
        // Saving the id afterwards means the next call with the same id passes false to the
        // loader. When storage is not mounted, the early return skips both the load and the save.
        if (saveAvatarId != avatarId) {
            SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
            SharedPreferencesUtil.getInstance().putValue("last_avatar_id", avatarId);
            SharedPreferencesUtil.getInstance().commit();
        }
    }

    /**
     * 初始化别名栏
     *
     * @param userAlias
     */
    private void initAlias(String userAlias) {
        mInfoView.getAliasText().setText(userAlias);
    }

    /**
     * 初始化ID栏
     *
     * @param userId
     */
    private void initId(String userId) {
        mInfoView.getIdText().setText(userId);
    }

    /**
     * 点击头像触发对话框
     */
    public void doEditPhoto() {
        // Sized to full screen width and anchored at the bottom. All three buttons share the
        // view's click listener, which is expected to route to takePhoto, openAlbum or
        // cancelEditPhoto.
        if (mEditPhotoDialog == null) {
            mEditPhotoDialog = new Dialog(mContext, R.style.alertView);
            mEditPhotoDialog.setContentView(R.layout.dialog_editphoto);
            mEditPhotoDialog.setCancelable(true);
            mEditPhotoDialog.setCanceledOnTouchOutside(true);

            Window window = mEditPhotoDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = mScreenWidth;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim);
            window.setAttributes(lp);
            View view = mEditPhotoDialog.findViewById(R.id.edit_photo_dialog);
            TextView photoTakeView = (TextView) view.findViewById(R.id.take_photo);
            TextView openAlbum = (TextView) view.findViewById(R.id.open_album);
            TextView doCancel = (TextView) view.findViewById(R.id.cancel);
            photoTakeView.setOnClickListener(mInfoView.getClickListener());
            openAlbum.setOnClickListener(mInfoView.getClickListener());
            doCancel.setOnClickListener(mInfoView.getClickListener());
        }
        mEditPhotoDialog.show();
    }


    /**
     * 点击修改密码
     */
    public void doEditPwd() {
        // Passes the user under the same "userinfo" key that readIntent reads.
        Intent intent = new Intent(mContext, ChangePwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userinfo", mInfoView.getUserInfo());
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 拍照赋值
     */
    public void takePhoto() {
        // If the permissions still need granting, the camera opens later from
        // onPermissionReqResult with code 1001. The dialog is dismissed in either case.
        if (PermissionRequestUtil.judgePermissionOver23(mContext,
                new String[]{"android.permission.CAMERA",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, CODE_MYINFO_PERMISSION_REQUEST)) {
            AndroidUtil.openCamera((Activity) mContext);
        }
        cancelEditPhoto();
    }


    /**
     * Same pattern as takePhoto: with permission the album opens now, otherwise it opens after a
     * grant under code 9003. The edit dialog is closed either way.
     */
    public void openAlbum() {
        if (PermissionRequestUtil.judgePermissionOver23(mContext,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, CODE_MYINFO_READ_PHOTO)) {
            PhotoChooseActivity.startActivity((Activity) mContext);//打开相册
        }
        cancelEditPhoto();
    }

    /**
     * 取消编辑头像Dialog
     */
    public void cancelEditPhoto() {
        if (mEditPhotoDialog != null)
            mEditPhotoDialog.dismiss();
    }

    /**
     * 点击查看二维码
     */
    public void lookErWeiMa() {
        // Only the first call builds the dialog. If the bitmap is not ready yet, display is handed
        // to initErWeiMa and this returns early, so the dialog appears once generation finishes;
        // later calls simply show the existing dialog.
        if (mErWeiMaDialog == null) {
            mErWeiMaDialog = new Dialog(mContext, R.style.alertView);
            mErWeiMaDialog.setContentView(R.layout.activity_lookerweima);
            View dialogView = mErWeiMaDialog.findViewById(R.id.erweima_layout);
            mErWeiMaDialog.setCanceledOnTouchOutside(true);
            mErWeiMaDialog.setCancelable(true);
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErWeiMaDialog.dismiss();
                }
            });
            ImageView image = (ImageView) mErWeiMaDialog.findViewById(R.id.erweima_image);
            if (mInfoView.getErWeiMa() == null) {
                LogUtils.e(null, "erweima null");
                // 二维码生成后再显示对话框
                initErWeiMa(image, true);
                return;
            } else {
                image.setImageBitmap(mInfoView.getErWeiMa());
            }

        }
        mErWeiMaDialog.show();

    }

    /**
     * 点击修改别名
     */
    public void doEditAlias() {
        Intent intent = new Intent(mContext, ChangeAliasActivity.class);
        // Sends the current nickname as "useralias"; the result comes back under request code 101,
        // and onActivityResultModifyAlias reads the new value from the "userAlias" extra.
        intent.putExtra("useralias", mInfoView.getUserInfo().getNickname());
        ((Activity) mContext).startActivityForResult(intent, 101);
    }


    /**
     * 更新数据库
     */
    public void updateUserToDb() {
        // Called on the main thread after an alias change and on the executor after an avatar
        // change, so it writes whatever user info the view holds at that moment.
        LogUtils.e(null, "newUser=" + mInfoView.getUserInfo().toString());
        mFriendDbManager.update(mInfoView.getUserInfo());
    }

    /**
     * 修改别名返回
     *
     * @param data 新的名称
     */
    public void onActivityResultModifyAlias(Intent data) {
        // Updates the label, the in-memory user and the database in that order. data is assumed
        // non-null.
        String newAlias = data.getStringExtra("userAlias");
        mInfoView.getAliasText().setText(newAlias);
        mInfoView.getUserInfo().setNickname(newAlias);
        updateUserToDb();
    }

    /**
     * 相册返回
     *
     * @param data
     */
    public void onActivityResultGallary(Intent data) {
        // A missing intent or empty path ends the flow silently. Otherwise the picked path is
        // turned into a file URI and sent to cropping under request code 306, the same code the
        // camera path uses.
        if (data != null) {
            String filePath = data.getStringExtra("filepath");
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            LogUtils.e(null, "选择图片 filePath==========" + filePath);
            // Points the shared photoFile at temp_photo.jpg in external storage before cropping
            // starts.
            CacheUtil.getInstance().photoFile = new File(Environment
                    .getExternalStorageDirectory(), "temp_photo.jpg");
            Intent intent = new Intent(mContext, CropPictureActivity.class);
            intent.setData(Uri.parse("file://" + filePath));
            ((Activity) mContext).startActivityForResult(intent, 306);
        }
    }

    /**
     * 相机返回
     *
     * @param resultCode
     * @param data
     */
    public void onActivityResultCamera(int resultCode, Intent data) {
        // Cropping starts only with an SD card present and a RESULT_OK. photoFile is assigned just
        // above, so the null check always passes and the URI is that of temp_photo.jpg.
        if (AndroidUtil.hasSdcard() && resultCode == Activity.RESULT_OK) {
            CacheUtil.getInstance().photoFile = new File(Environment
                    .getExternalStorageDirectory(), "temp_photo.jpg");
            Uri uri = null;
            if (CacheUtil.getInstance().photoFile != null) {
                uri = Uri.fromFile(CacheUtil.getInstance().photoFile);
            }
            Intent intent = new Intent(mContext, CropPictureActivity.class);
            intent.setData(uri);
            // Asks the crop screen for a 640 by 640 output.
            intent.putExtra("width", 640);
            intent.putExtra("height", 640);
            ((Activity) mContext).startActivityForResult(intent, 306);
        } else {
            if (data != null) {
                if (data.getDataString() != null) {
                    mInfoView.show(mContext.getString(R.string.not_found_storage));
                }
            }
        }
    }

    /**
     * 裁剪完成
     *
     * @param data
     */
    public void onActivityResultCrop(Intent data) {
        // The progress dialog opened here is closed on every error path in this chain and at the
        // end of doUpload.
        mInfoView.showDialog();
        LogUtils.e(null, "裁剪完成");
        Uri uri = data.getData();
        String path = AndroidUtil.getRealFilePath(mContext, uri);
        LogUtils.e(null, "裁剪完成 path=" + path);
        File file = new File(path);
        LogUtils.e(null, "原始大小=" + file.length());
        // Luban compresses the cropped file asynchronously. Success hands the compressed file to
        // the upload request, and failure shows the compression error with its message.
        Luban.get(mContext).load(file).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final File file) {
                try {
                    LogUtils.e(null, "压缩完成 path=" + file.getPath());
                    LogUtils.e(null, "file length=" + file.length());
                    // The MD5, path, own uid as destination, size and file type 1 together
                    // describe the file in the upload request.
                    String md5 = AndroidUtil.getByteMD5(file.getPath());
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.setMd5(md5);
                    uploadFile.setFileName(file.getPath());
                    uploadFile.setDst_uid(CommonUtil.getUid(mContext));
                    uploadFile.setFileSize(file.length());
                    uploadFile.setFileType(1);
                    long seq = AndroidUtil.getSEQ();
                    // Stores the compressed path so doUpload, which runs after the server replies,
                    // knows which file to PUT.
                    CacheUtil.getInstance().photoPath = file.getPath();
                    int ret = NetApi.getInstance().onUploadFiles(uploadFile, seq);
                    // Zero means the request was accepted and the reply arrives later through
                    // uploadFile; any other code is shown at once through uploadFailed.
                    if (ret != 0) {
                        LogUtils.e(null, "ret=" + ret);
                        uploadFailed(ret);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    mInfoView.dismissDialog();
                    mInfoView.show(mContext.getString(R.string.unknown_error));
                }

            }

            @Override
            public void onError(final Throwable e) {
                mInfoView.dismissDialog();
                mInfoView.show(mContext.getString(R.string.compress_error) + "：" + e.getMessage());
            }
        }).launch();

    }

    /**
     * 上传失败
     *
     * @param error_code
     */
    public void uploadFailed(int error_code) {
        // Translates the numeric code into a message via ErrorMsgManager after closing the
        // progress dialog.
        mInfoView.dismissDialog();
        mInfoView.show(ErrorMsgManager.getString(mContext, error_code));
    }

    /**
     * 上传返回响应
     *
     * @param response
     */
    public void uploadFile(JniResponse response) {
        // A non-zero result ends the chain here and shows the mapped error.
        if (response.getResult() != 0) {
            mInfoView.dismissDialog();
            mInfoView.show(ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }

        // Only an UploadFileResultInfo carries the upload URL; any other payload just closes the
        // progress dialog.
        if (response.getObj() != null && response.getObj() instanceof UploadFileResultInfo) {
            final UploadFileResultInfo resultInfo = (UploadFileResultInfo) response.getObj();
            LogUtils.e(null, "UploadFileResultInfo=" + resultInfo.toString());
            // The HTTP PUT blocks, so it runs on the shared executor rather than the calling
            // thread.
            CacheUtil.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    doUpload(resultInfo);
                }
            });

        } else {
            mInfoView.dismissDialog();
        }
    }

    /**
     * Runs on the executor: it PUTs the file at photoPath to the given URL, then reports
     * completion. UI updates go through the view's handler because this is not the main thread.
     */
    private void doUpload(UploadFileResultInfo resultInfo) {
        boolean result;
        final String path = CacheUtil.getInstance().photoPath;
        if (HttpUtil.uploadFileByHttpPut(resultInfo.getUploadUrl(), path)) {
            result = true;
        } else {
            result = false;
        }
        if (!result) {
            mInfoView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mInfoView.dismissDialog();
                    mInfoView.show(mContext.getString(R.string.net_upload_error));
                }
            });
            return;
        }

        File file = new File(path);
        UploadFileFinish uploadFileFinish = new UploadFileFinish();
        uploadFileFinish.setFileType(resultInfo.getFileType());
        uploadFileFinish.setMd5(resultInfo.getFileMd5());
        // The finish notice echoes the request id and MD5 from the server's reply with the cancel
        // flag cleared.
        uploadFileFinish.setCancelFlag(0);
        uploadFileFinish.setReq_id(resultInfo.getReq_id());
        // Overrides the file type copied from resultInfo two lines above, so the notice always
        // carries 1.
        uploadFileFinish.setFileType(1);
        long seq = AndroidUtil.getSEQ();
        // A zero return shows the success message. The new avatar is applied only when the finish
        // response reaches solveUploadResult.
        final int ret = NetApi.getInstance().onUploadFileFinish(uploadFileFinish, seq);
        mInfoView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mInfoView.dismissDialog();
                mInfoView.show(ret != 0 ? ErrorMsgManager.getString(mContext, ret) : mContext.getString(R.string.set_account_info_success));
            }
        });
    }

    /**
     * 获取图片上传结果
     */
    public void solveUploadResult(JniResponse response) {
        // Same result check as uploadFile: a non-zero result shows its mapped message and stops.
        if (response.getResult() != 0) {
            mInfoView.dismissDialog();
            mInfoView.show(ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }
        if (response.getObj() != null && response.getObj() instanceof UploadFileFihishiInfo) {
            final UploadFileFihishiInfo fileFihishiInfo = (UploadFileFihishiInfo) response.getObj();
            LogUtils.e(null, "UploadFileFihishiInfo=" + fileFihishiInfo.toString());
            // The new file id differs from the saved last_avatar_id, so initPhotoView loads the
            // image and then records this id.
            initPhotoView(mInfoView.getUserInfo().getUid(), fileFihishiInfo.getFileId(), true);
            // The id is set on the user before the executor task is queued, so updateUserToDb
            // writes the new avatar id.
            mInfoView.getUserInfo().setAvatarId(fileFihishiInfo.getFileId());
            CacheUtil.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    updateUserToDb();
                    SetAccountInfo accountInfo = new SetAccountInfo();
                    accountInfo.setType("url");
                    // Sends the account update with type "url" and the file id as a decimal
                    // string, for example 12345 becomes "12345".
                    accountInfo.setValue(fileFihishiInfo.getFileId() + "");
                    NetApi.getInstance().setAccountInfo(accountInfo, AndroidUtil.getSEQ());
                }
            });


        } else {
            mInfoView.dismissDialog();
        }
    }

    /**
     * 点击查看大图
     */
    public void clickPhoto() {
        // Opens the full-size picture screen for the current user's uid.
        PictureDetailActivity.startActivity((Activity) mContext, mInfoView.getUserInfo().getUid());
    }

    /**
     * 获取6.0权限请求结果
     *
     * @param requestCode
     * @param grantResults
     */
    public void solvePermissionRequest(int requestCode, int[] grantResults) {
        // PermissionRequestUtil turns the raw grant results into a single grant flag and calls
        // back onPermissionReqResult on this presenter.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    /**
     * Each code repeats the action its check was guarding, and shows permission_is_deny on
     * refusal; codes not listed are ignored.
     */
    @Override
    public void onPermissionReqResult(int requestCode, boolean isGrant) {
        if (requestCode == CODE_MYINFO_GET_PHOTO) {
            if (isGrant) {
                initPhotoView(mInfoView.getUserInfo().getUid(), mInfoView.getUserInfo().getAvatarId(), true);
            } else {
                mInfoView.show(mContext.getString(R.string.permission_is_deny));
            }
        } else if (requestCode == CODE_MYINFO_PERMISSION_REQUEST) {
            if (isGrant) {
                AndroidUtil.openCamera((Activity) mContext);
            } else {
                mInfoView.show(mContext.getString(R.string.permission_is_deny));
            }
        } else if (requestCode == CODE_MYINFO_READ_PHOTO) {
            if (isGrant) {
                PhotoChooseActivity.startActivity((Activity) mContext);//打开相册
            } else {
                mInfoView.show(mContext.getString(R.string.permission_is_deny));
            }
        }
    }

    /**
     * 点击账号注销
     */
    public void showTipDialog() {
        // Built once and reused. Confirming opens the account-closing screen and then dismisses
        // the dialog.
        if (mTipDialog == null) {
            mTipDialog = new RemindDialog(mContext);
            mTipDialog.setDialogTitle("");
            mTipDialog.setDialogMessage(mContext.getString(R.string.account_close_tip));
            mTipDialog.setRightBtnText(mContext.getString(R.string.OK));
            mTipDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCloseAccount();
                    mTipDialog.dismiss();
                }
            });
        }
        mTipDialog.show();
    }

    /**
     * Opens the account-closing screen directly, without asking first.
     */
    public void clickCloseAccount() {
        CloseAccountActivity.startActivity(mContext);
    }

    /**
     * 点击手机
     */
    public void checkPhone() {
        // Does nothing without a user.
        UserInfo userInfo = mInfoView.getUserInfo();
        if (userInfo == null) {
            return;
        }
        String phone = userInfo.getTel();
        // A known number goes to validation with that number; an empty one leads to binding a
        // phone instead.
        if (!TextUtils.isEmpty(phone)) {
            ValidateActivity.startActivity(mContext, phone);
        } else {
            BindPhoneActivity.startActivity(mContext);
        }
    }
}
