/*
 * Handles the invoice screen's image attachments and form check. The activity first sets which
 * slot, licence or tax, is being filled. openAlbum and takePhoto check permissions, then start the
 * picker or the camera. The activity sends the results back to onActivityResultGallary or
 * onActivityResultCamera. Both build an intent holding a file Uri and pass it straight to
 * onActivityResultCrop within the same call. That method shows a downsampled preview in the chosen
 * slot, compresses the file with Luban and submits it to NetApi with its MD5. The path is recorded
 * in the CacheUtil singleton. applyData reads the six text fields and shows an error dialog when
 * any is blank.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.UploadFile;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.veldevel.sanlink.app.main.me.myinfo.picturecrop.CropPictureActivity;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;


import java.io.File;

public class InvoiceInfoPresenter extends BasePresenter {

    /**
     * Must be an Activity, since takePhoto and openAlbum cast it to start the camera and the photo
     * chooser.
     */
    private Context mContext;
    private InvoiceInfoView invoiceInfoView;

    /**
     * Request codes passed to the permission helper so permission results can be told apart: 1001
     * for the camera and 9003 for the album.
     */
    public static final int CODE_MYINFO_PERMISSION_REQUEST = 1001;
    public static final int CODE_MYINFO_GET_PHOTO = 9002;
    public static final int CODE_MYINFO_READ_PHOTO = 9003;


    public InvoiceInfoPresenter(Context context, InvoiceInfoView infoView) {
        super(context);
        this.mContext = context;
        invoiceInfoView = infoView;
    }


    /**
     * 拍照
     */
    public void takePhoto() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The camera opens only when the helper returns true; otherwise this method does nothing
        // more.
        boolean isSdWritePermission = PermissionRequestUtil.judgePermissionOver23(mContext, permissions, CODE_MYINFO_PERMISSION_REQUEST);
        if (isSdWritePermission) {
            AndroidUtil.openCamera((Activity) mContext);
        }
    }

    /**
     * 选择相册
     */
    public void openAlbum() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean isSdReadPermission = PermissionRequestUtil.judgePermissionOver23(mContext, permissions, CODE_MYINFO_READ_PHOTO);
        if (isSdReadPermission) {
            PhotoChooseActivity.startActivity((Activity) mContext);
        }
    }

    /**
     * Expects the chosen path in the "filepath" extra; missing data or an empty path returns
     * without any message.
     */
    public void onActivityResultGallary(Intent data) {
        if (data == null) {
            return;
        }
        String filePath = data.getStringExtra("filepath");
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        LogUtils.e(null, "选择图片 filePath==========" + filePath);
        // Points the shared photoFile at a fixed temp file in external storage; the camera branch
        // uses the same path.
        CacheUtil.getInstance().photoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        Intent intent = new Intent(mContext, CropPictureActivity.class);
        intent.setData(Uri.parse("file://" + filePath));
        onActivityResultCrop(intent);
    }

    public void onActivityResultCamera(int resultCode, Intent data) {
        Uri uri = null;
        // Proceeds only when an SD card is present and the camera returned RESULT_OK.
        if (AndroidUtil.hasSdcard() && resultCode == Activity.RESULT_OK) {
            CacheUtil.getInstance().photoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            // photoFile was assigned on the line above, so the Uri is built from that temp file.
            uri = CacheUtil.getInstance().photoFile != null ? Uri.fromFile(CacheUtil.getInstance().photoFile) : null;
            Intent intent = new Intent(mContext, CropPictureActivity.class);
            intent.setData(uri);
            onActivityResultCrop(intent);
        } else {
            // On failure a message is shown only when an intent with a data string came back;
            // otherwise it returns silently.
            if (data != null) {
                if (data.getDataString() != null) {
                    invoiceInfoView.showMsg(mContext.getString(R.string.not_found_storage));
                }
            }
        }
    }

    public void setImageView(String imagPathName) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        //宽高各缩小为原来的1/4
        opt.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(imagPathName, opt);
        // The target is chosen from isLisenceType when the image is decoded, so the slot set
        // before the popup opened decides where it lands.
        ImageView mImageView = isLisenceType() ? invoiceInfoView.getLisenceView() : invoiceInfoView.getTaxView();
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setImageBitmap(bitmap);
    }

    /**
     * The intent must carry a Uri. If getRealFilePath returns null, new File(path) throws
     * NullPointerException after the preview step has run.
     */
    public void onActivityResultCrop(Intent data) {
        LogUtils.e(null, "裁剪完成");
        Uri uri = data.getData();
        String path = null;
        path = AndroidUtil.getRealFilePath(mContext, uri);
        setImageView(path);
        LogUtils.e(null, "裁剪完成 path=" + path);
        final File bitmapFile = new File(path);
        LogUtils.e(null, "原始大小=" + bitmapFile.length());
        // 压缩图片后上传
        Luban.get(mContext)
                .load(bitmapFile)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        try {
                            LogUtils.e(null, "压缩完成 path=" + file.getPath());
                            LogUtils.e(null, "file length=" + file.length());
                            // The MD5 of the compressed file, its path, size, the current uid and
                            // file type 1 make up the upload request.
                            String md5 = AndroidUtil.getByteMD5(file.getPath());
                            UploadFile uploadFile = new UploadFile();
                            uploadFile.setMd5(md5);
                            uploadFile.setFileName(file.getPath());
                            uploadFile.setDst_uid(CommonUtil.getUid(mContext));
                            uploadFile.setFileSize(file.length());
                            uploadFile.setFileType(1);
                            long seq = AndroidUtil.getSEQ();
                            // The compressed path is put into the shared cache before the upload
                            // call.
                            CacheUtil.getInstance().photoPath = file.getPath();
                            int ret = NetApi.getInstance().onUploadFiles(uploadFile, seq);
                            // A return of 0 ends here; any other value is passed to uploadFailed
                            // for a mapped error message.
                            if (ret != 0) {
                                LogUtils.e(null, "ret=" + ret);
                                uploadFailed(ret);
                            }
                        } catch (Exception e) {
                            // Any exception while preparing or submitting closes the progress
                            // dialog and shows a generic error.
                            ThrowableExtension.printStackTrace(e);
                            invoiceInfoView.dismissDialog();
                            invoiceInfoView.showMsg(mContext.getString(R.string.unknown_error));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Compression failure shows the compress error text followed by the
                        // exception message.
                        invoiceInfoView.showMsg(mContext.getString(R.string.compress_error) + "：" + e.getMessage());
                    }
                }).launch();
    }

    /**
     * 上传失败
     *
     * @param resultCode
     */
    public void uploadFailed(int resultCode) {
        // Closes the progress dialog first, then shows the text ErrorMsgManager maps from the
        // code.
        invoiceInfoView.dismissDialog();
        invoiceInfoView.showMsg(ErrorMsgManager.getString(mContext, resultCode));
    }

    /**
     * true selects the licence image view and false the tax view; it starts true and the activity
     * sets it on each image tap.
     */
    private boolean isLisenceType = true;

    public boolean isLisenceType() {
        return isLisenceType;
    }

    public void setLisenceType(boolean lisenceType) {
        isLisenceType = lisenceType;
    }

    /**
     * Reads all six fields; a null EditText counts as an empty value, and every value is trimmed
     * so spaces alone count as empty.
     */
    public void applyData() {
        EditText companyNameEditText = invoiceInfoView.getCompanyNameEditText();
        EditText ccompanyTaxNoEditText = invoiceInfoView.getCcompanyTaxNoEditText();
        EditText companyAddressEditText = invoiceInfoView.getCompanyAddressEditText();
        EditText companyPhoneEditText = invoiceInfoView.getCompanyPhoneEditText();
        EditText companyBankNameEditText = invoiceInfoView.getCompanyBankNameEditText();
        EditText companyBankNoEditText = invoiceInfoView.getCompanyBankNoEditText();
        String name = companyNameEditText != null ? companyNameEditText.getText().toString().trim() : "";
        String taxNo = ccompanyTaxNoEditText != null ? ccompanyTaxNoEditText.getText().toString().trim() : "";
        String address = companyAddressEditText != null ? companyAddressEditText.getText().toString().trim() : "";
        String phone = companyPhoneEditText != null ? companyPhoneEditText.getText().toString().trim() : "";
        String bankName = companyBankNameEditText != null ? companyBankNameEditText.getText().toString().trim() : "";
        String bankNo = companyBankNoEditText != null ? companyBankNoEditText.getText().toString().trim() : "";
        // If any field is empty, an error dialog appears; when all six are filled, nothing further
        // happens in this method.
        if (TextUtils.isEmpty(name) || (TextUtils.isEmpty(taxNo) || TextUtils.isEmpty(address) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(bankName) || TextUtils.isEmpty(bankNo))) {
            showMsgDialog(mContext.getString(R.string.pay_invoice_fill_error));
        }

    }

}
