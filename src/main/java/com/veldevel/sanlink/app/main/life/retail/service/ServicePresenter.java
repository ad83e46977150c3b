/*
 * Backs a retail service settings screen for the current robot account. It loads and saves the
 * service record (tip text, ad words and one ad image or video), the theme binding and the logo
 * binding, each as a JSON POST to an endpoint under base_url, and pushes the results into
 * IServiceView. Every request runs inside an RxJava Flowable whose map step runs on the io
 * scheduler and whose results arrive on the main thread, and each subscription is added to
 * mDisposable. A picked file is wrapped in a WelcomeItemInfo at position 100 (ad) or 101 (logo)
 * and sent through NetApi under a seq. Every upload outcome is funnelled through uploadFileResult,
 * and DealResponse matches the FileInfo id to 100 or 101, then calls saveData or updateLogo. The
 * fields serviceId, themeId and logo_id decide whether each later request sends "add" or "modify".
 */
package com.veldevel.sanlink.app.main.life.retail.service;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.net.UploadFile;
import com.veldevel.net.UploadFileFihishiInfo;
import com.veldevel.net.UploadFileFinish;
import com.veldevel.net.UploadFileResultInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeItemInfo;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.FileInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.HttpUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.Util;
import com.veldevel.sanlink.view.CommBottomPopWindow;
import com.veldevel.sanlink.view.RemindDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicePresenter extends BasePresenter {

    private IServiceView iServiceView;

    /**
     * Stays 0 until queryData finds an existing record or saveData receives a new_id. While it is
     * nonzero, saveData sends "modify" together with service_id instead of "add".
     */
    private int serviceId = 0;

    /**
     * A 1-based index into list, so the shown name is list.get(theme - 1); the starting value 2
     * shows the second name added in initPopWindow. updateTheme also sends this value as
     * bind_theme_id.
     */
    private int theme = 2;

    /**
     * Id of the existing theme binding, taken from queryTheme. A value above 0 makes updateTheme
     * send "modify" with this id; otherwise it sends "add".
     */
    private int themeId = 0;

    private long trade_file_id = 0;

    /**
     * 0 makes updateLogo send "add", a value above 0 sends "modify". Set by queryTradeMark and
     * updateLogo, and reset to 0 after a successful delete through bindLogo.
     */
    private int logo_id = 0;

    /**
     * Theme names in popup order. Popup position p maps to theme p + 1, so the order in which
     * initPopWindow adds the names must match the server's theme ids.
     */
    private List<String> list = new ArrayList<>();

    /**
     * The picked ad media, built by setLogoImage with position 100. DealResponse finds it by
     * comparing that position with the FileInfo id, and updateState compares its path with
     * progress keys.
     */
    private WelcomeItemInfo welcomeItemInfo;

    /**
     * The picked logo (position 101), or an item holding only a url that queryTradeMark creates.
     * It is set back to null after a successful updateLogo or deleteLogo, and updateLogo does
     * nothing while it is null.
     */
    private WelcomeItemInfo tradeMarkItemInfo;

    /**
     * 0 selects the ad slot: the picker allows every media type and delete calls deleteAdv. Any
     * other value selects the logo slot: the picker allows images only and delete calls
     * deleteLogo.
     */
    private int selectType = 0;

    /**
     * Created on the first deleteItem call and reused afterwards, so its confirm listener is
     * attached once.
     */
    private RemindDialog mExitDialog;

    /**
     * Index of the speech item to remove. deleteItem writes it before showing the dialog, and
     * doDeleteItem reads it once the user confirms.
     */
    private int selectPosition;

    private int mMaxWidth;

    private int mMaxHeight;

    /**
     * Set to 60200 by openChooseDialog and passed to the picker as mediaFilterSize.
     */
    private int mMaxSize;

    /**
     * Holds the current ad image value. It is taken from adv_img in queryData or from the upload
     * url in DealResponse, and saveData sends it as the only adv_img entry when it is non-empty.
     * DealResponse and deleteAdv leave at most one of this field and video_file_id non-empty.
     */
    private String image_file_id;

    /**
     * The video counterpart of image_file_id. saveData places it in adv_video_url when it is
     * non-empty.
     */
    private String video_file_id;

    /**
     * Filled in the constructor. Every request URL is built as base_url followed by "/operate_..."
     * for the endpoint it needs.
     */
    private String base_url = "";

    /**
     * Theme chooser. It is first built with two other labels, but showPopWindow clears those and
     * loads the theme names from list every time it opens.
     */
    private CommBottomPopWindow mUserPopupWindow;

    /**
     * Edit menu for the selected media slot: item 0 reopens the picker, and any other item deletes
     * according to selectType.
     */
    private CommBottomPopWindow editWindow;

    /**
     * Sent as the Settings type by sendCmd; UPDATE_CMD is sent as its sub-command.
     */
    private int MAIN_CMD = 3145984;

    private int UPDATE_CMD = 2099355;

    public ServicePresenter(Context context, IServiceView iServiceView) {
        // The superclass stores the context as mContext, which initPopWindow reads in the very
        // next call.
        super(context);
        this.iServiceView = iServiceView;
        // Runs before any request, so list is already filled and the default theme name is shown
        // when queryTheme later indexes into list.
        initPopWindow();
        base_url = new Constant.Retail().getReuqestUrl(context);
        // The view starts with an empty speech list until queryData sets the loaded one.
        iServiceView.setAdapter(new ArrayList<SpeechItem>());
        initEditPopWindow();
    }

    public void addSpeech() {

    }

    /**
     * Appends to list without clearing it, so calling it a second time would duplicate the names;
     * the constructor calls it once. With the default theme 2, list.get(1) shows the basic theme
     * name.
     */
    public void initPopWindow() {
        list.add(mContext.getString(R.string.retail_service_theme_fashion));
        list.add(mContext.getString(R.string.retail_service_theme_basic));
        list.add(mContext.getString(R.string.retail_service_theme_metal));
        list.add(mContext.getString(R.string.retail_service_theme_cat));
        iServiceView.setTheme(list.get(theme - 1));
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow<>(mContext);
            List<String> listLogin = new ArrayList<>();
            listLogin.add(mContext.getString(R.string.add_from_contact));
            listLogin.add(mContext.getString(R.string.add_from_company_member));
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(listLogin));
            // Restores full opacity after showPopWindow dimmed the screen to 0.7.
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtil.setAlpha((Activity) mContext, 1f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int pos, boolean isChecked) {
                    selectPosition(pos);
                    mUserPopupWindow.dismiss();
                }
            });

        }
    }

    /**
     * Builds the change/delete menu once; the null check keeps the listeners from being attached
     * again.
     */
    public void initEditPopWindow() {
        if (editWindow == null) {
            editWindow = new CommBottomPopWindow<>(mContext);
            List<String> listLogin = new ArrayList<>();
            listLogin.add(mContext.getString(R.string.boradcast_change_object));
            listLogin.add(mContext.getString(R.string.boradcast_delete_object));
            editWindow.initPopItem(CompanyUtil.getObjectList(listLogin));
            editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtil.setAlpha((Activity) mContext, 1f);
                }
            });
            editWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int pos, boolean isChecked) {
                    // Item 0 reopens the picker with one selectable file, which replaces the
                    // current media through the normal upload path.
                    if (pos == 0) {
                        openChooseDialog((Activity) mContext, 1);
                    } else {
                        if (getSelectType() == 0) {
                            deleteAdv();
                        } else {
                            deleteLogo();
                        }
                    }
                    editWindow.dismiss();
                }
            });

        }
    }

    /**
     * Hides the keyboard and dims the screen; the editWindow dismiss listener sets the opacity
     * back to 1.
     */
    public void showEditPopWindow(View v) {
        KeyboardUtil.hideSoftInput((Activity) mContext);
        ScreenUtil.setAlpha((Activity) mContext, 0.7f);
        editWindow.show(v);
    }

    private void selectPosition(int position) {
        // Converts the 0-based popup position into the 1-based theme id before updateTheme posts
        // it, so position 0 is sent as "[1]".
        theme = position + 1;
        updateTheme();
    }

    public void showPopWindow(View v) {
        // Replaces the items created in initPopWindow with the theme names on every open, so the
        // position a tap reports indexes list.
        mUserPopupWindow.clearAll();
        mUserPopupWindow.initPopItem(list);
        KeyboardUtil.hideSoftInput((Activity) mContext);
        ScreenUtil.setAlpha((Activity) mContext, 0.7f);
        mUserPopupWindow.show(v);
    }

    /*
    首先查询服务信息,如果有 就显示该服务信息
     */
    public void queryData() {
        // Each outcome, success or error, calls hideLoading, which pairs with this showLoading.
        iServiceView.showLoading();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public String apply(Integer integer) throws Exception {
                        // Runs on the io thread. It posts
                        // {"action":"get","cons_type":"2","cons_content":<robot account>} and
                        // hands the raw response text on to the main thread.
                        String url = String.format("%s/operate_retail_service_bind", base_url);
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "get");
                        params.put("cons_type", "2");
                        params.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);
                        String content = new JSONObject(params).toString();
                        return Util.sendHttpPost(url, content);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        iServiceView.hideLoading();
                        // Starts empty, so an empty body, a code other than 200 or an empty data
                        // array still leaves the view with an empty speech list at the end.
                        List<SpeechItem> list = new ArrayList<>();
                        if (!TextUtils.isEmpty(content)) {
                            JSONObject response = new JSONObject(content);
                            if (response != null && response.optInt("code") == 200) {
                                JSONArray data = response.optJSONArray("data");
                                if (data != null && data.length() > 0) {
                                    // Only the first record is read. Its id becomes serviceId, so
                                    // the next saveData modifies this record instead of adding a
                                    // new one.
                                    JSONObject jsonObject = data.optJSONObject(0);
                                    serviceId = jsonObject.optInt("id");
                                    JSONArray adv_imgs = jsonObject.optJSONArray("adv_img");
                                    JSONArray adv_videos = jsonObject.optJSONArray("adv_video");
                                    JSONArray speechs = jsonObject.optJSONArray("adv_word");
                                    JSONArray service = jsonObject.optJSONArray("index_tip");
                                    if (service != null) {
                                        // Each tip entry overwrites the service text, so the last
                                        // entry is what stays shown; a non-null entry also makes
                                        // the ad delete button visible.
                                        for (int i = 0; i < service.length(); i++) {
                                            Object obj = service.get(i);
                                            if (obj == null) {
                                                obj = "";
                                            } else {
                                                iServiceView.hideAdvDelete(false);
                                            }
                                            iServiceView.setServiceText(obj.toString());
                                        }
                                    }
                                    if (speechs != null) {
                                        for (int i = 0; i < speechs.length(); i++) {
                                            Object obj = speechs.get(i);
                                            SpeechItem item = new SpeechItem();
                                            // Ids follow array order (0, 1, 2, ...), so they match
                                            // each word's position in adv_word.
                                            item.setId(i);
                                            item.setSpeech(obj.toString());
                                            list.add(item);
                                        }
                                    }
                                    // An exception while reading the media arrays is only printed,
                                    // so the method still reaches the setAdapter call below.
                                    try {
                                        if (adv_imgs != null) {
                                            for (int i = 0; i < adv_imgs.length(); i++) {
                                                Object obj = adv_imgs.get(i);
                                                if (obj == null) {
                                                    obj = "";
                                                } else {
                                                    iServiceView.hideAdvDelete(false);
                                                }
                                                // The last entry wins, and images and videos draw
                                                // into the same view from getAdvImage, so a video
                                                // entry is loaded after an image and replaces it.
                                                image_file_id = obj.toString();
                                                NewBitmapManager.loadBitmap(mContext, obj.toString(), com.veldevel.sanlink.R.mipmap.adv, 0, iServiceView.getAdvImage());
                                            }
                                        }
                                        if (adv_videos != null) {
                                            for (int i = 0; i < adv_videos.length(); i++) {
                                                Object obj = adv_videos.get(i);
                                                if (obj == null) {
                                                    obj = "";
                                                } else {
                                                    iServiceView.hideAdvDelete(false);
                                                }
                                                video_file_id = obj.toString();
                                                NewBitmapManager.loadBitmap(mContext, obj.toString(), com.veldevel.sanlink.R.mipmap.shipin_default, 0, iServiceView.getAdvImage());
                                            }
                                        }
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }

                                }
                            }
                        }
                        iServiceView.setAdapter(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request or parse still clears the loading state and reports a
                        // network error.
                        iServiceView.hideLoading();
                        iServiceView.onFailed(R.string.network_error);
                    }
                }));
    }

    /**
     * Binds a service record to the current robot account. For example, id 57 is sent as
     * bind_service_id "[57]". The response body is not inspected; success only hides the loading
     * state.
     */
    public void bindData(final int id) {
        iServiceView.showLoading();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public String apply(Integer integer) throws Exception {
                        String ids = String.format("[%d]", id);
                        String url = String.format("%s/operate_retail_service_bind", base_url);
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "add");
                        params.put("cons_type", "2");
                        params.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);
                        params.put("bind_service_id", ids);
                        String content = new JSONObject(params).toString();
                        return Util.sendHttpPost(url, content);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        iServiceView.hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iServiceView.onFailed(R.string.network_error);
                    }
                }));
    }

    public void saveData() {
        iServiceView.showLoading();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        // Logs the company and uid, then builds either an add or a modify request
                        // depending on serviceId.
                        Log.i("BasePresenter", "companyId:" + LifeConstant.CURRENT_COMPANY + " uid:" + Constant.UID);
                        String url = String.format("%s/operate_retail_service", base_url);
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "add");
                        if (serviceId != 0) {
                            params.put("action", "modify");
                            params.put("service_id", serviceId);
                        }
                        // Default empty arrays, each built as a JSON text. Because they are put
                        // into params as strings, the outer JSONObject escapes them, for example
                        // "{\"adv_img\":[]}".
                        params.put("adv_img_url", "{" + '"' + "adv_img" + '"' + ":[]}");
                        params.put("adv_video_url", "{" + '"' + "adv_video" + '"' + ":[]}");
                        params.put("adv_word", "{" + '"' + "adv_word" + '"' + ":[]}");
                        String serviceText = iServiceView.getServiceText();
                        // escaped JSON array with the single service text
                        String advText = new JSONArray().put(String.valueOf(serviceText)).toString();
                        params.put("index_tip", advText);
                        ServiceAdapter adapter = iServiceView.getAdapter();
                        // When an adapter exists, adv_word is rebuilt from every speech in list
                        // order, replacing the empty default.
                        if (adapter != null) {
                            Map<String, Object> wordMap = new HashMap<>();
                            List<String> listWord = new ArrayList<>();
                            for (int i = 0; i < adapter.getCount(); i++) {
                                listWord.add(adapter.getItem(i).getSpeech());
                            }
                            wordMap.put("adv_word", listWord);
                            params.put("adv_word", new JSONObject(wordMap).toString());//{"adv_word":["欢迎大驾光临","欢迎大驾光临"]}
                        }
                        // A non-empty id replaces the default with a one-element array; for
                        // example, image_file_id "x" becomes {"adv_img":["x"]}. An empty id keeps
                        // the empty array, which is how deleteAdv clears the media on the server.
                        if (!TextUtils.isEmpty(image_file_id)) {
                            params.put("adv_img_url", "{" + '"' + "adv_img" + '"' + ":[\"" + image_file_id + "\"" + "]}");
                        }
                        if (!TextUtils.isEmpty(video_file_id)) {
                            params.put("adv_video_url", "{" + '"' + "adv_video" + '"' + ":[\"" + video_file_id + "\"" + "]}");
                        }
                        String content = new JSONObject(params).toString();
                        return Util.sendHttpPost(url, content);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        iServiceView.hideLoading();
                        if (!TextUtils.isEmpty(content)) {
                            JSONObject response = new JSONObject(content);
                            if (response != null && response.optInt("code") == 200) {
                                JSONObject data = response.optJSONObject("data");
                                // A data object means a record was created: its new_id becomes
                                // serviceId and is bound to the robot account. A response without
                                // data shows the success message instead.
                                if (data != null) {
                                    int id = data.optInt("new_id");
                                    serviceId = id;
                                    bindData(id);
                                } else {
                                    iServiceView.showMsg(R.string.qh_success_do);
                                }
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iServiceView.onFailed(R.string.network_error);
                    }
                }));
    }

    /**
     * optionSize caps how many files can be picked. The last argument passed to start is 2 for the
     * ad slot and 1 for the logo slot.
     */
    public void openChooseDialog(Activity mActivity, int optionSize) {
        try {
            mMaxHeight = ServiceActivity.PIC_HEIGHT;
            mMaxWidth = ServiceActivity.PIC_WIDTH;
            mMaxSize = 60200;
            int mimeType = MimeType.ofImage();
            // The ad slot accepts every media type, which is how a video can reach setLogoImage;
            // the logo slot keeps images only.
            if (selectType == 0) {
                mimeType = MimeType.ofAll();
            }
            Phoenix.with().theme(PhoenixOption.THEME_BLUE).fileType(mimeType)
                    .maxPickNumber(optionSize).minPickNumber(0).spanCount(4)
                    .enablePreview(false).enableCamera(true).enableAnimation(false)
                    .enableCompress(true).compressPictureFilterSize(300).compressVideoFilterSize(2018)
                    .thumbnailHeight(160).thumbnailWidth(160)
                    .enableClickSound(false).videoFilterTime(0).mediaFilterSize(mMaxSize)
                    .start(mActivity, 1, selectType == 0 ? 2 : 1);
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Takes only the first path, so an empty list throws. The type is 2 when isVideo matches the
     * path and 1 otherwise. Position 100 is the key that DealResponse later compares with
     * FileInfo.getId().
     */
    public void setLogoImage(List<String> mResult) {
        iServiceView.setUploading(true);
        String file = mResult.get(0);
        welcomeItemInfo = new WelcomeItemInfo();
        welcomeItemInfo.setName(FileUtil.fileName(file));
        welcomeItemInfo.setPath(file);
        welcomeItemInfo.setName(FileUtil.fileName(file));
        // The type is read again in DealResponse, after the path there may have been blanked, to
        // decide whether the upload is stored as video or image.
        int type = isVideo(file) ? 2 : 1;
        welcomeItemInfo.setType(type);
        welcomeItemInfo.setFileId(0);
        welcomeItemInfo.setPosition(100);
        onActivityResultCrop(welcomeItemInfo);
    }

    /**
     * Same as setLogoImage for the logo slot, but position 101 sends the result to the logo branch
     * of DealResponse, and setUploading2 is used.
     */
    public void setTradeMarkImage(List<String> mResult) {
        iServiceView.setUploading2(true);
        String file = mResult.get(0);
        tradeMarkItemInfo = new WelcomeItemInfo();
        tradeMarkItemInfo.setName(FileUtil.fileName(file));
        tradeMarkItemInfo.setPath(file);
        tradeMarkItemInfo.setName(FileUtil.fileName(file));
        int type = isVideo(file) ? 2 : 1;
        tradeMarkItemInfo.setType(type);
        tradeMarkItemInfo.setFileId(0);
        tradeMarkItemInfo.setPosition(101);
        onActivityResultCrop(tradeMarkItemInfo);
    }

    public void onActivityResultCrop(final WelcomeItemInfo itemInfo) {
        // Items flagged as add do not start an upload.
        if (itemInfo.isAdd()) {
            return;
        }
        iServiceView.showLoading();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        LogUtils.e(null, "裁剪完成");
                        // Runs on the io thread. It hashes the file, describes it in an UploadFile
                        // and registers a FileInfo under a new seq. The FileInfo id is the item
                        // position (100 or 101), and the later responses look the FileInfo up
                        // again by that seq.
                        String path = itemInfo.getPath();
                        File tmpFile = new File(path);
                        int result = 0;
                        try {
                            String md5 = AndroidUtil.getByteMD5(path);
                            UploadFile uploadFile = new UploadFile();
                            uploadFile.setMd5(md5);
                            uploadFile.setFileName(itemInfo.getName());
                            int fileType = 0;
                            uploadFile.setFileType(fileType);
                            uploadFile.setDst_uid(CommonUtil.getUid(mContext));
                            uploadFile.setFileSize(tmpFile.length());
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setPath(path);
                            fileInfo.setType(fileType);
                            fileInfo.setId(itemInfo.getPosition());
                            final long seq = getSeq(fileInfo);
                            android.util.Log.i("BasePresenter", uploadFile.getFileName() + " " + md5);
                            result = NetApi.getInstance().onUploadFiles(uploadFile, seq);
                            // A nonzero result means the upload request itself was refused. It is
                            // reported right away through uploadFileResult with file id 0, and the
                            // error message is then shown on the main thread.
                            if (result != 0) {
                                uploadFileResult(result, 0, seq);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result != 0) {
                            iServiceView.hideLoading();
                            iServiceView.onFailed(ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iServiceView.onFailed(R.string.network_error);
                    }
                }));
    }

    private void uploadFileResult(int result, long fileIds, long seq) {
        // Every upload outcome ends here: a refused request, an existing file, a failed PUT, a
        // refused finish request or a finish response. It recovers the FileInfo by seq, stores the
        // file id and passes both to the view.
        FileInfo fileInfo = (FileInfo) getObject(seq);
        fileInfo.setFileId(fileIds);
        android.util.Log.e("BasePresenter", "position:" + fileInfo.getId() + " fileId:" + fileInfo.getFileId());
        iServiceView.dealResponse(fileInfo, result);
    }

    public void DealResponse(FileInfo fileInfo, int result) {
        // A nonzero result shows an error, but the matching item is still updated, with upload
        // state 2 and the failure flags.
        if (result != 0) {
            iServiceView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        // The ad branch runs only when this FileInfo came from welcomeItemInfo, that is, when both
        // carry position 100.
        if (null != welcomeItemInfo && welcomeItemInfo.getPosition() == fileInfo.getId()) {
            welcomeItemInfo.setFileId(fileInfo.getFileId());
            welcomeItemInfo.setName(FileUtil.fileName(fileInfo.getPath()));
            welcomeItemInfo.setUrl(fileInfo.getUrl());
            String path = fileInfo.getPath();
            ImageView image_thumb = iServiceView.getAdvImage();
            int defaultImage = com.veldevel.sanlink.R.mipmap.adv;
            if (isVideo(path)) {
                defaultImage = com.veldevel.sanlink.R.mipmap.shipin_default;
            }
            if (!TextUtils.isEmpty(path)) {
                // For videos the path is set to "", so loadBitmap shows the shipin_default
                // placeholder instead of decoding the video file.
                if (isVideo(path)) {
                    path = "";
                }
                NewBitmapManager.loadBitmap(mContext, path, defaultImage, 0, image_thumb);
            } else {
                // With no local path, the thumbnail is loaded from the item url together with the
                // file id. A type 2 item again gets "" so that the video placeholder is shown.
                path = welcomeItemInfo.getUrl();

                Log.i("Adapter", path);
                if (welcomeItemInfo.getType() == 2) {
                    path = "";
                }
                NewBitmapManager.loadBitmap(mContext, path, fileInfo.getFileId(), defaultImage, 0, image_thumb);
            }
            // The type check is what catches videos from a local path, because path was already
            // blanked. For example, "/a/b.mp4" becomes "", isVideo("") is false, and type 2 still
            // routes the url into video_file_id.
            if (isVideo(path) || welcomeItemInfo.getType() == 2) {
                video_file_id = welcomeItemInfo.getUrl();
                image_file_id = "";
            } else {
                image_file_id = welcomeItemInfo.getUrl();
                video_file_id = "";
            }
            android.util.Log.i("BasePresenter", "uploadFileResult position:" + welcomeItemInfo.getPosition() + " fileId:" + welcomeItemInfo.getFileId());
            // Upload state 1 means success and 2 means failure. On failure the ad delete button is
            // hidden.
            welcomeItemInfo.setUploadState(result == 0 ? 1 : 2);
            iServiceView.setState(result == 0 ? true : false);
            iServiceView.hideLoading();
            iServiceView.hideAdvDelete(result == 0 ? false : true);
            // Only a successful upload saves the record, so the server then receives the new media
            // value through saveData.
            if (result == 0) {
                saveData();
            }
        }
        // The logo branch, matched by position 101. It can run in the same call as the ad branch
        // only when both items carry the same position, which the setters above never assign.
        if (null != tradeMarkItemInfo && tradeMarkItemInfo.getPosition() == fileInfo.getId()) {
            tradeMarkItemInfo.setFileId(fileInfo.getFileId());
            tradeMarkItemInfo.setName(FileUtil.fileName(fileInfo.getPath()));
            tradeMarkItemInfo.setUrl(fileInfo.getUrl());
            String path = fileInfo.getPath();
            ImageView image_thumb = iServiceView.getTradeMarkImage();
            int defaultImage = com.veldevel.sanlink.R.mipmap.bg_add;
            if (!TextUtils.isEmpty(path)) {
                NewBitmapManager.loadBitmap(mContext, path, defaultImage, 0, image_thumb);
            } else {
                String url = tradeMarkItemInfo.getUrl();
                // A null url becomes "", so the bg_add placeholder is shown.
                if (url == null) {
                    url = "";
                }

                Log.i("Adapter", url);
                NewBitmapManager.loadBitmap(mContext, url, defaultImage, 0, image_thumb);
            }
            android.util.Log.i("BasePresenter", "uploadFileResult position:" + tradeMarkItemInfo.getPosition() + " fileId:" + tradeMarkItemInfo.getFileId());
            tradeMarkItemInfo.setUploadState(result == 0 ? 1 : 2);
            iServiceView.setState2(result == 0 ? true : false);
            iServiceView.hideLoading();
            // A successful logo upload shows the delete button and posts the logo through
            // updateLogo, which then binds it or sends the update command.
            if (result == 0) {
                iServiceView.showDelete(true);
                updateLogo();
            }
        }

    }

    public WelcomeItemInfo getTradeMarkItemInfo() {
        return tradeMarkItemInfo;
    }

    /**
     * Clears both media values and resets the thumbnail before saveData. saveData then sends empty
     * adv_img and adv_video arrays, which clears the ad on the server.
     */
    public void deleteAdv() {
        image_file_id = "";
        video_file_id = "";
        NewBitmapManager.loadBitmap(mContext, "", com.veldevel.sanlink.R.mipmap.adv, 0, iServiceView.getAdvImage());
        iServiceView.hideAdvDelete(true);
        saveData();
    }

    public void deleteLogo() {
        // Posts a delete for the current logo_id, wrapped in brackets; for example, 12 is sent as
        // "[12]".
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public String apply(Integer integer) throws Exception {
                        if (tradeMarkItemInfo != null) {
                            String img = tradeMarkItemInfo.getUrl();
                        }
                        String url = String.format("%s/operate_logo_img", base_url);
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "delete");
                        params.put("logo_id", "[" + logo_id + "]");
                        String content = new JSONObject(params).toString();
                        return Util.sendHttpPost(url, content);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        iServiceView.hideLoading();
                        try {
                            if (!TextUtils.isEmpty(content)) {
                                Log.i("BasePresenter", content);
                                JSONObject response = new JSONObject(content);
                                if (null != response) {
                                    // On success it drops the local logo item, unbinds through
                                    // bindLogo(0), resets the thumbnail to bg_add and hides the
                                    // delete button. A non-200 code shows the server's msg.
                                    if (response.optInt("code") == 200) {
                                        tradeMarkItemInfo = null;
                                        bindLogo(0);
                                        ImageView image_thumb = iServiceView.getTradeMarkImage();
                                        NewBitmapManager.loadBitmap(mContext, "", com.veldevel.sanlink.R.mipmap.bg_add, 0, image_thumb);
                                        iServiceView.showDelete(false);
                                    } else {
                                        String msg = response.optString("msg");
                                        iServiceView.onFailed(msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            iServiceView.hideLoading();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iServiceView.hideLoading();
                        iServiceView.onFailed(R.string.network_error);
                    }
                }));
    }

    public void updateLogo() {
        // Nothing to post until a logo has been picked or loaded by queryTradeMark.
        if (tradeMarkItemInfo == null) {
            return;
        }
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public String apply(Integer integer) throws Exception {
                        String img = "";
                        if (tradeMarkItemInfo != null) {
                            img = tradeMarkItemInfo.getUrl();
                        }
                        String url = String.format("%s/operate_logo_img", base_url);
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", logo_id > 0 ? "modify" : "add");
                        // The url is wrapped as a one-element JSON array string; for example, url
                        // "u" becomes {"logo_img":["u"]}. logo_id is sent as well, 0 when adding.
                        params.put("logo_img", String.format("{\"logo_img\":[\"%s\"]}", img));
                        params.put("logo_id", logo_id);
                        String content = new JSONObject(params).toString();
                        return Util.sendHttpPost(url, content);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        iServiceView.hideLoading();
                        try {
                            if (!TextUtils.isEmpty(content)) {
                                Log.i("BasePresenter", content);
                                JSONObject response = new JSONObject(content);
                                if (null != response) {
                                    if (response.optInt("code") == 200) {
                                        // Clears the item so that a second updateLogo call does
                                        // nothing until a new logo is picked or loaded.
                                        tradeMarkItemInfo = null;
                                        JSONObject data = response.optJSONObject("data");
                                        // A data object means a new logo record was created. Its
                                        // new_id is stored before bindLogo runs, and bindLogo
                                        // reads logo_id for the request. Without data, only the
                                        // update command is sent.
                                        if (data != null) {
                                            logo_id = data.optInt("new_id");
                                            bindLogo(logo_id);
                                        } else {
                                            sendUpdateCmd();
                                        }
                                    } else {
                                        String msg = response.optString("msg");
                                        iServiceView.onFailed(msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            iServiceView.hideLoading();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iServiceView.hideLoading();
                        iServiceView.onFailed(R.string.network_error);
                    }
                }));
    }

    /**
     * id 0 unbinds and any other value binds. bind_logo_id is built from the field logo_id, not
     * from the argument. When adding, updateLogo has already set logo_id equal to id. When
     * deleting, logo_id still holds the id being removed, because it is reset only after the
     * server confirms.
     */
    private void bindLogo(int id) {
        mDisposable.add(Flowable.just(id)
                .map(new Function<Integer, String>() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public String apply(Integer integer) throws Exception {
                        String url = String.format("%s/operate_logo_bind", base_url);
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", integer == 0 ? "delete" : "add");
                        params.put("cons_type", "2");
                        params.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);
                        params.put("bind_logo_id", String.format("[%d]", logo_id));
                        String content = new JSONObject(params).toString();
                        return Util.sendHttpPost(url, content);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        try {
                            if (!TextUtils.isEmpty(content)) {
                                Log.i("BasePresenter", content);
                                JSONObject response = new JSONObject(content);
                                if (null != response) {
                                    if (response.optInt("code") == 200) {
                                        // After a successful delete, logo_id is 0, so the next
                                        // updateLogo sends "add" unless queryTradeMark has set the
                                        // id again.
                                        if (id == 0) {
                                            logo_id = 0;
                                        }
                                        // Each successful bind or unbind is followed by the update
                                        // command.
                                        sendUpdateCmd();
                                    } else {
                                        String msg = response.optString("msg");
                                        iServiceView.onFailed(msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iServiceView.onFailed(R.string.network_error);
                    }
                }));
    }

    public boolean isVideo(String path) {//目前就支持这几个
        // A case-insensitive suffix test with no dot required; for example, "clip.MP4" matches. A
        // null path throws.
        return path.toLowerCase().endsWith("mp4")
                || path.toLowerCase().endsWith("avi")
                || path.toLowerCase().endsWith("rmvb")
                || path.toLowerCase().endsWith("3gp")
                || path.toLowerCase().endsWith("ogg");
    }

    public void updateState(String key, int progress) {
        // Progress is forwarded only for the ad item, and only when the key equals its local path;
        // logo uploads are not reported here.
        if (welcomeItemInfo == null) {
            return;
        }
        if (welcomeItemInfo.getPath().equals(key)) {
            iServiceView.updateProgress(progress);
        }
    }

    public void downloadResponse(Intent intent) {
        // Reads the download extras with -1 or null as defaults and only logs result and fileType.
        int result = intent.getIntExtra("result", -1);
        int fileType = intent.getIntExtra("file_type", -1);
        long file_id = intent.getLongExtra("file_id", -1);
        String path = intent.getStringExtra("path");
        Log.i("", "mChatReceiver,result=" + result + ",fileType=" + fileType);
    }

    public void uploadFileFinishResponse(int result, Object obj, long seq) {
        // A seq with no registered FileInfo is ignored. The file id comes from an
        // UploadFileFihishiInfo when obj is one, and is -1 otherwise.
        FileInfo fileInfo = (FileInfo) getObject(seq);
        if (fileInfo == null)
            return;
        UploadFileFihishiInfo info = null;
        if (obj instanceof UploadFileFihishiInfo) {
            info = (UploadFileFihishiInfo) obj;
        }
        uploadFileResult(result, info != null ? info.getFileId() : -1, seq);
    }

    public void uploadFileResponse(int result, Object obj, long seq) {
        final FileInfo fileInfo = (FileInfo) getObject(seq);
        if (fileInfo == null)
            return;
        // Result 0 with exist 0 means the server still needs the bytes. The upload url is stored
        // on the FileInfo, where DealResponse picks it up as the item url, and the PUT runs on the
        // CacheUtil executor. When exist is nonzero, the existing file ids finish the upload at
        // once.
        if (result == 0 && obj instanceof UploadFileResultInfo) {
            final UploadFileResultInfo uploadFileResultInfo = (UploadFileResultInfo) obj;
            if (uploadFileResultInfo.getExist() == 0) {
                final String path = fileInfo.getPath();
                fileInfo.setUrl(uploadFileResultInfo.getUploadUrl());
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
            // A nonzero result or an unexpected obj type ends the upload with file id -1.
            uploadFileResult(result, -1, seq);
        }
    }

    public void doUpload(final String url, final String path, int result, long seq, UploadFileResultInfo uploadFileResultInfo) {
        // The checks short-circuit, so the PUT is attempted only when both path and url are
        // non-empty. Any failure is reported as result -1.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url) || !HttpUtil.uploadFileByHttpPut(url, path)) {
            uploadFileResult(-1, -1, seq);
        } else {
            File temp = new File(path);
            // After a successful PUT it confirms the upload with the server's req_id and file
            // type, and the MD5 is computed again from the file.
            uploadFileFinishRequest(uploadFileResultInfo.getReq_id(), uploadFileResultInfo.getFileType(), temp.length(), AndroidUtil.getByteMD5(path), seq);
        }
    }

    /**
     * cancel flag 0 marks a normal completion. A nonzero immediate result ends the upload here;
     * otherwise the outcome arrives through uploadFileFinishResponse under the same seq.
     */
    private void uploadFileFinishRequest(String reqId, int fileType, long fileSize, String md5, long seq) {
        UploadFileFinish uploadFileFinish = new UploadFileFinish();
        uploadFileFinish.setFileType(fileType);
        uploadFileFinish.setCancelFlag(0);
        uploadFileFinish.setReq_id(reqId);
        uploadFileFinish.setMd5(md5);
        int result = NetApi.getInstance().onUploadFileFinish(uploadFileFinish, seq);
        if (result != 0) {
            uploadFileResult(result, -1, seq);
        }
    }

    public int getSelectType() {
        return selectType;
    }

    /**
     * Must be set before openChooseDialog or the edit menu is used, since both read it to choose
     * the slot.
     */
    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    /**
     * The position is stored before the dialog opens. Because the listener is attached only once,
     * the confirmation always removes the index most recently passed in.
     */
    public void deleteItem(int position) {
        this.selectPosition = position;
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.inventory_del_qestion_confirm));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    doDeleteItem();
                }
            });
        }
        mExitDialog.show();
    }

    private void doDeleteItem() {
        ServiceAdapter adapter = iServiceView.getAdapter();
        // Removes the item from the adapter's own list and sets that list again. The change stays
        // local until saveData rebuilds adv_word from the adapter.
        adapter.getData().remove(selectPosition);
        List<SpeechItem> list = adapter.getData();
        iServiceView.setAdapter(list);
    }

    /**
     * Loads the theme binding for the robot account; when there are several records, the last one
     * sets theme and themeId.
     */
    public void queryTheme() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public String apply(Integer integer) throws Exception {
                        String url = String.format("%s/operate_theme_bind", base_url);
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "get");
                        params.put("cons_type", "2");
                        params.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);
                        String content = new JSONObject(params).toString();

                        return Util.sendHttpPost(url, content);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        try {
                            if (!TextUtils.isEmpty(content)) {
                                Log.i("BasePresenter", content);
                                JSONObject response = new JSONObject(content);
                                if (null != response) {
                                    if (response.optInt("code") == 200) {
                                        JSONArray data = response.optJSONArray("data");
                                        if (data != null && data.length() > 0) {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject obj = data.optJSONObject(i);
                                                if (obj != null) {
                                                    theme = obj.optInt("theme_id");
                                                    themeId = obj.optInt("id");
                                                    // The name is shown only when theme is no larger
                                                    // than the list size; for example, theme 3 with four
                                                    // names shows list.get(2).
                                                    if (theme <= list.size()) {
                                                        iServiceView.setTheme(list.get(theme - 1));
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        String msg = response.optString("msg");
                                        iServiceView.onFailed(msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iServiceView.onFailed(R.string.network_error);
                    }
                }));
    }

    /**
     * Loads the bound logo. For each record it shows the first logo_img entry, shows the delete
     * button when that entry is non-empty, and stores the record id in logo_id, so the next
     * updateLogo sends "modify".
     */
    public void queryTradeMark() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public String apply(Integer integer) throws Exception {
                        String url = String.format("%s/operate_logo_bind", base_url);
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "get");
                        params.put("cons_type", "2");
                        params.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);
                        String content = new JSONObject(params).toString();

                        return Util.sendHttpPost(url, content);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        try {
                            if (!TextUtils.isEmpty(content)) {
                                Log.i("BasePresenter", content);
                                JSONObject response = new JSONObject(content);
                                if (null != response) {
                                    if (response.optInt("code") == 200) {
                                        JSONArray data = response.optJSONArray("data");
                                        if (data != null && data.length() > 0) {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject obj = data.optJSONObject(i);
                                                if (obj != null) {
                                                    JSONArray logo_imgs = obj.optJSONArray("logo_img");
                                                    if (logo_imgs != null) {
                                                        Object firstLogo = logo_imgs.get(0);
                                                        if (firstLogo != null) {
                                                            String img = firstLogo.toString();
                                                            NewBitmapManager.loadBitmap(mContext, img, com.veldevel.sanlink.R.mipmap.bg_add, 0, iServiceView.getTradeMarkImage());
                                                            iServiceView.showDelete(!TextUtils.isEmpty(img));
                                                            // A url-only item is created only when none exists,
                                                            // so a logo the user has just picked is kept.
                                                            if (tradeMarkItemInfo == null) {
                                                                tradeMarkItemInfo = new WelcomeItemInfo();
                                                                tradeMarkItemInfo.setUrl(img);
                                                            }
                                                        }
                                                    }
                                                    logo_id = obj.optInt("id");
                                                }
                                            }
                                        }
                                    } else {
                                        String msg = response.optString("msg");
                                        iServiceView.onFailed(msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iServiceView.onFailed(R.string.network_error);
                    }
                }));
    }

    /**
     * Posts the current theme. For example, theme 3 is sent as bind_theme_id "[3]", with "modify"
     * and id when themeId is above 0. On a 200 code the matching name is shown.
     */
    public void updateTheme() {
        iServiceView.showLoading();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public String apply(Integer integer) throws Exception {
                        String url = String.format("%s/operate_theme_bind", base_url);
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", themeId > 0 ? "modify" : "add");
                        params.put("cons_type", "2");
                        params.put("id", themeId);
                        params.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);
                        params.put("bind_theme_id", String.format("[%d]", theme));
                        String content = new JSONObject(params).toString();

                        return Util.sendHttpPost(url, content);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        try {
                            iServiceView.hideLoading();
                            if (!TextUtils.isEmpty(content)) {
                                Log.i("BasePresenter", content);
                                JSONObject response = new JSONObject(content);
                                if (null != response) {
                                    if (response.optInt("code") == 200) {
                                        iServiceView.setTheme(list.get(theme - 1));
                                    } else {
                                        String msg = response.optString("msg");
                                        iServiceView.onFailed(msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iServiceView.onFailed(R.string.network_error);
                    }
                }));
    }

    public String getImage_file_id() {
        return image_file_id;
    }

    public void setImage_file_id(String image_file_id) {
        this.image_file_id = image_file_id;
    }

    public String getVideo_file_id() {
        return video_file_id;
    }

    public void setVideo_file_id(String video_file_id) {
        this.video_file_id = video_file_id;
    }

    public int getLogo_id() {
        return logo_id;
    }

    public void setLogo_id(int logo_id) {
        this.logo_id = logo_id;
    }


    public void sendUpdateCmd() {
        // Sends UPDATE_CMD with empty parameters "{}" under a new seq, and shows an error message
        // for a nonzero result.
        long seq = getSeq();
        String params = "{}";
        int result = sendCmd(UPDATE_CMD, params, seq);
        if (result != 0) {
            iServiceView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * Fills a Settings with the store package name, the current uid and company, and MAIN_CMD as
     * the type with subCmd as the sub-command, then returns 0.
     */
    private int sendCmd(int subCmd, String params, long seq) {
        Settings setting = new Settings();
        setting.setPackageName("com.veldevel.retailstore");
        setting.setUid(LifeConstant.CURRENT_UID);
        setting.setCompanyId(LifeConstant.CURRENT_COMPANY);
        setting.setType(MAIN_CMD);
        setting.setSubCmd(subCmd);
        setting.setParams(params);
        // A company id of 0 gives company mode 0 and any other id gives 1; for example, company 5
        // gives mode 1.
        setting.setCompanyMode(setting.getCompanyId() == 0 ? 0 : 1);
        return 0;
    }

    /**
     * A seq with no stored object is ignored. The key is removed before the result is handled, so
     * a repeated response for the same seq is dropped, and a nonzero result shows an error dialog.
     */
    public void handlerResponse(JniResponse response) {
        Object param = getObject(response.getSeq());
        if (null == param) {
            return;
        }
        removeKey(response.getSeq());
        if (response.getResult() != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
            if (response.getResult() != 105012) {
                response.getResult();
            }
        }
    }

}
