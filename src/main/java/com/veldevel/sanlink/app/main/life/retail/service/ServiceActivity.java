/*
 * Edits a retail service setup: a list of speech lines, an advertising image or video, a trademark
 * logo, a theme and a length-limited service text. The activity relays input to ServicePresenter
 * and applies view updates. Picker results for code 1 are cropped to 450x120 and come back as code
 * 3 for setTradeMarkImage. Code 2 sends videos straight to setLogoImage and crops images to
 * 1200x980, which return as code 4. Upload and download results arrive as local broadcasts handled
 * by mReceiver. currentPosition and the static lastContent tie list edits to EditServiceActivity.
 */
package com.veldevel.sanlink.app.main.life.retail.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.view.NoScrollListView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.retail.CropImageActivity;
import com.veldevel.sanlink.app.main.life.retail.service.edit.EditServiceActivity;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeItemInfo;
import com.veldevel.sanlink.entity.FileInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends BaseActivity implements View.OnClickListener, IServiceView {

    private TextView saveBtn;
    private EditText service_text;
    private Button addBtn;


    private ScrollView mainScrollView;
    private NoScrollListView mListView;
    private ServiceAdapter mAdapter;
    private ServicePresenter mPresenter;
    private ProgressBar progressBar;
    private ProgressBar progressBar2;
    private ImageView imageView_state;
    private ImageView imageView_state2;
    private ImageView imageView;
    private TextView addItem;
    private ImageView logoIv;
    private ImageView adv_delete;
    /**
     * Index of the speech item being edited, or -1 when a new item is being added. mReceiver uses
     * it to decide between appending and overwriting.
     */
    private int currentPosition = -1;
    private RelativeLayout style_tv;
    private TextView themeTv;
    private TextView progress_tv;
    private ImageView logo_delete;
    private static final int REQUEST_PERMISSION_CAMERA = 1;
    /**
     * Local broadcast action after which mReceiver applies lastContent to the list.
     */
    public final static String UPDATE_SERVICE_CONTENT = "com.sanlink.service.update";
    /**
     * Static so it can be written from outside this instance. mReceiver reads it when
     * UPDATE_SERVICE_CONTENT arrives, so it must hold the edited text before that broadcast is
     * sent.
     */
    public static String lastContent;
    public static int PIC_WIDTH = 560;
    public static int PIC_HEIGHT = 1000;
    /**
     * Message what set by dealResponse and checked in onMessage.
     */
    private int MAIN_HANDLER = 100;
    List<Uri> mSelected;


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ServiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_service);
        mListView = (NoScrollListView) findViewById(R.id.itemListView);
        saveBtn = (TextView) findViewById(R.id.save_btn);
        addBtn = (Button) findViewById(R.id.addBtn);
        progressBar = (ProgressBar) findViewById(R.id.logoProgressBar);
        progressBar2 = (ProgressBar) findViewById(R.id.logoProgressBar2);
        imageView_state = (ImageView) findViewById(R.id.logo_imageView_state);
        imageView_state2 = (ImageView) findViewById(R.id.logo_imageView_state2);
        imageView = (ImageView) findViewById(R.id.imageView10);
        adv_delete = (ImageView) findViewById(R.id.adv_delete);
        addItem = (TextView) findViewById(R.id.add_speech_tv);
        logoIv = (ImageView) findViewById(R.id.logo_iv);
        style_tv = (RelativeLayout) findViewById(R.id.style_bar);
        themeTv = (TextView) findViewById(R.id.style_tv);
        mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
        progress_tv = (TextView) findViewById(R.id.progress_tv);
        logo_delete = (ImageView) findViewById(R.id.logo_delete);
        service_text = (EditText) findViewById(R.id.service_text);
        // Sizes the advertising image to the full screen width at a 4:3 ratio; for example, 1080
        // px wide gives 1080 * 3 / 4 = 810 px high.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = ScreenUtil.getDisplayMetrics().widthPixels;
        params.height = params.width * 3 / 4;
        saveBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        addItem.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        imageView.setOnClickListener(this);
        logoIv.setOnClickListener(this);
        style_tv.setOnClickListener(this);
        logo_delete.setOnClickListener(this);
        adv_delete.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // The service text field is given a LengthLimitTextWatcher with a limit of 40.
        service_text.addTextChangedListener(new LengthLimitTextWatcher(service_text, 40));
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // These actions are numeric codes turned into strings. mReceiver compares them with
        // String.valueOf in the same way, so both sides must change together.
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(39));
        filter.addAction(String.valueOf(40));
        filter.addAction("com.qhcloud.qlink.file.download.response");
        filter.addAction("com.qhcloud.qlink.send.file_response");
        filter.addAction(UPDATE_SERVICE_CONTENT);
        filter.addAction(String.valueOf(26));
        // Registered with the local broadcast manager and unregistered again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.retail_products_service);
        // The presenter has to exist before the three queries, which run on it.
        mPresenter = new ServicePresenter(this, this);
        mPresenter.queryData();
        mPresenter.queryTheme();
        mPresenter.queryTradeMark();
        setCanCancelToast(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
            // Both the add button and the header save button save the service first and then the
            // product logo.
            case R.id.save_btn:
                mPresenter.saveData();
                mPresenter.updateLogo();//产品LOGO库保存
                break;
            case R.id.add_speech_tv:
                // Marks the coming edit as a new item, so the update broadcast appends instead of
                // overwriting.
                currentPosition = -1;
                EditServiceActivity.startActivity(this, "");
                break;
            case R.id.adv_delete:
                mPresenter.deleteAdv();
                break;
            case R.id.imageView10://相册
                // Select type 0 is the advertising image and 1 the logo. requestSdcardSuccess
                // reads it after the grant, so it must be set before the permission request.
                mPresenter.setSelectType(0);
                // From Android 6.0 onward, the choice waits for the camera permission grant, which
                // requestSdcardSuccess handles; on denial nothing happens. Below 6.0, an existing
                // image or video file id opens the edit popup, and otherwise the chooser opens
                // with request code 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MPermissions.requestPermissions(this, REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
                } else {
                    if (!TextUtils.isEmpty(mPresenter.getImage_file_id()) || !TextUtils.isEmpty(mPresenter.getVideo_file_id())) {
                        mPresenter.showEditPopWindow(v);
                    } else {
                        mPresenter.openChooseDialog(this, 1);
                    }
                }
                break;
            case R.id.logo_delete://商标LOGO删除
                WelcomeItemInfo tradeMarkItemInfo = mPresenter.getTradeMarkItemInfo();
                if (tradeMarkItemInfo != null) {
                    // Clears the cached trademark URL and shows loading before the presenter is
                    // asked to delete the logo.
                    tradeMarkItemInfo.setUrl("");
                }
                showLoading();
                imageView_state2.setVisibility(View.GONE);
                mPresenter.deleteLogo();
                break;
            case R.id.logo_iv://产品LOGO
                mPresenter.setSelectType(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MPermissions.requestPermissions(this, REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
                } else {
                    // A positive logo id counts as an existing logo, so the edit popup opens
                    // instead of the chooser.
                    if (mPresenter.getLogo_id() > 0) {
                        mPresenter.showEditPopWindow(v);
                    } else {
                        mPresenter.openChooseDialog(this, 1);
                    }
                }
                break;
            case R.id.style_bar:
                mPresenter.showPopWindow(v);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions routes the result to requestSdcardSuccess when code 1 is granted.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_PERMISSION_CAMERA)
    public void requestSdcardSuccess() {
        if ((!TextUtils.isEmpty(mPresenter.getImage_file_id()) || !TextUtils.isEmpty(mPresenter.getVideo_file_id()))
                && mPresenter.getSelectType() == 0) {
            mPresenter.showEditPopWindow(getAdvImage());
        } else if (mPresenter.getSelectType() == 1 && mPresenter.getLogo_id() > 0) {
            mPresenter.showEditPopWindow(getAdvImage());
        } else {
            mPresenter.openChooseDialog(this, 1);
        }
    }

    @Override
    public void showLoading() {
        super.showDialog();
    }

    @Override
    public void hideLoading() {
        super.dismissDialog();
    }

    @Override
    public void setAdapter(List<SpeechItem> data) {
        // The adapter and its two listeners are created only on the first call; later calls just
        // replace the data.
        if (mAdapter == null) {
            mAdapter = new ServiceAdapter(this);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Remembers the position so the update broadcast overwrites this item.
                    currentPosition = position;
                    String content = mAdapter.getItem(position).getSpeech();
                    EditServiceActivity.startActivity(ServiceActivity.this, content);
                }
            });
            //长按删除
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so the item click does not also open
                    // the editor.
                    mPresenter.deleteItem(position);
                    return true;
                }
            });
        }
        mAdapter.setData(data);
        // The add entry hides once there are 5 or more items, so 4 items show it and 5 hide it.
        // Null data shows it.
        addItem.setVisibility(data != null && data.size() >= 5 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void dealResponse(FileInfo fileInfo, int resultCode) {
        // Packs the result code and file info into a handler message. onMessage unpacks the same
        // fields and passes them to DealResponse.
        Message message = handler.obtainMessage();
        message.arg1 = resultCode;
        message.obj = fileInfo;
        message.what = MAIN_HANDLER;
        handler.sendMessage(message);
    }

    @Override
    public void setUploading(boolean state) {
        progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
        progress_tv.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUploading2(boolean state) {
        progressBar2.setVisibility(state ? View.VISIBLE : View.GONE);
        imageView_state2.setVisibility(View.GONE);
    }

    @Override
    public void setState(boolean state) {
        // Ends the advertising upload indicator, then shows a checked or unchecked icon for the
        // outcome.
        setUploading(false);
        imageView_state.setImageResource(state ? R.mipmap.checked_72px : R.mipmap.uncheck_72px);
        imageView_state.setVisibility(View.VISIBLE);
    }

    @Override
    public void setState2(boolean state) {
        // Does the same for the logo upload, using the second progress bar and state icon.
        setUploading2(false);
        imageView_state2.setImageResource(state ? R.mipmap.checked_72px : R.mipmap.uncheck_72px);
        imageView_state2.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAdvDelete(boolean show) {

    }

    @Override
    public void showDelete(boolean show) {
        // Hides both state icons. Only show true changes the logo delete icon; false leaves it as
        // it is.
        imageView_state.setVisibility(View.GONE);
        imageView_state2.setVisibility(View.GONE);
        if (show)
            logo_delete.setImageResource(R.mipmap.uncheck_72px);
    }

    @Override
    public ImageView getAdvImage() {
        return imageView;
    }

    @Override
    public ImageView getTradeMarkImage() {
        return logoIv;
    }

    @Override
    public ServiceAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setTheme(String theme) {
        themeTv.setText(theme);
    }

    @Override
    public void setServiceText(String text) {
        service_text.setText(text);
        service_text.setSelection(service_text.getText().toString().length());
    }

    @Override
    public String getServiceText() {
        return service_text.getText().toString().trim();
    }


    @Override
    public void updateProgress(int percent) {
        // Shows a value such as 42 as "42%".
        progress_tv.setText(String.format("%d%s", percent, "%"));
        progress_tv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (data != null) {
                    List<String> paths = new ArrayList<>();
                    List<MediaEntity> entities = Phoenix.result(data);
                    for (MediaEntity entity : entities) {
                        paths.add(entity.getLocalPath());
                    }
                    // Only the first picked file is cropped, and the crop returns with request
                    // code 3.
                    if (paths.size() > 0) {
                        String path = paths.get(0);
                        path.substring(path.lastIndexOf("/"));
                        CropImageActivity.startActivity(this, path, 450, 120, 3);
                    }
                }
                break;
            case 2:
                if (data != null) {
                    List<String> paths = new ArrayList<>();
                    List<MediaEntity> entities = Phoenix.result(data);
                    for (MediaEntity entity : entities) {
                        String path = entity.getLocalPath();
                        // 50 MB limit per media file
                        if (entity.getSize() < 52428800L) {
                            paths.add(path);
                        } else {
                            showMsg(R.string.retail_media_limit_tip);
                            // The loop stops at the first oversized file but keeps the earlier
                            // ones, so files of 10 MB, 60 MB and 5 MB keep only the first.
                            break;
                        }
                    }
                    if (paths.size() > 0) {
                        String path = paths.get(0);
                        // Videos go straight to setLogoImage without cropping; images are cropped
                        // to 1200x980 and return with request code 4.
                        if (mPresenter.isVideo(path)) {
                            mPresenter.setLogoImage(paths);
                        } else {
                            CropImageActivity.startActivity(this, path, 1200, 980, 4);
                        }
                    }
                }
                break;
            case 3://logo
                List<String> paths = new ArrayList<>();
                // The crop screen's result URI path is wrapped in a one-element list for the
                // presenter.
                Uri logoUri = data.getData();
                paths.add(logoUri.getPath());
                mPresenter.setTradeMarkImage(paths);
                break;
            case 4://logo
                List<String> advPaths = new ArrayList<>();
                // The cropped advertising image goes to setLogoImage, the same call used for
                // videos in case 2.
                Uri uri = data.getData();
                advPaths.add(uri.getPath());
                mPresenter.setLogoImage(advPaths);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // MAIN_HANDLER messages carry upload results from dealResponse; what 12 scrolls the page
        // back to the top.
        if (msg.what == MAIN_HANDLER) {
            FileInfo fileInfo = (FileInfo) msg.obj;
            int resultCode = msg.arg1;
            mPresenter.DealResponse(fileInfo, resultCode);
        } else if (msg.what == 12) {
            mainScrollView.scrollTo(0, 0);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.close();
        }
        // Deletes each top-level entry in the cache directory. File.delete returns false for
        // non-empty directories, which stay in place.
        File files[] = new File(getCacheDir(), "").listFiles();
        Log.d("MainActivity", "fileList：" + (files == null ? "files = null" : files.length));
        if (files != null && files.length != 0) {
            for (File file : files) {
                Log.d("MainActivity", "deleteFile：" + file.getAbsolutePath());
                file.delete();
            }
        }
        // Matches the registration in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response is read for every action but used only by the numeric ones; the
            // download and send-progress actions read their own extras.
            JniResponse mResponse = intent.getParcelableExtra("response");
            if (String.valueOf(39).equals(action)) {
                mPresenter.uploadFileResponse(mResponse.getResult(), mResponse.getObj(), mResponse.getSeq());
            } else if (String.valueOf(40).equals(action)) {
                mPresenter.uploadFileFinishResponse(mResponse.getResult(), mResponse.getObj(), mResponse.getSeq());
            } else if ("com.qhcloud.qlink.file.download.response".equals(action)) {
                mPresenter.downloadResponse(intent);
            } else if ("com.qhcloud.qlink.send.file_response".equals(action)) {
                String path = intent.getStringExtra("path");
                // Send-progress broadcasts carry the file path and a progress value, which
                // defaults to 0 when absent.
                int progress = intent.getIntExtra("progress", 0);
                mPresenter.updateState(path, progress);
            } else if (UPDATE_SERVICE_CONTENT.equals(action)) {
                // Skipped until setAdapter has created the adapter.
                if (mAdapter != null) {
                    List<SpeechItem> data = mAdapter.getData();
                    // -1 appends a new item with lastContent; otherwise the item at
                    // currentPosition is overwritten. setAdapter then rechecks the add entry, so a
                    // fifth item hides it.
                    if (currentPosition == -1) {
                        SpeechItem item = new SpeechItem();
                        item.setSpeech(lastContent);
                        data.add(item);
                    } else {
                        data.get(currentPosition).setSpeech(lastContent);
                    }
                    setAdapter(data);
                }
            } else if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(mResponse);
            }

        }
    };

}
