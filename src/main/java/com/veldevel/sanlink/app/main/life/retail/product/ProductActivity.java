/*
 * Edits a retail product through name, description and price fields, a logo image, a grid of media
 * cells and a grid of keyword cells; each grid ends in an add tile while it is short.
 * ProductPresenter does the uploading, binding and popup menus, and this screen feeds it input and
 * shows its results. Pickers and crop screens return through onActivityResult, which turns picked
 * paths into WelcomeItemInfo cells, and keyword edits come back from KeywordActivity under code
 * 10031. Upload and file broadcasts arrive on a local receiver and go to the presenter, while
 * dealResponse and bindProduct post to the handler so their work runs in onMessage. The static
 * productItem must be set before launch to edit an existing product; onDestroy clears it.
 */
package com.veldevel.sanlink.app.main.life.retail.product;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.veldevel.lib.view.NoScrollGridView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.retail.CropImageActivity;
import com.veldevel.sanlink.app.main.life.retail.ProductItem;
import com.veldevel.sanlink.app.main.life.retail.product.keyword.KeywordActivity;
import com.veldevel.sanlink.app.main.life.retail.service.ServiceActivity;
import com.veldevel.sanlink.app.main.life.welcome.FileAdapter;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeItemInfo;
import com.veldevel.sanlink.entity.FileInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;
import com.veldevel.sanlink.view.RemindDialog;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Serves as the IProductView for ProductPresenter and as the click, item-click and long-click
 * listener for its own views; the media grid and the keyword grid share onItemClick.
 */
public class ProductActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView
        .OnItemLongClickListener, IProductView {

    /**
     * Must stay 1, because the permission proxy passes only request code 1 to the grant and denied
     * methods below.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1;

    private ProductPresenter mPresenter;

    private EditText productNameEt;
    private EditTextWithScrollView productDescribEt;
    private EditText product_price_et;

    private ProgressBar progressBar;
    private ImageView logoTv;
    private TextView numbers;
    private TextView helps;
    private NoScrollGridView gridView;
    private FileAdapter mAdapter;
    private KeywordAdapter mKeyAdapter;
    private NoScrollGridView keywordlist;
    private Button save_botton;

    List<Uri> mSelected;

    /**
     * Shown as the denominator of the description counter, e.g. "12/140".
     */
    private int MAX_LENGTH = 140;
    /**
     * Message what codes: MAIN_HANDLER is posted by dealResponse and BIND_PRODUCT by bindProduct,
     * and onMessage unpacks both.
     */
    private int MAIN_HANDLER = 100;
    private int BIND_PRODUCT = 200;
    private RemindDialog mExitDialog;
    /**
     * Set by the caller before startActivity when editing; null means a new product. Because it is
     * static it outlives the activity, so onDestroy resets it.
     */
    public static ProductItem productItem;

    public static final int SELECT_ONLY_IMAGE = 1001;
    public static final int SELECT_ONLY_VIDEO = 1002;
    public static final int SELECT_ONLY_BOTH  = 1003;

    private ImageView imageView_state;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ProductActivity.class);
        context.startActivity(intent);
    }

    /**
     * Routes local broadcasts by action to the presenter. The numeric actions carry a JniResponse
     * under "response", and the send-progress action instead carries its own "path" and "progress"
     * extras.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(39).equals(action)) {
                mPresenter.uploadFileResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(40).equals(action)) {
                mPresenter.uploadFileFinishResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.qhcloud.qlink.file.download.response".equals(action)) {
                mPresenter.downloadResponse(intent);
            } else if ("com.qhcloud.qlink.send.file_response".equals(action)) {
                String filePath = intent.getStringExtra("path");
                int progress = intent.getIntExtra("progress", 0);
                mPresenter.updateState(filePath, progress);
            } else if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_product);

        productNameEt = (EditText) findViewById(R.id.product_name_et);
        productDescribEt = (EditTextWithScrollView) findViewById(R.id.product_text);
        product_price_et = (EditText) findViewById(R.id.product_price_et);
        progressBar = (ProgressBar) findViewById(R.id.logoProgressBar);
        logoTv = (ImageView) findViewById(R.id.logoTv);
        numbers = (TextView) findViewById(R.id.numbers);
        helps = (TextView) findViewById(R.id.help);
        gridView = (NoScrollGridView) findViewById(R.id.gridview);
        keywordlist = (NoScrollGridView) findViewById(R.id.keywordlist);
        save_botton = (Button) findViewById(R.id.save_botton);

        imageView_state = (ImageView) findViewById(R.id.logo_imageView_state);

        // The absolute 14sp span sets the hint's size independently of the field's own text size.
        SpannableString ss = new SpannableString(getString(R.string.retail_products_name_tip));//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);//設置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        productNameEt.setHint(ss);
    }

    @Override
    protected void initListener() {
        logoTv.setOnClickListener(this);
        helps.setOnClickListener(this);
        save_botton.setOnClickListener(this);

        // The name is limited through LengthLimitTextWatcher with 20, and the description below
        // uses 1024.
        productNameEt.addTextChangedListener(new LengthLimitTextWatcher(productNameEt, 20));

        productNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For a new product only, copies the typed name into the keyword marked isName,
                // inserting one at index 0 if none exists. For example, typing "Tea" into [+tile]
                // gives [Tea, +tile], and setKeywordAdapter does not add a second tile because
                // isAddItem finds the existing one.
                KeywordAdapter keywordAdapter = getKeywordAdapter();
                if (keywordAdapter != null && productItem == null) {
                    List<KeywordItem> keywordItems = keywordAdapter.getDataList();
                    boolean isHave = false;
                    for (KeywordItem item: keywordItems){
                        if (item.isName()) {
                            item.setTitle(s.toString());
                            isHave = true;
                        }
                    }
                    if(!isHave){
                        KeywordItem keywordItem = new KeywordItem();
                        keywordItem.setTitle(s.toString());
                        keywordItem.setName(true);
                        keywordItems.add(0, keywordItem);
                    }
                    setKeywordAdapter(keywordItems);
                }
            }
        });

        productDescribEt.addTextChangedListener(new LengthLimitTextWatcher(productDescribEt, 1024));
        productDescribEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Counts the whole text on every change, so typing, pasting and deleting all
                // update the counter.
                int curLength = charSequence.toString().length();
                numbers.setText(String.format("%d/%d", curLength, MAX_LENGTH));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent through the local manager
        // arrive; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(26));
        intentFilter.addAction(String.valueOf(39));
        intentFilter.addAction(String.valueOf(40));
        intentFilter.addAction("com.qhcloud.qlink.file.download.response");
        intentFilter.addAction("com.qhcloud.qlink.send.file_response");
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.retail_products_add);
        // The presenter must exist before initProduct runs, because initProduct calls
        // mPresenter.initMedia and, through setAdapter, mPresenter.isAddItem.
        mPresenter = new ProductPresenter(this, this);
        initProduct();
        setCanCancelToast(false);

    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches to the annotated grant or denied method through the generated
        // proxy before the framework call.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_PERMISSION_CAMERA)
    public void requestSdcardSuccess() {
        // The logo click sets select type 0, so the logo gets chooser type 2 and media cells get
        // type 1.
        int type = mPresenter.getSelectType() == 0 ? 2 : 1;
        mPresenter.openChooseDialog(this, 1, type);
    }

    @PermissionDenied(REQUEST_PERMISSION_CAMERA)
    public void requestSdcardFailed() {
        showMsg(R.string.qh_no_camera_permission);
    }

    /**
     * Fills the form from productItem when editing; otherwise it starts both grids empty, so each
     * shows only its add tile.
     */
    public void initProduct(){
        if (productItem != null) {
            productNameEt.setText(productItem.getName());
            productDescribEt.setText(productItem.getDescrib());
            product_price_et.setText(productItem.getPrice());
            mPresenter.initMedia(productItem);
            try {
                String cover = productItem.getCover();
                // The cover is stored as a JSON array string, and only its first entry is loaded
                // into the logo view. A parse error is logged and does not stop the keyword setup
                // below.
                JSONArray jsonArray = new JSONArray(cover);
                if (jsonArray != null && jsonArray.length() > 0) {
                    Object url = jsonArray.get(0);
                    url = url == null ? "" : url;
                    NewBitmapManager.loadBitmap(this, url.toString(), R.mipmap.bg_add, 0, logoTv);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            // A null keyword list leaves mKeyAdapter null, which is why afterTextChanged checks
            // getKeywordAdapter for null.
            List<KeywordItem> list = productItem.getKeywordlist();

            if (list != null)
                setKeywordAdapter(list);
        } else {
            setAdapter(new ArrayList<WelcomeItemInfo>());
            setKeywordAdapter(new ArrayList<KeywordItem>());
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
    public void setAdapter(List<WelcomeItemInfo> data) {
        if (mAdapter == null) {
            mAdapter = new FileAdapter(this);
            gridView.setAdapter(mAdapter);
            gridView.setOnItemClickListener(this);
        }
        if (data.size() < 5) {
            WelcomeItemInfo itemInfo = new WelcomeItemInfo();
            itemInfo.setFileId(R.mipmap.bg_add);
            itemInfo.setAdd(true);
            if (data.isEmpty()) {
                data.add(itemInfo);
            } else {
                if(!mPresenter.isAddItem(data))
                    data.add(itemInfo);
            }
        }
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void setKeywordAdapter(List<KeywordItem> data) {
        if (mKeyAdapter == null) {
            mKeyAdapter = new KeywordAdapter(this);
            keywordlist.setAdapter(mKeyAdapter);
            keywordlist.setOnItemClickListener(this);
            keywordlist.setOnItemLongClickListener(this);
        }

        if (data.size() < 4) {
            KeywordItem item = new KeywordItem();
            item.setAdd(true);
            item.setTitle(String.format("+%s", getString(R.string.retail_keyword_talk)));
            if (data.isEmpty()) {
                data.add(item);
            } else {
                if(!mKeyAdapter.isAddItem(data))
                data.add(item);
            }
        }

        mKeyAdapter.setData(data);
        mKeyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cell's tag under the R.string.app_name key tells the grids apart: a WelcomeItemInfo
        // means a media cell and a KeywordItem means a keyword cell.
        Object object = view.getTag(R.string.app_name);

        // Reset first so that a later picker result is appended as a new cell instead of replacing
        // a previously tapped one. Only taps on existing cells store a position.
        mPresenter.setCurrentSelectPosition(-1);

        if (object instanceof WelcomeItemInfo) {
            boolean isAdd = ((WelcomeItemInfo) object).isAdd();
            if (isAdd) {
                //增加添加图片类型判断
                if (!isHaveVideo()) {
                    mPresenter.setSelectType(1);
                    // From API 23 the camera permission is requested first, and the chooser then
                    // opens in requestSdcardSuccess; older versions open it directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        MPermissions.requestPermissions(this, REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
                    } else {
                        mPresenter.openChooseDialog(this, 1, 1);
                    }
                } else {
                    onFailed(R.string.zhiyin_config_standby_error);
                }
            } else {
                mPresenter.setCurrentSelectPosition(position);
                mPresenter.showPopWindow(view, 0);
            }
        } else if (object instanceof KeywordItem) {

            KeywordItem item =  (KeywordItem)object;
            // The tapped item is passed through a static field, and the 10031 result branch reads
            // it to decide between appending and replacing.
            KeywordActivity.keywordItem = item;
            if (item.isAdd()) {
                KeywordActivity.startActivity(this, 10031);
            } else {
                mPresenter.setCurrentSelectPosition(position);
                mPresenter.showPopWindow(view, 1);
            }
        }
    }

    @Override
    public List<WelcomeItemInfo> getContentList() {
        List<WelcomeItemInfo> infos = new ArrayList<>();
        if (mAdapter != null) {
            infos = mAdapter.getDataList();
        }

        return infos;
    }

    /**
     * Case-insensitive check of the path ending only, without a dot, so "clip.MP4" counts.
     */
    public boolean isVideo(String path) {
        if (path.toLowerCase().endsWith("mp4") || path.toLowerCase().endsWith("avi") || path.toLowerCase().endsWith("rmvb") || path.toLowerCase().endsWith("3gp") || path.toLowerCase().endsWith("ogg")
                ) {
            return true;
        }
        return false;
    }

    /**
     * A cell counts as video if isVideo matches its path ending or its type is 2, the type
     * onActivityResult gives to video paths. The scan stops at the first match.
     */
    public boolean isHaveVideo() {
        boolean isHave = false;
        List<WelcomeItemInfo> infos = mAdapter.getDataList();
        for (WelcomeItemInfo info : infos) {
            String path = info.getPath();
            if (isVideo(path) || info.getType() == 2) {
                isHave = true;
                break;
            }
        }
        return isHave;

    }

    @Override
    public void showChooseDialog() {
        mPresenter.openChooseDialog(this, 5, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    List<String> mPaths = new ArrayList<>();

                    List<MediaEntity> entities = Phoenix.result(data);

                    for (MediaEntity mediaEntity : entities) {
                        mPaths.add(mediaEntity.getLocalPath());
                    }
                    Log.d("Matisse", "mSelected: " + mSelected);
                    Log.d("Matisse", "mPaths: " + mPaths);


                    // Only the first picked path decides the route. An image goes to the crop
                    // screen and comes back under code 4, while a video is checked against the
                    // cell count and then falls through to case 4 unchanged.
                    if (mPaths.size() > 0) {

                        String res = mPaths.get(0);
                        // The check uses the part from the last slash onward, because isVideo
                        // looks only at the ending.
                        String type = res.substring(res.lastIndexOf("/"));
                        if (!mPresenter.isVideo(type)) {
                            CropImageActivity.startActivity(this, res, ServiceActivity.PIC_WIDTH, ServiceActivity.PIC_HEIGHT, 4, true);
                            return;
                        } else if (mPresenter.isVideo(type)) {
                            List<WelcomeItemInfo> mapInfos = getContentList();
                            // The count includes the add tile, so two media items plus the tile,
                            // three cells in all, already refuse a video.
                            if (!mapInfos.isEmpty() && mapInfos.size() >= 3) {
                                onFailed(R.string.zhiyin_config_standby_error2);
                                return;
                            }
                        }

                    }
                }
                // falls through: a picked video is added to the media list below
            case 4:
                List<String> mPaths = new ArrayList<>();
                // A cropped image comes back as a data URI path; a picker result passed on from
                // case 1 has no data URI and is read through Phoenix instead.
                Uri uri = data.getData();
                if (uri == null) {

                    List<MediaEntity> entities = Phoenix.result(data);

                    for (MediaEntity mediaEntity : entities) {
                        String res = mediaEntity.getLocalPath();
                        // Files must be under 50 MiB (52,428,800 bytes). The first oversized file
                        // shows a message and ends the loop, and the files before it are kept.
                        if (mediaEntity.getSize() < 50 * 1024 * 1024) {
                            mPaths.add(res);
                        } else {
                            showMsg(R.string.retail_media_limit_tip);
                            break;
                        }
                    }
                } else {
                    mPaths.add(uri.getPath());
                }
                // Drops the trailing add tile before appending so that new cells land in front of
                // it; setAdapter adds it back while there are fewer than five entries.
                List<WelcomeItemInfo> mapInfos = getContentList();
                if (!mapInfos.isEmpty()) {
                    if (mPresenter.isAddItem(mapInfos)) {
                        mapInfos.remove(mapInfos.size() - 1);
                    }
                }
                if (mPaths.size() > 0) {
                    for (String res : mPaths) {
                        WelcomeItemInfo info = new WelcomeItemInfo();
                        info.setName(FileUtil.fileName(res));
                        info.setPath(res);
                        info.setType(isVideo(res) ? 2 : 1);
                        // A stored position means an existing cell was tapped, so each path
                        // rewrites that cell in place and clears its file id and URL; the new info
                        // object is not added.
                        if (mPresenter.getCurrentSelectPosition() != -1) {
                            WelcomeItemInfo itemInfo = mAdapter.getItem(mPresenter.getCurrentSelectPosition());
                            itemInfo.setName(FileUtil.fileName(res));
                            itemInfo.setType(isVideo(res) ? 2 : 1);
                            itemInfo.setFileId(0);
                            itemInfo.setUrl("");
                            itemInfo.setPath(res);
                        } else {
                            // For new cells, an existing video blocks any addition, a video is
                            // accepted only into an empty list, and images are appended freely.
                            // Each refusal shows its message and stops adding the remaining paths.
                            if (isHaveVideo()) {
                                onFailed(isVideo(res) ? R.string.zhiyin_config_standby_error : R.string.zhiyin_config_standby_error2);
                                break;
                            } else {
                                if (isVideo(res)) {
                                    if (mapInfos.size() < 1) {
                                        mapInfos.add(info);
                                    } else {
                                        onFailed(R.string.zhiyin_config_standby_error2);
                                        break;
                                    }
                                } else {
                                    mapInfos.add(info);
                                }
                            }

                        }

                    }
                    setAdapter(mapInfos);
                } else {
                    // Even with no usable path the grid is reset, which restores the add tile
                    // removed above.
                    setAdapter(mapInfos);
                    break;
                }
                ArrayList<String> result = data.getStringArrayListExtra("select_list");
                boolean isOrigin = data.getBooleanExtra("full_image", false);
                break;
            case 2:
                if (data != null) {
                    // Keeps the last picked path and crops it to 600x450; the crop result returns
                    // under code 3.
                    String res = "";
                    List<MediaEntity> entities = Phoenix.result(data);
                    for (MediaEntity mediaEntity : entities) {
                        res = mediaEntity.getLocalPath();
                    }
                    String type = res.substring(res.lastIndexOf("/"));
                    CropImageActivity.startActivity(this, res, 600, 450, 3);
                }
                break;
            case 3:
                List<String> logoPaths = new ArrayList<>();
                // The cropped logo's URI path is passed to setLogoImage as a one-element list.
                logoPaths.add(data.getData().getPath());
                mPresenter.setLogoImage(logoPaths);
                break;
            case 5:
                String thumbPath = data.getStringExtra("iv_path");
                String path = data.getStringExtra("path");
                int totalTime = data.getIntExtra("total_time", 0);
                break;
            case 10031:
                String keyword = data.getStringExtra("result");
                // The list is rebuilt without the add tile so that stored positions index real
                // keywords. A new keyword is appended, an edited one replaces the entry at its
                // stored position, and setKeywordAdapter then restores the tile.
                List<KeywordItem> keywordItems = new ArrayList<>();

                if(KeywordActivity.keywordItem == null)
                    return ;
                for (KeywordItem item: mKeyAdapter.getDataList()){
                    if (!item.isAdd()) {
                        keywordItems.add(item);
                    }
                }
                KeywordItem item  = new KeywordItem();
                item.setTitle(KeywordActivity.keywordItem.getTitle());
                if (KeywordActivity.keywordItem.isAdd()) {
                    keywordItems.add(item);
                } else {
                    item.setPosition(KeywordActivity.keywordItem.getPosition());
                    keywordItems.set(KeywordActivity.keywordItem.getPosition(), item);
                }
                setKeywordAdapter(keywordItems);

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logoTv:
                // On a logo tap, submission is flagged off and select type 0 marks the logo flow,
                // which requestSdcardSuccess maps to chooser type 2.
                mPresenter.canSubmit(false);
                mPresenter.setSelectType(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MPermissions.requestPermissions(this, REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
                } else {
                    mPresenter.openChooseDialog(this, 1, 2);
                }
                break;
            case R.id.save_botton:
                // Save sets canSubmit(true) before uploadFiles, while the logo tap above sets it
                // false.
                mPresenter.canSubmit(true);
                mPresenter.uploadFiles();
                break;
            case R.id.help:
                CommonUtil.showImageDialog(this, 0);
                break;
        }
    }

    @Override
    public void dealResponse(FileInfo obj, int result) {
        //这里是处理子线程更新UI事件，必须要放到主线程
        Message message = handler.obtainMessage();
        // The result travels in arg1 and the FileInfo in obj, and onMessage unpacks them under
        // MAIN_HANDLER.
        message.arg1 = result;
        message.obj = obj;
        message.what = MAIN_HANDLER;
        handler.sendMessage(message);
    }

    @Override
    public String getName() {
        return productNameEt.getText().toString();
    }

    @Override
    public String getPrice() {
        return product_price_et.getText().toString();
    }

    @Override
    public String getDescrib() {
        return productDescribEt.getText().toString();
    }

    @Override
    public void bindProduct(int ret) {
        // Posted the same way as dealResponse, so bindGood2Robot runs from onMessage and not on
        // the caller's thread.
        Message message = handler.obtainMessage();
        message.what = BIND_PRODUCT;
        message.arg1 = ret;
        handler.sendMessage(message);
    }

    @Override
    public FileAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public KeywordAdapter getKeywordAdapter() {
        return mKeyAdapter;
    }

    @Override
    public void setUploading(boolean isShow) {
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setState(boolean isSuccess) {
        // Hides the progress spinner first, then shows the checked icon on success or the
        // unchecked icon otherwise.
        setUploading(false);

        imageView_state.setImageResource(isSuccess ? R.mipmap.checked_72px : R.mipmap.uncheck_72px);
        imageView_state.setVisibility(View.VISIBLE);

    }

    @Override
    public ImageView getLogoImage() {
        return logoTv;
    }

    @Override
    public void onMessage(Message message) {
        if (message.what == MAIN_HANDLER) {
            FileInfo info = (FileInfo) message.obj;
            int result = message.arg1;
            mPresenter.DealResponse(info, result);
        } else if (message.what == BIND_PRODUCT) {
            int result = message.arg1;
            mPresenter.bindGood2Robot(result);
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Broadcasts the update-product action before finishing the screen.
        BroadcastManager.sendAction(this, "com.sanlink.update_product");
        finish();
    }

    @Override
    public void onDestroy() {
        // The presenter is closed and the static productItem is cleared so the next launch starts
        // as a new product. Only top-level cache entries are deleted, since File.delete cannot
        // remove a non-empty folder. The receiver is unregistered before super.
        if (mPresenter != null) mPresenter.close();
        productItem = null;

        File parent = new File(getCacheDir(), "");
        File[] fileList = parent.listFiles();
        Log.d("MainActivity", "fileList：" + (fileList == null ? "files = null" : fileList.length));
        if (fileList != null && fileList.length != 0) {
            for (File file : fileList) {
                Log.d("MainActivity", "deleteFile：" + file.getAbsolutePath());
                file.delete();
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Keyword position saved by the long click and read when the delete dialog's confirm button
     * runs.
     */
    private int  currentPosition = -1;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        currentPosition = position;
        if (!mKeyAdapter.getItem(currentPosition).isAdd())
            showDeleteDialog();
        return true;
    }

    /**
     * The dialog is built once, and its confirm listener reads currentPosition when tapped, so it
     * always removes the most recently long-pressed keyword. Removal edits the list from
     * getDataList, and setKeywordAdapter re-adds the add tile once the count drops below four.
     */
    public  void showDeleteDialog() {
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(this);
            mExitDialog.setDialogMessage(getString(R.string.inventory_del_qestion_confirm));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    List<KeywordItem> keywordItems = mKeyAdapter.getDataList();
                    keywordItems.remove(currentPosition);
                    setKeywordAdapter(keywordItems);
                }
            });

        }
        mExitDialog.show();
    }
}
