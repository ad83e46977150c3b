/*
 * Picks photos from the gallery, or takes a new one with the camera, and returns their paths to
 * the caller. Once storage read access is granted, MediaStore images, newest first, fill a
 * three-column grid whose first cell is a camera tile. The finish button returns the adapter's
 * selected paths and a full-image flag. A camera shot instead returns only the new photo's path.
 * The camera file path is kept in saved state across recreation, so the camera result can still be
 * matched to its file.
 */
package com.veldevel.sanlink.app.common.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.util.FileUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.common.picture.browse.PictureBrowseActivity;
import com.veldevel.sanlink.entity.Picture;
import com.veldevel.sanlink.manager.SpacesItemDecoration;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PictureActivity extends BaseActivity implements View.OnClickListener {
    
    public static final String TAG = PictureActivity.class.getSimpleName();
    
    /**
     * The overloads chain down to the four-argument version, with no preselected paths and a limit
     * of 9.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        startActivityForResult(activity, null, requestCode);
    }
    
    public static void startActivityForResult(Activity activity, List<String> pathList, int requestCode) {
        startActivityForResult(activity, pathList, 9, requestCode);
    }
    
    /**
     * Returns without launching if the preselected list already exceeds maxCount, for example 10
     * paths with maxCount 9. The list is cast to ArrayList, so callers must pass an ArrayList.
     * Results come back as the "select_list" and "full_image" extras.
     */
    public static void startActivityForResult(Activity activity, List<String> pathList, int maxCount, int requestCode) {
        if (pathList != null && pathList.size() > maxCount) {
            return;
        }
        Intent intent = new Intent(activity, PictureActivity.class);
        intent.putExtra("max_count", maxCount);
        if (pathList != null) {
            intent.putStringArrayListExtra("select_list", (ArrayList<String>) pathList);
        }
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static final int REQUEST_CAMERA = 10001;
    private static final int REQUEST_CODE_SDCARD = 10005;
    private RecyclerView mRecyclerView;
    private PictureAdapter mPictureAdapter;
    private List<Picture> mList;
    private String mPath;
    private Uri mUri;
    private TextView mFinishView;
    private int mMaxCount;
    private List<Object> mPathList;
    private LinearLayout mFullImageLayout;

    /**
     * Position 0 is the camera placeholder that getBitmapPath puts first. Other positions shift
     * down by one to index mPathList, which holds no placeholder, so tapping position 3 browses
     * mPathList index 2.
     */
    private BaseAdapter.OnItemClickListener<Picture> mItemClickListener = new BaseAdapter.OnItemClickListener<Picture>() {
        @Override
        public void onItemClick(View view, int position, Picture item) {
            if (position == 0) {
                List<String> selectList = mPictureAdapter.getSelectList();
                // The selection counts as full when its size reaches mMaxCount, for example 9 of
                // 9, and then no camera shot is allowed.
                if (selectList != null && selectList.size() >= mMaxCount) {
                    showToast(String.format(Locale.getDefault(), getString(R.string.qh_select_only), mMaxCount));
                } else {
                    openCamera();
                }
            } else {
                PictureBrowseActivity.startActivity(PictureActivity.this, mPathList, position - 1, R.mipmap.icon_chat_default_image);
            }
        }
    };
    
    /**
     * The value passed here is shown as the count of chosen pictures. 0 shows the plain finish
     * label; 4 with mMaxCount 9 shows "4/9" before the label.
     */
    private PictureAdapter.OnSelectListener mSelectListener = new PictureAdapter.OnSelectListener() {
        @Override
        public void onSelect(View view, int position) {
            if (position == 0) {
                mFinishView.setText(R.string.qh_finish);
            } else {
                mFinishView.setText(String.format(Locale.getDefault(), "%d/%d  %s", position, mMaxCount, getString(R.string.qh_finish)));
            }
        }
    };
    
    @Override
    protected void initView() {
        setContentView(R.layout.activity_picture);
        mFinishView = (TextView) findViewById(R.id.picture_finish_tv);
        mRecyclerView = (RecyclerView) findViewById(R.id.picture_recycler);
        mFullImageLayout = (LinearLayout) findViewById(R.id.picture_full_image_layout);
    }
    
    @Override
    protected void initListener() {
        mFinishView.setOnClickListener(this);
        mFullImageLayout.setOnClickListener(this);
    }
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_pictures);
        // Restores the camera file path written in saveData, so a camera result that arrives after
        // the activity is recreated still knows which file was written.
        if (savedInstanceState != null) {
            mPath = savedInstanceState.getString("camera_path");
        }
        mFinishView.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // 9 is the limit when the intent carries none, matching the launch helpers.
        mMaxCount = intent.getIntExtra("max_count", 9);
        ArrayList<String> selectList = intent.getStringArrayListExtra("select_list");
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(ScreenUtil.dip2px(2)));
        // mList is still null at this point; the gallery list is passed through setList once
        // storage access is granted.
        mPictureAdapter = new PictureAdapter(this, mList, selectList, mMaxCount);
        mRecyclerView.setAdapter(mPictureAdapter);
        mPictureAdapter.setOnItemClickListener(mItemClickListener);
        mPictureAdapter.setOnSelectListener(mSelectListener);
        
        // The label starts with the preselected count, in the same format that mSelectListener
        // uses.
        if (selectList != null && selectList.size() > 0) {
            mFinishView.setText(String.format(Locale.getDefault(), "%d/%d  %s", selectList.size(), mMaxCount, getString(R.string.qh_finish)));
        } else {
            mFinishView.setText(R.string.qh_finish);
        }
        
        
        // Below Android M, storage access is granted at install time, so loading runs immediately.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            MPermissions.requestPermissions(this, REQUEST_CODE_SDCARD,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            requestSdcardSuccess();
        }
    }
    
    @Override
    protected void initReceiver() {
    
    }
    
    @Override
    protected void saveData(Bundle outState) {
        outState.putString("camera_path", mPath);
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // MPermissions dispatches the result to the annotated methods through the permission
        // proxy. REQUEST_CAMERA is used both for the camera permission request and for the camera
        // activity result.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @PermissionGrant(REQUEST_CODE_SDCARD)
    public void requestSdcardSuccess() {
        mList = getBitmapPath();
        mPictureAdapter.setList(mList);
    }
    
    @PermissionDenied(REQUEST_CODE_SDCARD)
    public void requestSdcardFailed() {
        showMsg(R.string.qh_no_sd_card_permission);
    }
    
    /**
     * Runs when the CAMERA permission requested by openCamera is granted.
     */
    @PermissionGrant(REQUEST_CAMERA)
    public void requestAudioSuccess() {
        cameraOpen();
    }
    
    @PermissionDenied(REQUEST_CAMERA)
    public void requestAudioFailed() {
        showMsg(R.string.qh_no_camera_permission);
    }
    
    private void openCamera() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            MPermissions.requestPermissions(this, REQUEST_CAMERA,
                    Manifest.permission.CAMERA);
        } else {
            cameraOpen();
        }
    }
    
    private void cameraOpen() {
        // If FileUtil gives no file, the method shows a message, leaves mPath unchanged and does
        // not launch the camera.
        File file = FileUtil.getOutputMediaFile();
        if (file == null) {
            showMsg(R.string.qh_not_empty);
            return;
        }
        // mPath is stored before launching, so onActivityResult and saveData can find the file the
        // camera writes to.
        mPath = file.getPath();
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mUri = FileProvider.getUriForFile(this, "com.veldevel.sanlink.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            mUri = Uri.fromFile(file);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        intent.putExtra(MediaStore.Images.Media.ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The outcome returns to onActivityResult under REQUEST_CAMERA.
        startActivityForResult(intent, REQUEST_CAMERA);
    }
    
    /**
     * Returns the camera placeholder followed by each MediaStore image larger than 10000 bytes,
     * most recently modified first. Each kept path is also appended to mPathList in the same
     * order, so grid position n maps to mPathList index n−1. Returns null when the query yields no
     * cursor.
     */
    private List<Picture> getBitmapPath() {
        List<Picture> list = new ArrayList<>();
        list.add(new Picture("camera", "", 0));
        ContentResolver contentResolver = getContentResolver();
        String[] projection = {MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Images.ImageColumns.DATE_MODIFIED+" desc");
        if (cursor == null) {
            return null;
        }
        int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
        int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        int displayCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
        int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
        while (cursor.moveToNext()) {
            String id = cursor.getString(idCol);
            String data = cursor.getString(dataCol);
            String displayName = cursor.getString(displayCol);
            long size = cursor.getLong(sizeCol);
            // Rows of 10000 bytes or less are skipped in both lists, which keeps them aligned.
            if (size > 10000) {
                Log.i(TAG, "id=" + id + ",data=" + data + ",display_name=" + displayName + ",size=" + size);
                list.add(new Picture(displayName, data, size));
                if(mPathList == null){
                    mPathList = new ArrayList<>();
                }
                mPathList.add(data);
            }
        }
        cursor.close();
        return list;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture is handled; a cancelled shot leaves the picker open.
        if (REQUEST_CAMERA == requestCode && resultCode == RESULT_OK) {
            // The media scan broadcast lets MediaStore index the new photo so it shows up in
            // galleries.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mPath))));
            Intent intent = new Intent();
            List<String> list = new ArrayList<>();
            list.add(mPath);
            intent.putStringArrayListExtra("select_list", (ArrayList<String>) list);
            // A camera result carries only the new path and always sets the full-image flag to
            // false.
            intent.putExtra("full_image", false);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.picture_finish_tv) {
            Log.i(TAG, "完成");
            Intent intent = new Intent();
            // The full-image flag is the selected state of mFullImageLayout, which each tap on it
            // toggles.
            intent.putExtra("full_image", mFullImageLayout.isSelected());
            // The cast requires getSelectList to return an ArrayList.
            intent.putStringArrayListExtra("select_list", (ArrayList<String>) mPictureAdapter.getSelectList());
            setResult(RESULT_OK, intent);
            finish();
        } else if(id == R.id.picture_full_image_layout){
            view.setSelected(!view.isSelected());
        }
    }
}
