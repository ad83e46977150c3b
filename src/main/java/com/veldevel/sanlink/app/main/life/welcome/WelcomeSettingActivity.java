/*
 * Screen for editing the welcome broadcast: type, switch interval, video mute, caption text and a
 * grid of up to nine pictures or videos with an add tile. initData creates the presenter first,
 * because setContentList and every click handler call it. Click handlers, local broadcasts and
 * picker results are forwarded to WelcomePresenter. The presenter in turn drives this screen
 * through IWelcomeView. The item list lives in the FileAdapter. getContentList hands out that same
 * list, and onActivityResult edits it and feeds it back through setContentList, which restores the
 * trailing add tile.
 */
package com.veldevel.sanlink.app.main.life.welcome;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.veldevel.lib.view.NoScrollGridView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.FileInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class WelcomeSettingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, IWelcomeView {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WelcomeSettingActivity.class);
        context.startActivity(intent);
    }
    /**
     * Created in initData; every callback below uses it without a null check, so it must exist
     * before clicks, broadcasts or results arrive.
     */
    private WelcomePresenter mPresenter;
    private Button saveBtn;
    private Button closeBtn;
    private TextView boradcast_switch_timeIv;
    private TextView boradcast_time_intervalIv;
    private EditText broadcastContent;
    private RelativeLayout switchTimeBar;
    private RelativeLayout broadcastTypeBar;
    private RelativeLayout broadcastTimeBar;
    private RelativeLayout videoBar;
    private TextView broadcastTypeIv;
    private TextView getBroadcastIntervalIv;
    private TextView switchIntervalIv;
    private TextView videoMuteIv;
    private int colnum = 1;//每行显示个数
    private NoScrollGridView gridview;
    private FileAdapter mAdapter;
    /**
     * The what code onMessage checks to recognise messages posted by dealResponse.
     */
    private int MAIN_HANDLER = 100;
    List<Uri> mSelected;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_welcome_setting);
        saveBtn = (Button) findViewById(R.id.save_welcome_botton);
        closeBtn = (Button) findViewById(R.id.close_botton);
        broadcastContent = (EditText) findViewById(R.id.broadcast_content);
        broadcastContent.addTextChangedListener(new LengthLimitTextWatcher(broadcastContent, 40));
        boradcast_switch_timeIv = (TextView) findViewById(R.id.boradcast_switch_time);
        boradcast_time_intervalIv = (TextView) findViewById(R.id.boradcast_time_interval);
        switchTimeBar = (RelativeLayout) findViewById(R.id.switch_time_bar);
        broadcastTypeBar = (RelativeLayout) findViewById(R.id.broadcast_type_bar);
        broadcastTimeBar = (RelativeLayout) findViewById(R.id.broadcat_time_bar);
        videoBar = (RelativeLayout) findViewById(R.id.video_bar);
        broadcastTypeIv = (TextView) findViewById(R.id.broadcast_type);
        getBroadcastIntervalIv = (TextView) findViewById(R.id.boradcastInterval);
        switchIntervalIv = (TextView) findViewById(R.id.switchInterval);
        videoMuteIv = (TextView) findViewById(R.id.broadcast_video_mute);
        gridview = (NoScrollGridView) findViewById(R.id.gridview);
    }

    /**
     * The thumbnail and grid-item clicks are wired in setContentList when the adapter is created,
     * not here.
     */
    @Override
    protected void initListener() {
        saveBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        videoBar.setOnClickListener(this);
        broadcastTimeBar.setOnClickListener(this);
        switchTimeBar.setOnClickListener(this);
        broadcastTypeBar.setOnClickListener(this);
    }


    @Override
    protected void initReceiver() {
        // The numeric actions are command codes sent as strings. The receiver is registered on
        // LocalBroadcastManager.getInstance(this) and must be unregistered from the same place in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));//获取播放列表信息
        filter.addAction(String.valueOf(39));//文件上传指令返回
        filter.addAction(String.valueOf(40));//上传完成指令返回
        filter.addAction("com.qhcloud.qlink.file.download.response");//封面文件下载

        filter.addAction("com.qhcloud.qlink.send.file_response");//文件上传返回

        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mPresenter = new WelcomePresenter(this, this);
        setTitleText(R.string.broadcast_type_welcome);
        // The empty list is set after the query so the grid at once holds only the add tile.
        // setContentList reads the broadcast type from the presenter, so the presenter must be
        // created first.
        mPresenter.queryData();
        setContentList(new ArrayList<WelcomeItemInfo>());
        // Keeps the soft keyboard hidden when the screen opens, even though the caption field is
        // editable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void saveData(Bundle bundle) {

    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action, but only the three numeric actions use it, and the 39 and 40
            // branches dereference it directly.
            JniResponse response = intent.getParcelableExtra("response");

            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);

            } else if (String.valueOf(39).equals(action)) {
                mPresenter.uploadFileResponse(response.getResult(), response.getObj(), response.getSeq());

            } else if (String.valueOf(40).equals(action)) {
                mPresenter.uploadFileFinishResponse(response.getResult(), response.getObj(), response.getSeq());

            } else if ("com.qhcloud.qlink.file.download.response".equals(action)) {
                mPresenter.downloadResponse(intent);

            } else if ("com.qhcloud.qlink.send.file_response".equals(action)) {
                String path = intent.getStringExtra("path");
                // A missing progress extra counts as 0.
                int progress = intent.getIntExtra("progress", 0);
                mPresenter.updateState(path, progress);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag that the save button adds before starting uploads.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public void setBroadcastTime(String str) {
        if (getBroadcastIntervalIv != null)
            getBroadcastIntervalIv.setText(str);
    }

    @Override
    public void setBroadcastType(String type) {
        if (broadcastTypeIv != null)
            broadcastTypeIv.setText(type);
    }

    @Override
    public void setBroadcastType(int type) {
        // The broadcast time bar is hidden for every type.
        broadcastTimeBar.setVisibility(View.GONE);
        // Type 2 hides the switch interval and shows the video bar. Type 3 hides the caption and
        // uses one grid column. Other types use three columns. The switch label names milliseconds
        // for type 1 and seconds otherwise.
        switchTimeBar.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        broadcastContent.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
        videoBar.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        boradcast_switch_timeIv.setText(getString(R.string.boradcast_switch_time, getString(type == 1 ? R.string.broadcast_time_milli_second : R.string.broadcast_time_second)));
        gridview.setNumColumns(type != 3 ? 3 : 1);
    }

    @Override
    public void setSwitchTime(int time) {
        if (switchIntervalIv != null)
            switchIntervalIv.setText(time + "");
    }

    @Override
    public void setBroadcastContent(String str) {
        if (broadcastContent != null) {
            broadcastContent.setText(str);
            // Moves the cursor to the end of the newly set text.
            broadcastContent.setSelection(broadcastContent.getText().toString().length());
        }
    }

    @Override
    public String getBroadcastContent() {
        // Returns a trimmed string, or "" when the field is not yet bound.
        return (broadcastContent != null ? broadcastContent.getText().toString() : "").trim();
    }

    @Override
    public void setVideoMuteText(String str) {
        if (videoMuteIv != null)
            videoMuteIv.setText(str);
    }

    @Override
    public void setContentList(List<WelcomeItemInfo> list) {
        // The adapter is built once, on the first call. Grid item clicks go to onItemClick, and
        // thumbnail clicks go to onClick through the adapter.
        if (mAdapter == null) {
            mAdapter = new FileAdapter(this);
            gridview.setAdapter(mAdapter);
            gridview.setOnItemClickListener(this);
            mAdapter.setOnClickListener(this);
        }

        // Below nine items an add tile is appended, whose file id holds the upload drawable id. It
        // is skipped when isAddItem reports one is already present. For example, 8 picked items
        // become 9 cells, but 9 picked items get no add tile. The passed list itself is modified.
        if (list.size() < 9) {
            WelcomeItemInfo info = new WelcomeItemInfo();
            info.setType(mPresenter.getBroadcast_type());
            info.setFileId(R.mipmap.tupian_up);
            info.setAdd(true);
            if (list.isEmpty() || !mPresenter.isAddItem(list)) {
                list.add(info);
            }
        }
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();
        if (mPresenter != null) {
            int broadcast = mPresenter.getBroadcast_type();
        }
    }

    /**
     * Sizes the grid to its content by measuring the first cell of each row. For 7 items and 3
     * columns, cells 0, 3 and 6 are measured, their heights are summed and 40 is added.
     */
    public void setGridViewHeight(GridView gridView, int columns) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i += columns) {
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight + 40;
        gridView.setLayoutParams(params);
    }

    @Override
    public List<WelcomeItemInfo> getContentList() {
        List<WelcomeItemInfo> arrayList = new ArrayList<>();
        if (mAdapter != null) {
            // This is the adapter's own list, not a copy, so the clearing and retyping below
            // change the adapter's data too, add tile included.
            arrayList = mAdapter.getDataList();
            if (arrayList != null && !arrayList.isEmpty()) {
                WelcomeItemInfo info = arrayList.get(0);
                // When the first item's type no longer fits the chosen broadcast type, the whole
                // list is dropped. Type 2 clears type 1 or 3 items, and type 1 or 3 clears type 2
                // items. For example, switching to type 2 with pictures of type 1 gives an empty
                // list.
                if ((mPresenter.getBroadcast_type() == 2 && (info.getType() == 1 || info.getType() == 3))) {
                    arrayList.clear();
                } else if (((mPresenter.getBroadcast_type() == 1 || mPresenter.getBroadcast_type() == 3) && info.getType() == 2)) {
                    arrayList.clear();
                }
            }

            // Whatever remains is retyped to the current broadcast type.
            for (WelcomeItemInfo arr : arrayList)
                arr.setType(mPresenter.getBroadcast_type());
        }
        return arrayList;
    }

    @Override
    public void setEnableButton(int value) {
    }

    @Override
    public void showChooseDialog() {
        mPresenter.openChooseDialog(this);
    }

    @Override
    public FileAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void dealResponse(FileInfo obj, int seq) {
        // The sequence goes into arg1 and the FileInfo into obj under MAIN_HANDLER, and onMessage
        // unpacks them in that layout.
        Message message = handler.obtainMessage();
        message.arg1 = seq;
        message.obj = obj;
        message.what = MAIN_HANDLER;
        handler.sendMessage(message);
    }

    @Override
    public void onMessage(Message message) {
        if (message.what == MAIN_HANDLER) {
            FileInfo obj = (FileInfo) message.obj;
            int seq = message.arg1;
            mPresenter.DealResponse(obj, seq);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_welcome_botton:
                // Keeps the screen on while uploads run; onDestroy clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mPresenter.uploadFiles();
                break;
            case R.id.close_botton:
                mPresenter.setEnabled();
                break;
            case R.id.video_bar://video
                mPresenter.showPopWindow(v);
                break;
            case R.id.switch_time_bar://switch_time
                mPresenter.showPopWindow(v);
                break;
            case R.id.broadcat_time_bar://broadcat_time
                mPresenter.showPopWindow(v);
                break;
            case R.id.broadcast_type_bar://broadcast_type
                mPresenter.showPopWindow(v);
                break;
            case R.id.item_group_avatar_iv:
                Object tag = v.getTag(R.string.app_name);
                // The selection is reset on every thumbnail tap, so an earlier selection never
                // carries into the add-tile path.
                mPresenter.setCurrentSelectPosition(-1);// 重置点击条目位置
                if (tag instanceof WelcomeItemInfo) {
                    WelcomeItemInfo info = ((WelcomeItemInfo) tag);
                    if (info.isAdd()) {//如果是最后一项
                        mPresenter.openChooseDialog(this);
                    } else {
                        // Uses the position getView stored on the item, which matches its index in
                        // the adapter list.
                        mPresenter.setCurrentSelectPosition(info.getPosition());
                        mPresenter.showPopWindow(v);
                    }
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    String iv_path = data.getStringExtra("iv_path");//返回封面图的文件路径
                    String file_path = data.getStringExtra("path");//返回视频文件路径
                    int time = data.getIntExtra("total_time", 0);//返回视频文件秒数
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    List<String> mPaths = new ArrayList<>();
                    // Collects the local path of every entry returned by the picker.
                    List<MediaEntity> previewList = Phoenix.result(data);
                    for (MediaEntity p : previewList) {
                        mPaths.add(p.getLocalPath());
                    }

                    Log.d("Matisse", "mSelected: " + mSelected);
                    Log.d("Matisse", "mPaths: " + mPaths);

                    // This is the adapter's list, so a trailing add tile is removed before new
                    // items are appended; setContentList adds it back later.
                    List<WelcomeItemInfo> tempList = getContentList();//新选中的图片
                    if (!tempList.isEmpty() && mPresenter.isAddItem(tempList))//如果包含上传项
                        tempList.remove(tempList.size() - 1);

                    for (String str : mPaths) {
                        WelcomeItemInfo info = new WelcomeItemInfo();
                        info.setType(mPresenter.getBroadcast_type());
                        info.setName(FileUtil.fileName(str));
                        info.setPath(str);

                        // With a selected item, each path overwrites that one item in place, so
                        // only the last picked path is kept. Without a selection, each path
                        // becomes a new item at the end.
                        if (mPresenter.getCurrentSelectPosition() != -1) {//如果有选中项 单独处理
                            WelcomeItemInfo input = mAdapter.getItem(mPresenter.getCurrentSelectPosition());
                            input.setType(mPresenter.getBroadcast_type());
                            input.setName(FileUtil.fileName(str));
                            input.setFileId(0);//重选一定要设置ID = 0 为了触发适配器加载本地的文件路径
                            input.setPath(str);
                        } else {
                            tempList.add(info);
                        }

                    }
                    // Pushes the list back, which re-appends the add tile below nine items. For
                    // example, 3 items plus 2 picks gives 5 items and an add tile.
                    setContentList(tempList);//设置数据到适配器
                    ArrayList<String> temp_select_list = data.getStringArrayListExtra("select_list");
                    boolean isFullImage = data.getBooleanExtra("full_image", false);//图片选择详情 但是不需要

                }
                break;
        }
    }


    /**
     * Same flow as the thumbnail branch of onClick, but it takes the selected position from the
     * grid rather than from the item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag(R.string.app_name);
        mPresenter.setCurrentSelectPosition(-1);// 重置点击条目位置
        if (tag instanceof WelcomeItemInfo) {
            WelcomeItemInfo info = ((WelcomeItemInfo) tag);
            if (info.isAdd()) {//如果是最后一项
                mPresenter.openChooseDialog(this);
            } else {
                mPresenter.setCurrentSelectPosition(position);
                mPresenter.showPopWindow(view);
            }
        }
    }




}
