/*
 * Lets the user browse storage folders and pick one file, returning its path to the caller. Once
 * storage read access is granted, or directly below Android M, the presenter lists the SD root and
 * hands the sorted entries back through setAdapter. Tapping a folder asks the presenter to list
 * it. Tapping a file checks it and finishes with the path in the "path" extra. Back moves up one
 * folder through the presenter until the root is reached, then closes.
 */
package com.veldevel.sanlink.app.common.file;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldevel.lib.util.FileUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.List;

public class FileSystemActivity extends BaseActivity implements IFileSystemView {
    
    /**
     * Callers read the chosen file from the "path" extra of the RESULT_OK intent delivered to
     * their onActivityResult with this requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FileSystemActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    
    private static final int REQUEST_CODE_SDCARD = 1;
    private static final String TAG = FileSystemActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private FileSystemAdapter mAdapter;
    private FileSystemPresenter mPresenter;
    
    
    private BaseAdapter.OnItemClickListener<File> mItemClickListener = new BaseAdapter.OnItemClickListener<File>() {
        @Override
        public void onItemClick(View view, int position, File item) {
            if (item == null) {
                showMsg(R.string.qh_the_file_is_empty);
                return;
            }
            if (item.isDirectory()) {
                mPresenter.loadFileList(item.getPath());
            } else {
                // Missing or zero-byte files are rejected without finishing, so the user stays on
                // the current listing.
                if (!item.exists() || item.length() == 0) {
                    showMsg(R.string.qh_the_file_is_empty);
                    return;
                }
                // 300 × 1024 × 1024 = 314572800 bytes; a file of exactly that size is still
                // accepted, because only larger ones are refused.
                if (item.length() > 314572800) {//300M
                    showMsg(R.string.qh_the_file_is_too_big);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("path", item.getPath());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
    
    @Override
    protected void initView() {
        setContentView(R.layout.activity_file_system);
        mRecyclerView = (RecyclerView) findViewById(R.id.file_system_recycler);
    }
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_file_explorer);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        // The presenter must exist before the permission request, because the grant callback, or
        // the direct call below M, uses it at once to load the root listing.
        mPresenter = new FileSystemPresenter(this, this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            MPermissions.requestPermissions(this, REQUEST_CODE_SDCARD,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            requestSdcardSuccess();
        }
    }
    
    @Override
    protected void initListener() {
    
    }
    
    @Override
    protected void initReceiver() {
    
    }
    
    @Override
    protected void saveData(Bundle outState) {
    
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // MPermissions dispatches the result to the annotated methods below through the permission
        // proxy for request code 1.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @PermissionGrant(REQUEST_CODE_SDCARD)
    public void requestSdcardSuccess() {
        mPresenter.loadFileList(FileUtil.getSDPath());
    }
    
    @PermissionDenied(REQUEST_CODE_SDCARD)
    public void requestSdcardFailed() {
        showMsg(R.string.qh_no_sd_card_permission);
    }
    
    /**
     * The first listing creates the adapter and attaches the click listener. Later listings reuse
     * that adapter and only swap its list, so the listener stays attached.
     */
    @Override
    public void setAdapter(List<File> list) {
        if (mAdapter == null) {
            mAdapter = new FileSystemAdapter(list);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }
    
    /**
     * next returns false when no folder has been loaded yet or the current folder is the SD root,
     * so back closes the screen. Otherwise it has already loaded the parent folder.
     */
    @Override
    public void onBackPressed() {
        if (!mPresenter.next()) {
            finish();
        }
    }
}
