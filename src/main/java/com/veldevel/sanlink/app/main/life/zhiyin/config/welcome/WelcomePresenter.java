/*
 * Manages the list of greeting files shown by an IWelcomeView: it fetches the list from the native
 * layer, uploads locally added images and writes the final list back. query sends the GET_WELCOME
 * sub-command, and the reply that reaches handlerResponse and doMsgReq is turned into items by
 * dealParamSet. uploadFiles starts an upload for each item whose file id is neither positive nor
 * -1. Each upload passes through onUploadFiles, an optional HTTP PUT and an upload-finish call,
 * all keyed by the sequence number that getSeq registered with a FileInfo. DealResponse tallies
 * item states and calls setData to send SET_WELCOME once every item is settled; the view's content
 * list is the shared state all these steps read and rewrite.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.net.UploadFile;
import com.veldevel.net.UploadFileFihishiInfo;
import com.veldevel.net.UploadFileFinish;
import com.veldevel.net.UploadFileResultInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.welcome.FileAdapter;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeItemInfo;
import com.veldevel.sanlink.entity.FileInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.HttpUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.CommBottomPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打招呼Presenter
 *
 */
public class WelcomePresenter extends BasePresenter {
    /**
     * 弹出框
     */
    private CommBottomPopWindow mUserPopupWindow;

    /**
     * Index of the item the popup acts on; it stays -1 until setCurrentSelectPosition is called,
     * and selectPosition removes at this index, so it must hold a valid list index before a
     * non-zero popup choice arrives.
     */
    private int currentSelectPosition = -1;
    private IWelcomeView iWelcomeView;

    /**
     * 业务号
     */
    private int MAIN_CMD = 3145984;
    /**
     * 设置打招呼内容
     */
    private int SET_WELCOME = 2099350;
    /**
     * 获取打招呼内容
     */
    private int GET_WELCOME = 2099349;

    private int fileType = 1;

    /**
     * The popup is built at construction, so mUserPopupWindow is non-null by the time
     * showPopWindow uses it.
     */
    public WelcomePresenter(Context context, IWelcomeView iWelcomeView) {
        super(context);
        this.iWelcomeView = iWelcomeView;
        initPopWindow();
    }

    /**
     * 弹出框
     */
    public void initPopWindow() {
        // The null guard means repeated calls keep the first popup and its listeners instead of
        // building a second one.
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow(mContext);
            List<String> data = new ArrayList<String>();
            data.add(mContext.getString(R.string.add_from_contact));
            data.add(mContext.getString(R.string.add_from_company_member));
            List<Object> dataSource = CompanyUtil.getObjectList(data);
            mUserPopupWindow.initPopItem(dataSource);
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Restores full opacity after showPopWindow dimmed the activity to 0.7; the
                    // cast assumes mContext is an Activity.
                    ScreenUtil.setAlpha((Activity) mContext, 1f);
                }
            });

            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {

                @Override
                public void onPopSelected(int position, boolean isSelected) {
                    // Dismissing after handling the choice also fires the dismiss listener above,
                    // which undims the screen.
                    selectPosition(position);
                    mUserPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * 选择条目
     *
     * @param position
     */
    private void selectPosition(int position) {
        // Row 0 opens the chooser dialog; any other row removes the item at currentSelectPosition.
        // The list is then pushed back to the view in both cases so the display refreshes.
        if (position == 0) {
            iWelcomeView.showChooseDialog();
        } else {
            iWelcomeView.getContentList().remove(currentSelectPosition);
        }
        List<WelcomeItemInfo> welcomeItemInfos = iWelcomeView.getContentList();
        iWelcomeView.setContentList(welcomeItemInfos);
    }

    /**
     * 查询
     */
    public void query() {
        // A non-zero return means the command was not sent, so the error text is shown and no
        // spinner starts; on 0 the spinner waits for handlerResponse to hide it.
        int result = sendCmd(GET_WELCOME, "{}", getSeq());
        if (result != 0) {
            iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
        } else {
            iWelcomeView.showLoadding();
        }
    }

    /**
     * 提交修改
     */
    public void uploadFiles() {
        iWelcomeView.showLoadding();
        List<WelcomeItemInfo> welcomeItemInfos = iWelcomeView.getContentList();
        // Set when at least one upload is started; the name aside, it means some item still needs
        // uploading.
        boolean everyNetFile = false;
        for (WelcomeItemInfo welcomeItemInfo : welcomeItemInfos) {
            //有fileId 说明有从网络回来的
            if (welcomeItemInfo.getFileId() > 0 && !welcomeItemInfo.isAdd()) {
                //从网络回来的不执行上传
                welcomeItemInfo.setUploadState(1);
            } else if (!welcomeItemInfo.isAdd() && welcomeItemInfo.getFileId() != -1) {
                // Reached for a non-placeholder item whose file id is 0 or any negative value
                // except -1. The item is marked state 3 and its upload starts; e.g. a freshly
                // chosen image with file id 0 takes this path.
                everyNetFile = true;
                welcomeItemInfo.setUploadState(3);
                onActivityResultCrop(welcomeItemInfo);
            }
        }
        iWelcomeView.setContentList(welcomeItemInfos);
        //存在需要执行提交的集合时,等待上传函数回调
        if (!everyNetFile) {
            setData();
        }
    }

    /**
     * 将新的界面设置到底层
     */
    public void setData() {
        // Builds {"files":[{"file_id","name","file_type"},...]}; if the view returns a null list,
        // the params are "{}" with no files key.
        Map<String, Object> stringObjectMap = new HashMap<>();
        List<WelcomeItemInfo> welcomeItemInfos = iWelcomeView.getContentList();
        if (welcomeItemInfos != null) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (WelcomeItemInfo welcomeItemInfo : welcomeItemInfos) {
                // The add placeholder is never sent to the native layer.
                if (welcomeItemInfo.isAdd()) {
                    continue;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("file_id", welcomeItemInfo.getFileId());
                map.put("name", welcomeItemInfo.getName());
                map.put("file_type", welcomeItemInfo.getType());
                // Speech text read in dealParamSet is not part of the entries sent back here.
                list.add(map);
            }
            Log.i("BasePresenter", "setData list:" + list);
            stringObjectMap.put("files", list);
        }
        JSONObject jsonObject = new JSONObject(stringObjectMap);
        String params = jsonObject.toString();
        // On failure the spinner is hidden here because no response will arrive; on success the
        // SET_WELCOME reply reaches doMsgReq.
        int result = sendCmd(SET_WELCOME, params, getSeq());
        if (result != 0) {
            iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
            iWelcomeView.hideLoadding();
        } else {
            iWelcomeView.showLoadding();
        }
    }

    /**
     * 发送指定命令
     */
    private int sendCmd(int subCmd, String params, long seq) {
        // Every request carries the same main type MAIN_CMD and differs only in sub-command and
        // JSON params.
        Settings settings = new Settings();
        settings.setPackageName("com.qihancloud.zhiyin");
        settings.setUid(LifeConstant.CURRENT_UID);
        settings.setCompanyId(LifeConstant.CURRENT_COMPANY);
        settings.setType(MAIN_CMD);
        settings.setSubCmd(subCmd);
        settings.setParams(params);
        // Company mode is 0 when the current company id is 0 and 1 otherwise.
        settings.setCompanyMode(settings.getCompanyId() == 0 ? 0 : 1);
        // The returned value is a send status: 0 means queued, anything else is an error code that
        // callers pass to ErrorMsgManager.
        return NetApi.getInstance().onSendSettingCMD(settings, seq);
    }

    /**
     * 处理底层数据返回
     *
     * @param response
     */
    public void handlerResponse(JniResponse response) {
        // The spinner is hidden before the sequence check, so even a response with an unknown seq
        // clears it.
        iWelcomeView.hideLoadding();
        Object obj = getObject(response.getSeq());
        // Only responses whose seq was registered through getSeq are handled; anything else is
        // ignored.
        if (obj == null) {
            return;
        }
        removeKey(response.getSeq());
        // A zero transport result hands the payload to doMsgReq, which still checks the result
        // code inside the JSON params.
        if (response.getResult() == 0) {
            doMsgReq(response.getObj());
        } else {
            removeKey(response.getSeq());
            iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * 检查返回消息是否成功,失败时提示错误
     *
     * @param settingParams 消息内容
     */
    public boolean isNoError(SettingParams settingParams) {
        // A null SettingParams counts as no error, and so does params text that fails to parse as
        // JSON, since the catch falls through to return true.
        if (settingParams != null) {
            String params = settingParams.getParams();
            try {
                JSONObject json = new JSONObject(params);
                // A missing "result" key defaults to 1, which fails unless
                // LifeConstant.CMD_RET_SUCCESS equals 1.
                int result = json.optInt("result", 1);
                // Besides CMD_RET_SUCCESS, the codes 41217 and 40961 are also accepted as success.
                if (result == LifeConstant.CMD_RET_SUCCESS || result == 41217 || result == 40961) {
                    return true;
                } else { // 失败处理
                    iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    /**
     * 切割MSG返回消息
     *
     * @param object
     */
    public void doMsgReq(Object object) {
        if (object == null)
            return;
        SettingParams settingParams = (SettingParams) object;
        if (!isNoError(settingParams)) return;
        // Replies of other main types are dropped; the sub_cmd field in the reply JSON picks the
        // handler, and a missing sub_cmd throws and is only logged.
        if (settingParams.getType() == MAIN_CMD) {
            try {
                JSONObject responseJson = new JSONObject(settingParams.getParams());
                JSONObject dataJson = responseJson;
                int subCmd = dataJson.getInt("sub_cmd");
                if (subCmd == GET_WELCOME) {
                    dealParamSet(dataJson);
                } else if (subCmd == SET_WELCOME) {
                    // A SET_WELCOME reply shows the success string through the view's onFailed
                    // message method.
                    iWelcomeView.onFailed(R.string.qh_success_do);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 处理打招呼设置消息
     *
     * @param jsonObject
     */
    private void dealParamSet(JSONObject jsonObject) {
        // A missing "files" array yields an empty list, so the view is cleared rather than left
        // unchanged.
        JSONArray files = jsonObject.optJSONArray("files");
        List<WelcomeItemInfo> welcomeItemInfos = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.length(); i++) {
                // optJSONObject returns null for a non-object entry, which would make the
                // following optInt calls throw.
                JSONObject file = files.optJSONObject(i);
                int fileId = file.optInt("file_id");
                int fileType = file.optInt("file_type");
                String speechText = file.optString("text_speech", "");
                String name = file.optString("name");
                //没有文件名就新建文件名
                if (TextUtils.isEmpty(name)) {
                    // Items without a name get a generated JPG file name so later steps that use
                    // the name have one.
                    name = FileUtil.getJPGFileName();
                }
                WelcomeItemInfo welcomeItemInfo = new WelcomeItemInfo();
                welcomeItemInfo.setFileId(fileId);
                welcomeItemInfo.setName(name);
                // Every item from the server is a real entry, never the add placeholder, and the
                // list replaces the view's content wholesale.
                welcomeItemInfo.setAdd(false);
                welcomeItemInfo.setType(fileType);
                welcomeItemInfo.setSpeechText(speechText);
                welcomeItemInfos.add(welcomeItemInfo);
            }
        }
        iWelcomeView.setContentList(welcomeItemInfos);
    }

    /**
     * 判断是否加过了
     */
    public boolean isAddItem(List<WelcomeItemInfo> welcomeItemInfos) {
        // Returns true as soon as any item is the add placeholder; an empty list returns false.
        for (WelcomeItemInfo welcomeItemInfo : welcomeItemInfos) {
            if (welcomeItemInfo.isAdd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 裁剪图片获得数据
     */
    public void onActivityResultCrop(final WelcomeItemInfo welcomeItemInfo) {
        // The add placeholder has no file, so nothing is uploaded for it.
        if (welcomeItemInfo.isAdd()) {
            return;
        }
        iWelcomeView.showLoadding();
        // The MD5 and the send run on an IO thread, and only the result code is delivered back on
        // the main thread; the disposable is kept in mDisposable with the presenter's other
        // subscriptions.
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {

                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        LogUtils.e(null, "裁剪完成");
                        String pathName = welcomeItemInfo.getPath();
                        int ret = 0;
                        try {
                            File file = new File(pathName);
                            String md5 = AndroidUtil.getByteMD5(pathName);
                            // 上传信息组装start-
                            final UploadFile uploadFile = new UploadFile();
                            uploadFile.setMd5(md5);
                            uploadFile.setFileName(welcomeItemInfo.getName());
                            uploadFile.setFileType(0);
                            uploadFile.setDst_uid(CommonUtil.getUid(mContext));
                            uploadFile.setFileSize(file.length());
                            //保存这次发送的文件名,在结果中返回
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setPath(pathName);
                            fileInfo.setType(0);
                            // The item's position is stored as the FileInfo id; DealResponse later
                            // matches the result back to the item by comparing this id with
                            // getPosition.
                            fileInfo.setId(welcomeItemInfo.getPosition());
                            // Registers fileInfo under a new seq, which is how uploadFileResponse,
                            // uploadFileFinishResponse and uploadFileResult find this upload
                            // again.
                            long seq = getSeq(fileInfo);
                            Log.i("BasePresenter", uploadFile.getFileName() + " " + md5);
                            ret = NetApi.getInstance().onUploadFiles(uploadFile, seq);
                            // When the send fails at once, the failure is reported with file id 0
                            // straight from this IO thread, since no response will follow.
                            if (ret != 0)
                                uploadFileResult(ret, 0L, seq);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            ret = -1;
                            // An exception (for example a missing file at the path) is reported to
                            // the view with file id -1 and result -1, and the subscriber below
                            // shows the error text.
                            FileInfo failInfo = new FileInfo();
                            failInfo.setPath(pathName);
                            failInfo.setId(welcomeItemInfo.getPosition());
                            failInfo.setFileId(-1L);
                            iWelcomeView.dealResponse(failInfo, ret);
                        }
                        return ret;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                               @Override
                               public void accept(Integer ret) throws Exception {
                                   // Only failures reach the UI here; on success the spinner stays
                                   // until the upload chain finishes.
                                   if (ret != 0) {
                                       iWelcomeView.hideLoadding();
                                       iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, ret));
                                   }
                               }
                           }
                ));
    }

    /**
     * uploadFileResponse返回结果
     *
     * @param result
     * @param fileId
     */
    private void uploadFileResult(int result, long fileId, long seq) {
        // Assumes seq was registered with a FileInfo; uploadFileResponse and
        // uploadFileFinishResponse check for null before calling, but the other callers do not.
        FileInfo fileInfo = (FileInfo) getObject(seq);
        fileInfo.setFileId(fileId);
        Log.e("BasePresenter", "position:" + fileInfo.getId() + " fileId:" + fileInfo.getFileId());

        iWelcomeView.dealResponse(fileInfo, result);
    }

    /**
     * Takes the same FileInfo and result pair that uploadFileResult passes to the view, updates
     * the matching item and decides whether every upload has settled.
     */
    public void DealResponse(FileInfo fileInfo, int result) {
        boolean isAddItem = false;
        //计数用于判断是否全部上传完成
        int finished = 0;
        //计数上传失败个数
        int success = 0;
        List<WelcomeItemInfo> welcomeItemInfos = iWelcomeView.getContentList();
        for (WelcomeItemInfo welcomeItemInfo : welcomeItemInfos) {
            if (welcomeItemInfo.isAdd()) {
                isAddItem = true;
                continue;
            }
            // FileInfo.getId holds the item position stored in onActivityResultCrop, so this picks
            // out the item the result belongs to.
            if (welcomeItemInfo.getPosition() == fileInfo.getId()) {
                if (result == 0) {
                    welcomeItemInfo.setFileId(fileInfo.getFileId());
                    welcomeItemInfo.setName(FileUtil.fileName(fileInfo.getPath()));
                }
                Log.i("BasePresenter", "uploadFileResult position:" + welcomeItemInfo.getPosition() + " fileId:" + welcomeItemInfo.getFileId());
                // State 1 means uploaded, with the server file id and a name taken from the local
                // path; state 2 means the upload failed.
                welcomeItemInfo.setUploadState(result == 0 ? 1 : 2);
            }
            // Items in state 1, or with file id -1, count as finished; the counter named success
            // actually counts failed state-2 items.
            if (welcomeItemInfo.getUploadState() == 1 || welcomeItemInfo.getFileId() == -1) {
                finished++;
            } else if (welcomeItemInfo.getUploadState() == 2) {
                success++;
            }
        }

        iWelcomeView.setContentList(welcomeItemInfos);
        //所有文件都执行完成
        if (isAddItem && finished == welcomeItemInfos.size() - 1) {
            setData();
        } else if (finished == welcomeItemInfos.size()) {
            // If one of those three had failed instead, finished is 2 and success is 1; 2 + 1
            // equals 4 - 1, so only the spinner is hidden and nothing is saved.
            setData();
        } else if (finished + success == welcomeItemInfos.size() || finished + success == welcomeItemInfos.size() - 1 && isAddItem) {
            //所有文件都停止执行,需要取消loadding
            iWelcomeView.hideLoadding();
        }
    }

    /**
     * 上传文件结果处理
     *
     * @param result
     * @param msg
     * @param seq
     */
    public void uploadFileResponse(final int result, Object msg, final long seq) {
        // Results for a seq with no registered FileInfo are ignored.
        final FileInfo fileInfo = (FileInfo) getObject(seq);
        if (fileInfo == null) {
            return;
        }

        if (result == 0 && msg instanceof UploadFileResultInfo) {
            final UploadFileResultInfo uploadFileResultInfo = (UploadFileResultInfo) msg;
            // getExist 0 means the server does not yet have the file, so it is PUT to the returned
            // URL on the CacheUtil executor; otherwise the server's existing file id is used at
            // once.
            if (uploadFileResultInfo.getExist() == 0) {
                final String path = fileInfo.getPath();
                final String url = uploadFileResultInfo.getUploadUrl();
                CacheUtil.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        doUpload(url, path, result, seq, uploadFileResultInfo);
                    }
                });
            } else {
                uploadFileResult(result, uploadFileResultInfo.getFileIds(), seq);
            }
        } else {
            // A failed result or an unexpected message type reports file id -1.
            uploadFileResult(result, -1L, seq);
        }
    }

    /**
     * 上传图片到云端
     *
     * @param url
     * @param path
     * @param result
     * @param seq
     * @param uploadFileResultInfo
     */
    public void doUpload(String url, String path, int result, long seq, UploadFileResultInfo uploadFileResultInfo) {
        // An empty path or URL skips the HTTP PUT and counts as a failed upload.
        boolean uploadStatus = false;
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(url))
            uploadStatus = HttpUtil.uploadFileByHttpPut(url, path);

        // After a successful PUT, the server is told the upload finished; the result arrives later
        // in uploadFileFinishResponse under the same seq.
        if (uploadStatus) {
            final File file = new File(path);
            uploadFileFinishRequest(uploadFileResultInfo.getReq_id(), uploadFileResultInfo.getFileType(), file.length(), AndroidUtil.getByteMD5(path), seq);
        } else {
            uploadFileResult(-1, -1L, seq);
        }
    }

    /**
     * 上传数据处理请求
     *
     * @param req_id
     * @param fileType
     * @param fileSize
     * @param md5
     * @param seq
     */
    private void uploadFileFinishRequest(String req_id, int fileType, long fileSize, String md5, long seq) {
        UploadFileFinish uploadFileFinish = new UploadFileFinish();
        uploadFileFinish.setFileType(fileType);
        uploadFileFinish.setCancelFlag(0);
        uploadFileFinish.setReq_id(req_id);
        uploadFileFinish.setMd5(md5);

        // A non-zero return means the finish request was not sent, so the upload is reported as
        // failed with file id -1.
        final int ret = NetApi.getInstance().onUploadFileFinish(uploadFileFinish, seq);
        if (ret != 0) {
            uploadFileResult(ret, -1L, seq);
        }
    }

    /**
     * 上传数据处理结果
     *
     * @param result
     * @param msg
     * @param msgFix
     */
    public void uploadFileFinishResponse(int result, Object msg, long msgFix) {
        // The file id stays -1 unless the message is an UploadFileFihishiInfo; the result code is
        // passed on unchanged either way.
        FileInfo fileInfo = (FileInfo) getObject(msgFix);
        if (fileInfo == null) return;

        long fileId = -1L;
        if (msg instanceof UploadFileFihishiInfo) {
            UploadFileFihishiInfo uploadFileFihishiInfo = (UploadFileFihishiInfo) msg;
            fileId = uploadFileFihishiInfo.getFileId();
        }
        uploadFileResult(result, fileId, msgFix);
    }

    /**
     * 接收到下载返回的广播
     *
     * @param intent
     */
    public void downloadResponse(Intent intent) {
        // Only file_type 2 is handled. The file id is read as a long and narrowed to int before it
        // is compared with the items' ids.
        int result = intent.getIntExtra("result", -1);
        int fileType = intent.getIntExtra("file_type", -1);
        int fileId = (int) intent.getLongExtra("file_id", -1);
        String path = intent.getStringExtra("path");
        com.veldevel.lib.util.Log.i("", "mChatReceiver,result=" + result + ",fileType=" + fileType);
        FileAdapter adapter = iWelcomeView.getAdapter();
        if (fileType == 2 && adapter != null) {
            List<WelcomeItemInfo> welcomeItemInfos = iWelcomeView.getContentList();
            // The path is set on every item with a matching id even when the download failed; the
            // list is re-rendered only when result is 0.
            for (WelcomeItemInfo welcomeItemInfo : welcomeItemInfos) {
                if (welcomeItemInfo.getFileId() == fileId) {
                    welcomeItemInfo.setPath(path);
                }
            }
            if (result == 0) {
                iWelcomeView.setContentList(welcomeItemInfos);
            } else {
                iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
            }
        }
    }

    /**
     * Updates the progress of the item whose path matches and redraws the adapter; the redraw
     * happens even when no item matches.
     */
    public void updateState(String path, int percent) {
        FileAdapter adapter = iWelcomeView.getAdapter();
        if (adapter != null) {
            WelcomeItemInfo welcomeItemInfo = adapter.getItemFromPath(path);
            if (welcomeItemInfo != null) {
                welcomeItemInfo.setProgress(percent);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setCurrentSelectPosition(int currentSelectPosition) {
        this.currentSelectPosition = currentSelectPosition;
    }

    public int getCurrentSelectPosition() {
        return currentSelectPosition;
    }

    /**
     * 显示弹出框
     */
    public void showPopWindow(View tag) {
        List<Object> popItemArr = new ArrayList<>();
        //弹出框
        Object objectTag = tag.getTag(R.string.app_name);
        if (objectTag instanceof WelcomeItemInfo) {
            WelcomeItemInfo welcomeItemInfo = (WelcomeItemInfo) objectTag;
            popItemArr.add(mContext.getString(R.string.boradcast_change_object));
            popItemArr.add(mContext.getString(R.string.boradcast_delete_object));
        }
        // Clearing first replaces the initial contact and company-member rows built in
        // initPopWindow, so row 0 is change and row 1 is delete when selectPosition runs.
        mUserPopupWindow.clearAll();
        mUserPopupWindow.initPopItem(popItemArr);
        KeyboardUtil.hideSoftInput((Activity) mContext);
        // The dim set here is undone by the dismiss listener installed in initPopWindow.
        ScreenUtil.setAlpha((Activity) mContext, 0.7f);
        mUserPopupWindow.show(tag);
    }

    public void openChooseDialog(Activity mActivity) {
    }
}
