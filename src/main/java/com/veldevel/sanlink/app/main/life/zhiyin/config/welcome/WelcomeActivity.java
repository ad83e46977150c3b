/*
 * Edits the standby content as a grid of picked images or one video, with a trailing add tile
 * while fewer than three entries exist. Picker results arrive in onActivityResult, are checked
 * against the rule that images and a video may not be mixed, and are written into the adapter's
 * list, either replacing the tapped item or being appended. Local broadcasts for command replies,
 * upload steps, downloads and send progress are routed to WelcomePresenter. File replies from
 * dealResponse are re-posted as handler messages, so the presenter processes them in onMessage.
 * The save button hands the list to the presenter's uploadFiles.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.veldevel.lib.view.NoScrollGridView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.welcome.FileAdapter;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeItemInfo;
import com.veldevel.sanlink.entity.FileInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎语
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        IWelcomeView {
    private NoScrollGridView gridView;
    /**
     * Message what that marks file replies posted by dealResponse; onMessage ignores any other
     * what.
     */
    private int MAIN_HANDLER = 100;
    private Button saveBtn;
    private WelcomePresenter mPresenter;
    private FileAdapter mAdapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_welcome);
        gridView = (NoScrollGridView) findViewById(R.id.gridview);
        saveBtn = (Button) findViewById(R.id.save_welcome_botton);
    }

    @Override
    protected void initListener() {
        saveBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Each action added here has a branch in mReceiver, and onDestroy unregisters the
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(39));
        filter.addAction(String.valueOf(40));
        filter.addAction("com.qhcloud.qlink.file.download.response");
        filter.addAction("com.qhcloud.qlink.send.file_response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle bundle) {
        setTitleText(R.string.zhiyin_config_standby);
        mPresenter = new WelcomePresenter(this, this);
        // An empty list creates the adapter and shows only the add tile before query has any
        // reply.
        setContentList(new ArrayList<WelcomeItemInfo>());
        mPresenter.query();
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);
            } else if (String.valueOf(39).equals(action)) {
                // The "39" and "40" replies are split into result, payload and sequence before
                // they reach the presenter, while "26" and the download action pass the whole
                // response or intent.
                mPresenter.uploadFileResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(40).equals(action)) {
                mPresenter.uploadFileFinishResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.qhcloud.qlink.file.download.response".equals(action)) {
                mPresenter.downloadResponse(intent);
            } else if ("com.qhcloud.qlink.send.file_response".equals(action)) {
                String path = intent.getStringExtra("path");
                // Progress defaults to 0 when the extra is missing.
                int progress = intent.getIntExtra("progress", 0);
                mPresenter.updateState(path, progress);
            }
        }
    };


    @Override
    public void setContentList(List<WelcomeItemInfo> contentList) {
        // The adapter and the item click listener are set up only once, on the first call.
        if (mAdapter == null) {
            mAdapter = new FileAdapter(this);
            gridView.setAdapter(mAdapter);
            gridView.setOnItemClickListener(this);
        }

        // With fewer than three entries an add tile is appended, unless isAddItem already reports
        // one in a non-empty list. For example, two images become two images plus the add tile,
        // while three entries get none. The list passed in is itself changed.
        if (contentList.size() < 3) { // 最多为n+1
            WelcomeItemInfo itemInfo = new WelcomeItemInfo();
            itemInfo.setFileId(R.drawable.chatfrom_photo_btn_nor);
            itemInfo.setAdd(true);
            if (contentList.isEmpty() || !mPresenter.isAddItem(contentList)) {
                contentList.add(itemInfo);
            }
        }
        mAdapter.setData(contentList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public List<WelcomeItemInfo> getContentList() {
        List<WelcomeItemInfo> itemInfos = new ArrayList<>();

        // Before the first setContentList there is no adapter, so an empty new list is returned.
        if (mAdapter != null) {
            itemInfos = mAdapter.getDataList();
        }
        return itemInfos;
    }

    @Override
    public void showChooseDialog() {
        mPresenter.openChooseDialog(this);
    }

    @Override
    public void dealResponse(FileInfo fileInfo, int what) {
        // The reply is forwarded through the handler rather than handled here, with the reply kind
        // in arg1 and the file in obj.
        Message msg = handler.obtainMessage();
        msg.arg1 = what;
        msg.obj = fileInfo;
        msg.what = MAIN_HANDLER;
        handler.sendMessage(msg);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == MAIN_HANDLER) {
            FileInfo fileInfo = (FileInfo) msg.obj;
            int what = msg.arg1;
            mPresenter.DealResponse(fileInfo, what);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tiles are identified by the WelcomeItemInfo stored under the R.string.app_name tag key;
        // a view without one does nothing.
        Object tag = view.getTag(R.string.app_name);
        // Reset first, so a later picker result appends rather than replaces unless an existing
        // tile was tapped.
        mPresenter.setCurrentSelectPosition(-1);
        if (tag instanceof WelcomeItemInfo) {
            if (((WelcomeItemInfo) tag).isAdd()) {
                // While a video is already present nothing may be added, so the chooser is not
                // opened.
                if (!isHaveVideo()) {
                    mPresenter.openChooseDialog(this);
                } else {
                    onFailed(R.string.zhiyin_config_standby_error);
                }
            } else {
                // Remembered so onActivityResult overwrites this tile in place.
                mPresenter.setCurrentSelectPosition(position);
                mPresenter.showPopWindow(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_welcome_botton) {
            mPresenter.uploadFiles();
        }
    }

    List<Uri> mSelected;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    List<String> mPaths = new ArrayList<>();
                    ArrayList<MediaEntity> resultList = Phoenix.result(data);
                    for (MediaEntity media:resultList){
                        mPaths.add(media.getLocalPath());
                    }
                    Log.d("Matisse", "mSelected: " + mSelected);
                    Log.d("Matisse", "mPaths: " + mPaths);
                    List<WelcomeItemInfo> contentList = getContentList();
                    // The add tile is taken off before appending so new items land before it;
                    // setContentList puts it back when there is room.
                    if (!contentList.isEmpty() && mPresenter.isAddItem(contentList)) {
                        contentList.remove(contentList.size() - 1);
                    }
                    for (String path : mPaths) {
                        WelcomeItemInfo info = new WelcomeItemInfo();
                        info.setName(FileUtil.fileName(path));
                        info.setPath(path);
                        info.setType(isVideo(path) ? 2 : 1);
                        // Replace mode: every path overwrites the same tapped item, so with
                        // several picks the last one wins, and fileId is cleared to 0.
                        if (mPresenter.getCurrentSelectPosition() != -1) {
                            // Refused when the pick is a video and the list holds no video yet.
                            if (isVideo(path) && !isHaveVideo()) {
                                onFailed(R.string.zhiyin_config_standby_error2);
                                break;
                            }
                            WelcomeItemInfo item = mAdapter.getItem(mPresenter.getCurrentSelectPosition());
                            item.setName(FileUtil.fileName(path));
                            item.setType(isVideo(path) ? 2 : 1);
                            item.setFileId(0);
                            item.setPath(path);
                            continue;
                        }
                        // 如果已有视频
                        if (isHaveVideo()) {
                            int error = isVideo(path)?R.string.zhiyin_config_standby_error:R.string.zhiyin_config_standby_error2;
                            onFailed(error);
                            break;
                        }
                        // 超过一个视频
                        if (isVideo(path)) {
                            // A video is added only when the list is empty after the add tile is
                            // removed. For example, [image] plus a picked video is refused and the
                            // loop stops.
                            if (contentList.size() < 1) {
                                contentList.add(info);
                            } else {
                                onFailed(R.string.zhiyin_config_standby_error2);
                                break;
                            }
                        } else { // 多个图片
                            // Images are appended with no count check here, so the list may pass
                            // three entries, and then setContentList adds no add tile.
                            contentList.add(info);
                        }
                    }
                    // Runs even after a break, so items accepted before the failure are kept.
                    setContentList(contentList);

                    List<String> selectList = data.getStringArrayListExtra("select_list");
                    boolean isSelectedOriginal = data.getBooleanExtra("full_image", false);
                    if (selectList != null && !selectList.isEmpty()) {

                    }
                }
                break;

            case 5:
                if (resultCode == RESULT_OK) {
                    String iv_path = data.getStringExtra("iv_path");
                    String path = data.getStringExtra("path");
                    int total_time = data.getIntExtra("total_time", 0);
                }
                break;
        }
    }

    public boolean isVideo(String path) {
        // A case-insensitive suffix test on the whole path, with no leading dot in the suffix.
        return path.toLowerCase().endsWith("mp4")
                || path.toLowerCase().endsWith("avi")
                || path.toLowerCase().endsWith("rmvb")
                || path.toLowerCase().endsWith("3gp")
                || path.toLowerCase().endsWith("ogg");
    }

    public boolean isHaveVideo() {
        // Reads the adapter's list and skips entries whose path is null.
        List<WelcomeItemInfo> dataList = mAdapter.getDataList();
        for (WelcomeItemInfo itemInfo : dataList) {
            if (itemInfo.getPath() != null && isVideo(itemInfo.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public FileAdapter getAdapter() {
        return null;
    }

}
