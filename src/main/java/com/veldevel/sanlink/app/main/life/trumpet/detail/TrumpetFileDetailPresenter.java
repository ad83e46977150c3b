/*
 * Drives a screen that edits one saved horn entry: it loads the entry by id, lets the user pick a
 * file from a paged server list and a play mode from a bottom popup, then saves the entry back.
 * Requests go out through ThreadTask on an io thread with a snapshot of mParams, and replies
 * arrive later through handleResponse, which routes them by type into handleResult. ID, TYPE, MODE
 * and tempFilePath are filled by the load reply and by user picks, and are read when the save
 * request is built. Saving takes two steps: checkIsPlaying first queries the play state, and only
 * that reply sends the save command.
 */
package com.veldevel.sanlink.app.main.life.trumpet.detail;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.trumpet.adpter.FileListAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.adpter.ModelAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.util.File;
import com.veldevel.sanlink.app.main.life.trumpet.util.ModelInfo;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.life.trumpet.view.IFileDetailView;
import com.veldevel.sanlink.app.main.life.util.DealJsonUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrumpetFileDetailPresenter extends BasePresenter implements View.OnClickListener {
    private IFileDetailView         mView;
    private Context                 mContext;
    /**
     * Shared request parameters. Each request method clears and refills this map before sendCmd,
     * and ThreadTask copies it, so a later clear does not alter a request already queued.
     */
    Map<String, Object> mParams = new HashMap<>();
    /**
     * 模式弹窗
     */
    private PopupWindow             mModePop;
    /**
     * Slots 0 to 6 hold the seven mode choices and slot 7 the cancel item; onClick tells them
     * apart by view id, not by slot.
     */
    private TextView[]              mModeViews;

    private List<Map<String, String>> list;// 当前页的集合数据
    private FileListAdapter         fileAdapter;
    private List<File>              fileListData;
    private List<ModelInfo>         modeData;

    private View                    loadMoreView;   //加载更多
    /**
     * MODE, ID and TYPE stay -1 until the single-entry reply or a user pick sets them, and all
     * three go into the save request.
     */
    private int                     MODE                   = -1;    //模式
    private int                     ID                     = -1;    //ID
    private int                     TYPE                   = -1;    //TYPE
    private int                     hornId                = 0;
    /**
     * Last code returned by LifeUtil.sendCmd; ThreadTask emits it again for a command it does not
     * send.
     */
    private int                     ret                   = -1;
    private String                  hornName             = "";
    /**
     * Sent as content on save; set from the loaded entry, a file-list pick or setEditFile.
     */
    private String                  tempFilePath = "";//临时保存的文件路径

    private int                     currentModelId      = 0;    // 当前选中模式ID
    private int                     chosedModelId       = 0;    // 已选模式ID

    /* 分页相关 */
    private int                     currPage               = 1;    // 请求点播文件列表用到
    private int                     CURRENT_LOAD_LENGTH  = -1;   // 当前页面的文件的数量
    private int                     TOTAL_FILE_COUNT  = -1;   // 服务器文件数量
    /**
     * Derived from TOTAL_FILE_COUNT with five files per page and compared with currPage before
     * loading more.
     */
    private int                     TOTAL_PAGE           = 0;    // 总页码
    /**
     * Set by doSrcoll on every scroll and compared in doScrollStateChanged to detect reaching the
     * list end.
     */
    private int                     visibleLastIndex     = 0;    // 最后的可视项索引

    public TrumpetFileDetailPresenter(Context context, IFileDetailView view) {
        super(context);
        mView = view;
        mContext = context;
        fileListData = new ArrayList<>();
    }

    public void doInit(Intent intent) {
        // A missing id extra leaves hornId at -1, and that value then goes out as the id of the
        // single-entry request.
        hornId = intent.getIntExtra("id", -1);
        hornName = intent.getStringExtra("hornName");
        mParams.clear();
        mParams.put("id",hornId);
        // Fetches the saved entry; its reply fills ID, TYPE, MODE, the file name and the play time
        // through handleResult.
        sendCmd(1050665);
        // The footer comes from the screen and is shown and hidden by loadMore;
        // doScrollStateChanged checks its visibility.
        loadMoreView = mView.initLoadMoreView();
        init();
    }

    public void init() {
        // mContext must be an Activity, because the dismiss listener and showModePop cast it to
        // dim and restore the window.
        View modePopView = LayoutInflater.from(mContext).inflate(R.layout.pop_trumpet_mode, null);
        mModeViews = new TextView[8];
        mModeViews[0] = (TextView) modePopView.findViewById(R.id.pop_mode_1_tv);
        mModeViews[1] = (TextView) modePopView.findViewById(R.id.pop_mode_2_tv);
        mModeViews[2] = (TextView) modePopView.findViewById(R.id.pop_mode_3_tv);
        mModeViews[3] = (TextView) modePopView.findViewById(R.id.pop_mode_4_tv);
        mModeViews[4] = (TextView) modePopView.findViewById(R.id.pop_mode_5_tv);
        mModeViews[5] = (TextView) modePopView.findViewById(R.id.pop_mode_6_tv);
        mModeViews[6] = (TextView) modePopView.findViewById(R.id.pop_mode_7_tv);
        mModeViews[7] = (TextView) modePopView.findViewById(R.id.pop_mode_cancel_tv);
        /* PopupWindow */
        mModePop = new PopupWindow(modePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mModePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the full window alpha that showModePop lowered to 0.7, however the
                // popup was closed.
                ScreenUtil.setAlpha((Activity) mContext, 1f);
            }
        });

        // A background is set together with focus and outside touch so the popup closes when the
        // user touches outside it.
        mModePop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.colorTransparent));
        mModePop.setFocusable(true);// 使在弹出的PopupWindow后,点击屏幕其他地方弹出框消失
        mModePop.setOutsideTouchable(true);// 设置点击PopupWindow外边时是否让PopupWindow消失
        mModePop.setAnimationStyle(R.style.PopBottom);

        mModePop.update();
        initListener();
    }

    public void initListener() {
        // Every popup item, cancel included, sends its clicks to this presenter's onClick.
        for (TextView mode : mModeViews) {
            mode.setOnClickListener(this);
        }
    }

    private void sendCmd(int cmd) {
        TaskParams mTaskParams = new TaskParams();
        mTaskParams.setCmd(cmd);
        ThreadTask(mTaskParams);
    }

    private void ThreadTask(final TaskParams task) {
        // The copy is taken on the calling thread before the io work starts, so the request keeps
        // these values even if mParams is cleared for the next command.
        final Map<String, Object> params = new HashMap<>(mParams);
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Only the four listed commands are sent. Any other cmd sends nothing and returns
                // the previous ret, so an earlier nonzero code would be reported again.
                switch (task.getCmd()) {
                    case 1050657:   //保存文件
                    case 1050662:   //查询播放状态
                    case 1050664:   //获取点播文件列表
                    case 1050665:   //获取单个小喇叭
                        // The sequence number travels with the command; handleResponse only
                        // processes replies whose sequence getObject finds.
                        long seq = getSeq(task);
                        int code = LifeUtil.sendCmd(task, LifeConstant.CURRENT_UID, seq, params, LifeConstant.CURRENT_COMPANY);
                        ret = code;
                        return code;
                }
                return ret;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Zero only means the command was handed off, and the real outcome comes later
                // through handleResponse; any other code is shown as an error on the main thread.
                if(integer != 0){
                    mView.onFailed(ErrorMsgManager.getString(mContext,integer));
                }
            }
        }));
    }

    /**
     * Dispatches a reply by its SettingParams type. Each branch parses getParams as JSON, and a
     * parse failure is only printed, leaving the screen as it was.
     */
    public void handleResult(Object mResult) {
        if (mResult == null) {
            return;
        }
        SettingParams result = (SettingParams)mResult;
        String params = null;
        int  type = result.getType();
        switch (type) {
            case 1050657://保存文件到服务器
                if (result != null) {
                    params = result.getParams();
                    try {
                        JSONObject saveObj = new JSONObject(params);
                        // When result is absent, optInt gives 0 here, while the other branches
                        // default to -1.
                        int resultValue = saveObj.optInt("result");
                        if (resultValue == LifeConstant.CMD_RET_SUCCESS) {
                            ToastUtil.show(mContext, mContext.getString(R.string.horn_save_text_content_success));
                            if (mPreference == null) {
                                mPreference = SharedPreferencesUtil.getInstance();
                            }
                            // Flags checkIfUpdate in preferences before closing the screen.
                            mPreference.writeSharedPreferences(mContext);
                            mPreference.putValue("checkIfUpdate", true);
                            mPreference.commit();
                            mView.finishActivity();
                        } else {
                            int errorCode = LifeUtil.getErrorCode(result);
                            // A failed save is reported as a toast built from the error code and
                            // the save command.
                            SmallHornOperationUtil.showToastFromNoUIThread(mContext, errorCode, 1050657, mView.showToast());
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;
            case 1050662://查询播放状态
                if (result != null) {
                    params = result.getParams();
                    try {
                        JSONObject playObj = new JSONObject(params);
                        int resultValue = playObj.optInt("result", -1);
                        if (resultValue == LifeConstant.CMD_RET_SUCCESS) {
                            int state = playObj.optInt("state", -1);
                            int id = playObj.optInt("id", -1);
                            // State 1 or 2 for this same horn blocks the save and closes the
                            // screen; any other state, or a different horn id, goes on to save.
                            if ((state == 2 || state == 1)  && id == hornId) {
                                ToastUtil.show(mContext, mContext.getString(R.string.del_horn_fail));
                                mView.finishActivity();
                            } else {
                                // Builds the save request from fields gathered earlier: ID and
                                // TYPE from the loaded entry or later picks, MODE from a mode
                                // pick, and tempFilePath as content.
                                mParams.clear();
                                mParams.put("id",ID);
                                mParams.put("name",hornName);
                                mParams.put("content",tempFilePath);
                                mParams.put("type",TYPE);
                                mParams.put("mode",MODE);
                                mPreference.readSharedPreferences(mContext);
                                // The play-time offset is sent only for type 1 entries when the
                                // stored trumpetVersion is 4 or more.
                                if (mPreference.getValue("trumpetVersion", -1) >= 4 && TYPE == 1) {
                                    mParams.put("offset",mView.getPlayTime());
                                }

                                mParams.put("remark",1);
                                sendCmd(1050657);
                            }

                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;
            case 1050664://获取点播文件列表

                if (result != null) {
                    params = result.getParams();
                    try {
                        JSONObject refresh = new JSONObject(params);
                        int refErrorCode = refresh.optInt("result", -1);
                        if (refErrorCode == LifeConstant.CMD_RET_SUCCESS) {
                            // Converts the reply's list array into one string map per file;
                            // getFileListData reads the id, name, path and type keys from each.
                            list = DealJsonUtil.getJSONObject(refresh.toString(), "list","fromCreateNewHornFile");
                            TOTAL_FILE_COUNT = refresh.optInt("total_count", 0);

                            // 当前页面的文件的数量
                            CURRENT_LOAD_LENGTH = list.size();
                            // Ceiling division by the page size of 5: a total of 12 gives 12 % 5 =
                            // 2, so 12 / 5 + 1 = 3 pages, while a total of 10 gives exactly 2.
                            TOTAL_PAGE = TOTAL_FILE_COUNT % 5 == 0 ? TOTAL_FILE_COUNT / 5 : (TOTAL_FILE_COUNT / 5 + 1);
                            // An empty page tells the view there is nothing more to load instead
                            // of appending anything.
                            if (list != null && list.size() > 0) {
                                onGetFileList();
                            }else{
                                mView.loadNoMore(loadMoreView);
                            }
                        } else {
                            ToastUtil.show(mContext,ErrorMsgManager.getString(mContext, refErrorCode));
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;
            case 1050665://获取已保存的文件信息
                if (result != null) {
                    params = result.getParams();
                    try {
                        JSONObject singleObj = new JSONObject(params);
                        int  resultValue = singleObj.optInt("result", -1);
                        if (resultValue == LifeConstant.CMD_RET_SUCCESS) {
                            // Unlike the opt calls, getJSONObject throws JSONException when item
                            // is missing, which ends this branch before any field is set.
                            JSONObject itemJson = singleObj.getJSONObject("item");
                            int id = itemJson.optInt("id");
                            int itemType = itemJson.optInt("type");
                            mPreference.readSharedPreferences(mContext);
                            int trumpetVersion = mPreference.getValue("trumpetVersion", -1);
                            // The play-time controls appear only for type 1 entries when the
                            // stored trumpetVersion is at least 4.
                            if (itemType == 1 && trumpetVersion >=4) {
                                mView.setTimeVisible();
                            }
                            int mode = itemJson.optInt("mode");
                            String offset = itemJson.optString("offset");
                            String content = itemJson.optString("content");
                            tempFilePath = content;
                            // Only the last path segment is shown, so "a/b/c.mp3" displays
                            // "c.mp3"; content without a slash is shown whole.
                            String[] split = content.split("/");
                            mView.getTextView().setText(split[split.length - 1]);
                            ID = id;
                            MODE = mode;
                            TYPE = itemType;
                            // The stored mode is read back by initModelAdapter to mark the current
                            // choice.
                            mPreference.writeSharedPreferences(mContext);
                            mPreference.putValue("mode",mode);
                            mPreference.commit();
                            mView.setPlayTime(offset);
                            mView.showModeContent(mode);
                        }
                        else {
                            ToastUtil.show(mContext,ErrorMsgManager.getString(mContext, resultValue));
                            // Besides the toast, code -2 also closes the screen after a delay.
                            if (resultValue == -2) {
                                mView.delayFinishActivity();
                            }
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;
        }
    }

    /**
     * Appends the page to fileListData first. On page 1 it creates the adapter and shows the file
     * dialog; on later pages it only refreshes the existing adapter.
     */
    private void onGetFileList() {
        getFileListData();
        if (currPage == 1) {
            initFileDialog();
        }
        else {
            if (fileAdapter != null) {
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initFileDialog() {
        // A new adapter is made on every first-page reply and replaces whatever getAdapter
        // returned before.
        fileAdapter = new FileListAdapter(mContext);
        mView.showFileDialog();
    }

    public void getFileListData() {
        // Appends CURRENT_LOAD_LENGTH entries from list. Integer.parseInt throws
        // NumberFormatException on a non-numeric id or type, which the JSONException handler in
        // handleResult does not catch.
        for (int i = 0; i < CURRENT_LOAD_LENGTH; i++) {
            File file = new File();
            file.setUid(Integer.parseInt(list.get(i).get("id")));
            file.setName(list.get(i).get("name"));
            file.setPath(list.get(i).get("path"));
            file.setType(Integer.parseInt(list.get(i).get("type")));
            fileListData.add(file);
        }
    }

    public FileListAdapter getAdapter() {
        return fileAdapter;
    }

    public List<File> getListData() {
        return fileListData;
    }

    public View getLoadView() {
        return loadMoreView;
    }

    /** 初始化列表数据 */
    public void initListData() {
        // Clearing the list and going back to page 1 makes the next reply take the first-page path
        // and open a fresh dialog.
        if (fileListData != null) {
            fileListData.clear();
            currPage = 1;
        }

        choseFileFromRobot();
    }

    /** 获取模式列表 */
    public void getModeList(View view) {
        showModePop(view);
    }
    /** 显示模式POP */
    public void showModePop(View view) {
        // The isShowing check keeps a second tap from dimming the window again or showing the
        // popup twice.
        if (mModePop != null && !mModePop.isShowing()) {
            ScreenUtil.setAlpha((Activity) mContext, 0.7f);
            mModePop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /** 隐藏模式POP */
    public void dismissModePop() {
        if (mModePop != null && mModePop.isShowing()) {
            mModePop.dismiss();
        }
    }


    /** 请求点播文件列表 */
    private void choseFileFromRobot() {
        int page = currPage;
        mParams.clear();
        mParams.put("page", page);
        // The page size must stay 5 to match the page count derived in the list reply.
        mParams.put("page_size", 5);
        sendCmd(1050664);
    }

    /** 查询当前是否在播放 */
    public void checkIsPlaying() {
        // The play-state query sends no parameters, so the map is emptied first.
        mParams.clear();
        sendCmd(1050662);
    }

    /** 获取模式列表数据源 */
    public void getModelData() {
        modeData = new ArrayList<>();
        // For type 3 the list starts at index 3, leaving out the first three modes; other types
        // get every mode.
        int start = TYPE == 3 ? 3 : 0;
        for (int i = start; i < LifeConstant.MODEL_CONTENT.length; i++) {
            ModelInfo model = new ModelInfo();
            model.setUid(LifeConstant.MODEL_ID[i]);
            model.setName(mContext.getString(LifeConstant.MODEL_CONTENT[i]));
            modeData.add(model);
        }
    }

    /** 模式弹窗适配器 */
    public ModelAdapter initModelAdapter() {
        ModelAdapter modelAdapter = new ModelAdapter(mContext);
        modelAdapter.setData(modeData);
        modelAdapter.setUID(chosedModelId);
        // 设置已选项
        if (currentModelId == 0 && chosedModelId != 0) {
            modelAdapter.setImageId(R.mipmap.robot_choosed, chosedModelId);
        }

        mPreference.readSharedPreferences(mContext);
        // Reads the mode that the single-entry reply stored, defaulting to -1 when none is stored.
        int currMode = mPreference.getValue("mode", -1);
        if (currentModelId == currMode && currMode != 0) {
            modelAdapter.setImageId(R.mipmap.robot_choosed, currentModelId);
        }

        return modelAdapter;
    }

    /* 监听滑动分页加载 */
    public void doScrollStateChanged(AbsListView view, int scrollState) {
        // This works out to the adapter count. With 5 items, first visible 2 and 4 visible,
        // visibleLastIndex is 2 + 4 - 1 = 5, which matches.
        int itemsLastIndex = fileAdapter.getCount() - 1 + 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
           // The GONE check blocks a second page request while the footer from loadMore is still
           // showing.
           if (currPage < TOTAL_PAGE && loadMoreView.getVisibility() == View.GONE) {
                currPage++;
                loadMore();
            } else if (currPage >= TOTAL_PAGE) {

            }
        }
    }

    /**
     * Shows the footer and, after 1500 ms on the view's handler, requests the next page and hides
     * it again. The refresh here runs before the reply arrives; the new rows appear when
     * onGetFileList refreshes the adapter.
     */
    public void loadMore() {
        loadMoreView.setVisibility(View.VISIBLE);
        mView.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                choseFileFromRobot();
                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }
                loadMoreView.setVisibility(View.GONE);
            }
        }, 1500);
    }

    public void doSrcoll(int pFirstVisibleItem, int pVisibleItemCount) {
        // Index of the last visible row; first 2 with 4 visible gives 5.
        visibleLastIndex = pFirstVisibleItem + pVisibleItemCount - 1;
    }

    public void doItemClickFile(int position) {
        // A position at or past the list size is ignored, so no field changes.
        if (fileListData != null && fileListData.size() > position) {
            String typeName = fileListData.get(position).getName();
            tempFilePath = fileListData.get(position).getPath();
            TYPE = Integer.valueOf(fileListData.get(position).getType());
            mView.getTextView().setText(typeName);
            SharedPreferencesUtil mPreference = SharedPreferencesUtil.getInstance();
            mPreference.readSharedPreferences(mContext);
            int trumpetVersion = mPreference.getValue("trumpetVersion", 0);
            // The play-interval controls are shown only for .ppt or .pptx names, compared in lower
            // case, and only when trumpetVersion is 4 or more; a missing version reads as 0 and
            // hides them.
            if (trumpetVersion >= 4) {
                if (!TextUtils.isEmpty(typeName) && (typeName.toLowerCase().endsWith(".ppt") || typeName.toLowerCase().endsWith(".pptx"))) {
                    mView.getTimeLayout().setVisibility(View.VISIBLE);
                }else{
                    mView.getTimeLayout().setVisibility(View.GONE);
                }
            }else{
                Log.i("BasePresenter","小喇叭版本过低,无法设置ppt播放间隔时间");
                mView.getTimeLayout().setVisibility(View.GONE);
            }
        }
    }

    public void doItemClickMode(int position) {
        // modeData is built by getModelData, which must run before any mode item is clicked.
        currentModelId = modeData.get(position).getUid();
        String name = modeData.get(position).getName();
        mView.getTvMode().setText(mContext.getString(R.string.model_already_chosed) + name);
        MODE = currentModelId;
    }

    public void doGetHornInfo(final String hornName) {
        // Without a network connection a toast is shown and nothing is sent.
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
            return;
        }
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Uses the hornName parameter, not the field of the same name.
                return SmallHornOperationUtil.getSingleHorn(LifeConstant.CURRENT_UID,hornName);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if(integer != 0){
                    ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_mode_1_tv:
            case R.id.pop_mode_2_tv:
            case R.id.pop_mode_3_tv:
            case R.id.pop_mode_4_tv:
            case R.id.pop_mode_5_tv:
            case R.id.pop_mode_6_tv:
            case R.id.pop_mode_7_tv:
                String selectValue = ((TextView)v).getText().toString();
                mView.getTvMode().setText(mContext.getString(R.string.model_already_chosed) + selectValue);
                // The mode is derived from the chosen item's text, so MODE follows the label that
                // was shown.
                MODE = SmallHornOperationUtil.getNewTrumpetMode(mContext, selectValue);
                dismissModePop();
                break;
            case R.id.pop_mode_cancel_tv:
                dismissModePop();
                break;
        }
    }

    /**
     * Lets the screen set the file type and path directly; both go into the next save request.
     */
    public void setEditFile(int particularType, String content) {
        TYPE = particularType;
        tempFilePath = content;
    }

    public void handleResponse(JniResponse mResponse) {
        // A null reply, or one whose sequence getObject does not find, is still reported to the
        // view as success but is not handled.
        if(null ==mResponse||null == getObject(mResponse.getSeq())){
            mView.onSuccess();
            return;
        }
        // The matching sequence entry is removed before the result code is examined.
        mSeqMap.remove(mResponse.getSeq());
        if(mResponse.getResult() == 0){
            mView.onSuccess();
            // Only a zero result reaches handleResult; any other code is shown through onFailed
            // and its data is ignored.
            handleResult(mResponse.getObj());
        }else{
            mView.onFailed(ErrorMsgManager.getString(mContext,mResponse.getResult()));
        }
    }
}
