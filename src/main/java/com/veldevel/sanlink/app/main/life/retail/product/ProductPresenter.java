/*
 * Presenter for a product edit screen. It validates the name, description and media that the view
 * holds, uploads each local media file and the cover image, and then posts the product to the
 * retail server, binding a newly created product to the current robot account. Uploads run as a
 * chain of callbacks keyed by a sequence number: onActivityResultCrop registers a FileInfo and
 * starts the upload, then uploadFileResponse either finishes at once or PUTs the file and sends a
 * finish request. Every upload path ends in uploadFileResult, which hands the outcome to the view,
 * and DealResponse calls setData once all media items are done. Network work runs on Schedulers.io
 * with results delivered on the Android main thread, each subscription added to mDisposable, and
 * one bottom popup serves both the media grid and the keyword list, switched by menuType.
 */
package com.veldevel.sanlink.app.main.life.retail.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.KeyboardUtil;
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
import com.veldevel.sanlink.app.main.life.retail.ProductItem;
import com.veldevel.sanlink.app.main.life.retail.product.keyword.KeywordActivity;
import com.veldevel.sanlink.app.main.life.welcome.FileAdapter;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPresenter extends BasePresenter {
    /**
     * View that supplies the form fields and the media and keyword lists, and receives every
     * loading, error and success callback.
     */
    private IProductView iProductView;
    /**
     * Cover item built by setLogoImage; it stays null until a cover is picked, and setData then
     * falls back to the product's stored cover.
     */
    private WelcomeItemInfo welcomeItemInfo;
    /**
     * Created once in initPopWindow and reused; showPopWindow replaces its items before every
     * show.
     */
    private CommBottomPopWindow mUserPopupWindow;
    /**
     * Index of the grid or keyword item the popup acts on; -1 means none, and only then may
     * openChooseDialog allow more than one pick.
     */
    private int currentSelectPosition = -1;
    /**
     * Gate checked at the start of setData; while false, submitting does nothing.
     */
    private boolean canSubmit = true;
    private int selectType = 0;
    /**
     * Retail server root, read once in the constructor from Constant.Retail; setData and
     * bindGood2Robot append endpoint paths to it.
     */
    private String base_url = "";
    private int menuType = 0;//0 图片视频，1关键字

    public ProductPresenter(Context context, IProductView iProductView) {
        super(context);
        this.iProductView = iProductView;
        initPopWindow();
        base_url = new Constant.Retail().getReuqestUrl(context);
    }

    /**
     * Builds the popup only once, because the null check makes later calls do nothing. Dismissing
     * it restores full window alpha, undoing the 0.7 dim set in showPopWindow.
     */
    public void initPopWindow() {
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow(mContext);
            List<Object> list = new ArrayList<>();
            list.add(mContext.getString(R.string.add_from_contact));
            list.add(mContext.getString(R.string.add_from_company_member));
            // These first items are placeholders; showPopWindow clears them and adds its own two
            // entries before each show.
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(list));
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtil.setAlpha((Activity) mContext, 1.0f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int pos, boolean confirm) {
                    // menuType was stored by the last showPopWindow call, so the same popup sends
                    // a pick either to the media grid or to the keyword list.
                    if (menuType == 0) {
                        selectPosition(pos);
                    } else {
                        deleteKeyword(pos);
                    }
                    mUserPopupWindow.dismiss();
                }
            });
        }
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    /**
     * Index 0 opens the media chooser to replace the item. Any other index removes the item at
     * currentSelectPosition, which must be a valid index into the content list. Either way the
     * grid is rebound to the current list.
     */
    private void selectPosition(int pos) {
        if (pos == 0) {
            iProductView.showChooseDialog();
        } else {
            iProductView.getContentList().remove(currentSelectPosition);
        }
        List<WelcomeItemInfo> contentList = iProductView.getContentList();
        iProductView.setAdapter(contentList);
    }

    //删除关键字
    private void deleteKeyword(int pos) {
        // Index 0 opens KeywordActivity with request code 10031 to pick a replacement keyword. Any
        // other index removes the keyword at currentSelectPosition and rebinds the keyword
        // adapter.
        if (pos == 0) {
            KeywordActivity.startActivity((ProductActivity) mContext, 10031);
        } else {
            List<KeywordItem> dataList = iProductView.getKeywordAdapter().getDataList();
            dataList.remove(currentSelectPosition);
            iProductView.setKeywordAdapter(dataList);
        }
    }


    /**
     * Returns true as soon as one item is the add placeholder; an empty list gives false.
     */
    public boolean isAddItem(List<WelcomeItemInfo> contentList) {
        boolean isAdd = false;
        for (WelcomeItemInfo welcomeItemInfo : contentList) {
            if (welcomeItemInfo.isAdd()) {
                isAdd = true;
                break;
            }
        }
        return isAdd;

    }

    public void setCurrentSelectPosition(int currentSelectPosition) {
        this.currentSelectPosition = currentSelectPosition;
    }

    public int getCurrentSelectPosition() {
        return currentSelectPosition;
    }

    private boolean isVideo = false;

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * Opens the Phoenix picker. The file type is all media only when defaultValue is 1 and images
     * otherwise, and more than one add placeholder also forces images. The pick limit is
     * selectCount minus the items already chosen: selectCount 9 with 3 real items and one
     * placeholder allows 6 picks. When an item is being replaced (currentSelectPosition not -1),
     * the limit is 1.
     */
    public void openChooseDialog(Activity mContext, int selectCount, int defaultValue) {
        try {
            int select = MimeType.ofImage();
            if (selectCount == 1) {
                select = MimeType.ofImage();
            }

            if (defaultValue == 2) {
                select = MimeType.ofImage();
            } else if (defaultValue == 1) {
                select = MimeType.ofAll();
            }
            List<WelcomeItemInfo> contentList = iProductView.getContentList();
            // A single-pick request is left as it is; only larger limits are reduced by the real
            // items already in the grid.
            if (contentList != null && selectCount > 1) {
                int addCount = 0;
                for (WelcomeItemInfo welcomeItemInfo : contentList) {
                    if (!welcomeItemInfo.isAdd()) {
                        addCount++;
                    }
                }
                selectCount -= addCount;
            }
            if (getCurrentSelectPosition() != -1) {
                selectCount = 1;
            }
            int addCount = 0;
            // 超过一个添加按钮时只能选择图片
            for (WelcomeItemInfo welcomeItemInfo : iProductView.getContentList()) {
                if (welcomeItemInfo.isAdd()) {
                    addCount++;
                }
            }
            int type = select;
            if (addCount > 1) {
                type = MimeType.ofImage();
            }
            // Request code 1 and defaultValue are passed on to start, so the picked files come
            // back to the activity, not to this presenter.
            Phoenix.with()
                    .theme(PhoenixOption.THEME_BLUE)
                    .fileType(type)//设置选择类型
                    .maxPickNumber(selectCount)//最大选择数量
                    .minPickNumber(0)//最小选择数量
                    .spanCount(4)
                    .enablePreview(false)//是否开启预览
                    .enableCamera(true)//是否开启相机
                    .enableAnimation(false)//选择界面图片点击效果
                    .enableCompress(false)//是否开启压缩
                    .compressPictureFilterSize(300)//多少kb以下的图片不压缩
                    .thumbnailHeight(160)//选择界面图片高度
                    .thumbnailWidth(160)//选择界面图片宽度
                    .enableClickSound(false)//是否开启点击声音
                    .videoFilterTime(180)//显示多少秒以内的视频
                    .mediaFilterSize(1024)
                    .enableGif(false)//是否开启gif
                    .recordVideoTime(180)//视频秒数录制
                    .start(mContext, 1, defaultValue);
        } catch (IllegalStateException ie) {
            // An IllegalStateException from the picker is only logged, so no picker opens and no
            // error reaches the view.
            ThrowableExtension.printStackTrace(ie);
        }
    }

    //0图片视频 1关键字
    public void showPopWindow(View view, int type) {
        // Remembers which list the popup now serves, so onPopSelected can route the pick.
        menuType = type;
        List<Object> list = new ArrayList<>();
        list.add(mContext.getString(R.string.boradcast_change_object));
        list.add(mContext.getString(R.string.boradcast_delete_object));

        mUserPopupWindow.clearAll();
        mUserPopupWindow.initPopItem(list);


        // The keyboard is hidden and the window dimmed before showing; the dismiss listener sets
        // alpha back to 1.0.
        KeyboardUtil.hideSoftInput((Activity) mContext);
        ScreenUtil.setAlpha((Activity) mContext, 0.7f);
        mUserPopupWindow.show(view);
    }

    /**
     * Entry point for saving. Name and then description must be non-empty, each with its own
     * message. Each real item that has a URL is marked state 1 (done). Each real item without one
     * is marked state 3 and its upload is started. Placeholders keep their state. For example, one
     * item with a URL and one local file give states 1 and 3 and one upload. When no item needs
     * uploading, setData runs at once.
     */
    public void uploadFiles() {
        String name = iProductView.getName();
        iProductView.getPrice();
        String describ = iProductView.getDescrib();

        if (TextUtils.isEmpty(name)) {
            iProductView.showMsg(R.string.team_name_desc);
            return;
        }

        if (TextUtils.isEmpty(describ)) {
            iProductView.showMsg(R.string.qh_none_content);
            return;
        }

        iProductView.showLoading();

        List<WelcomeItemInfo> contentList = iProductView.getContentList();
        boolean isUpload = false;
        for (WelcomeItemInfo welcomeItemInfo : contentList) {
            if (!TextUtils.isEmpty(welcomeItemInfo.getUrl()) && !welcomeItemInfo.isAdd()) {
                welcomeItemInfo.setUploadState(1);
            } else if (!welcomeItemInfo.isAdd()) {
                welcomeItemInfo.setUploadState(3);
                onActivityResultCrop(welcomeItemInfo);
                isUpload = true;
            }
        }
        // Rebinding here lets the grid show the new states before any upload reports back.
        iProductView.setAdapter(contentList);

        if (!isUpload) {
            setData();
        }

    }

    /**
     * Uploads one local file on an io thread. It hashes the file with MD5, describes it in an
     * UploadFile, and registers a FileInfo whose seq identifies it in later callbacks. It then
     * asks NetApi to start the upload. A zero result means the request went out and the rest
     * arrives through uploadFileResponse. Any other value goes straight to uploadFileResult and is
     * also returned, so the main-thread subscriber hides loading and shows the mapped error.
     */
    public void onActivityResultCrop(WelcomeItemInfo welcomeItemInfo) {
        // Add placeholders have no file to send, so they are skipped.
        if (welcomeItemInfo.isAdd()) return;
        iProductView.showLoading();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        LogUtils.e(null, "裁剪完成");
                        String path = welcomeItemInfo.getPath();

                        File file = new File(path);
                        int result = 0;
                        try {
                            String byteMD5 = AndroidUtil.getByteMD5(path);
                            UploadFile uploadFile = new UploadFile();
                            uploadFile.setMd5(byteMD5);
                            uploadFile.setFileName(welcomeItemInfo.getName());
                            uploadFile.setFileType(0);
                            uploadFile.setDst_uid(CommonUtil.getUid(mContext));
                            uploadFile.setFileSize(file.length());

                            FileInfo info = new FileInfo();
                            info.setPath(path);
                            info.setType(0);
                            // The position stored as the FileInfo id is what DealResponse later
                            // compares with each item's position to find the item to update.
                            info.setId(welcomeItemInfo.getPosition());

                            long seq = getSeq(info);

                            Log.i("BasePresenter", uploadFile.getFileName() + " " + byteMD5);
                            result = NetApi.getInstance().onUploadFiles(uploadFile, seq);
                            if (result != 0) {
                                uploadFileResult(result, 0, seq);//失败直接调用接口
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            // Any exception marks the item failed and forces a nonzero result, so
                            // the subscriber reports an error even when the failure happened
                            // before NetApi answered.
                            welcomeItemInfo.setUploadState(2);
                            if (result == 0) {
                                result = -1;
                            }
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Only failures are handled here; on success, loading stays on until
                        // DealResponse finishes the batch.
                        if (integer != 0) {
                            iProductView.hideLoading();
                            iProductView.onFailed(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iProductView.onFailed(R.string.network_error);
                    }
                }));
    }

    /**
     * Common end of every upload path. It looks up the FileInfo registered under seq, stores the
     * file id (-1 on failure paths) and passes it with the result to the view's dealResponse.
     */
    private void uploadFileResult(int result, long fileId, long seq) {

        FileInfo object = (FileInfo) getObject(seq);
        object.setFileId(fileId);
        Log.e("BasePresenter", "position:" + object.getId() + " fileId:" + object.getFileId());
        iProductView.dealResponse(object, result);
    }

    /**
     * Applies one upload outcome. If it belongs to the cover item (position 100, from
     * setLogoImage), it stores the cover URL, file id and name. It also sets the product's cover
     * to a one-element JSON array such as ["url"] and loads the logo image. Then it updates the
     * matching grid item and counts all real items: state 2 counts as failed, and state 1 or file
     * id -1 counts as finished. A nonzero result is also shown through onFailed.
     */
    public void DealResponse(FileInfo object, int result) {
        List<WelcomeItemInfo> contentList = iProductView.getContentList();
        if (result != 0) {
            iProductView.onFailed(ErrorMsgManager.getString(mContext, result));
        }

        if (welcomeItemInfo != null && welcomeItemInfo.getPosition() == object.getId()) {
            welcomeItemInfo.setFileId(object.getFileId());
            welcomeItemInfo.setUrl(object.getUrl());
            if (ProductActivity.productItem != null) {
                ProductActivity.productItem.setCover("[\"" + object.getUrl() + "\"]");
            }
            welcomeItemInfo.setName(FileUtil.fileName(object.getPath()));
            Log.i("BasePresenter", "uploadFileResult position:" + welcomeItemInfo.getPosition() + " fileId:" + welcomeItemInfo.getFileId());
            // State 1 means uploaded and 2 means failed; setState tells the view whether the cover
            // upload worked.
            welcomeItemInfo.setUploadState(result == 0 ? 1 : 2);
            iProductView.setState(result == 0);
            iProductView.hideLoading();

            NewBitmapManager.loadBitmap(mContext, object.getPath(),
                    R.mipmap.bg_add, 0, iProductView.getLogoImage());
        }

        boolean isAdd = false;
        int failCount = 0;
        int successCount = 0;
        for (WelcomeItemInfo welcomeItemInfo : contentList) {
            if (welcomeItemInfo.isAdd()) {
                isAdd = true;
            } else {
                if (welcomeItemInfo.getPosition() == object.getId()) {
                    welcomeItemInfo.setFileId(object.getFileId());
                    // A failed upload keeps no URL (a failed PUT still holds its upload URL), so
                    // the next save uploads the item again instead of sending that URL.
                    welcomeItemInfo.setUrl(result == 0 ? object.getUrl() : "");
                    welcomeItemInfo.setName(FileUtil.fileName(object.getPath()));
                    Log.i("BasePresenter", "uploadFileResult position:" + welcomeItemInfo.getPosition() + " fileId:" + welcomeItemInfo.getFileId());
                    welcomeItemInfo.setUploadState(result == 0 ? 1 : 2);
                }
                // State 2 is counted as a failure; otherwise an item counts as finished when its
                // state is 1 or its file id is -1.
                if (welcomeItemInfo.getUploadState() == 2) {
                    failCount++;
                } else if (welcomeItemInfo.getUploadState() == 1 || welcomeItemInfo.getFileId() == -1) {
                    successCount++;
                }
            }
        }

        iProductView.setAdapter(contentList);

        // When a placeholder is present, it is left out of the count. Example: three files plus
        // one placeholder (size 4) need successCount 3 to submit. Two done and one failed give 3
        // finished out of 3 real items, so loading is hidden without submitting.
        if (isAdd && successCount == contentList.size() - 1) {
            setData();
        } else {
            if (successCount == contentList.size()) {
                setData();
            } else {
                if ((failCount + successCount == contentList.size()) || (failCount + successCount == contentList.size() - 1 && isAdd)) {
                    iProductView.hideLoading();
                }
            }
        }
    }

    /**
     * Case-insensitive suffix test: "clip.MP4" is a video and "photo.jpg" is not. The path must
     * not be null.
     */
    public boolean isVideo(String path) {
        return path.toLowerCase().endsWith("mp4")
                || path.toLowerCase().endsWith("avi")
                || path.toLowerCase().endsWith("rmvb")
                || path.toLowerCase().endsWith("3gp")
                || path.toLowerCase().endsWith("ogg");
    }

    /**
     * Builds and posts the product on an io thread. An existing ProductActivity.productItem makes
     * the request a modify of that good_id; otherwise it is an add tied to the current robot
     * account. Failed local checks return a local JSON code instead of calling the server: -2 when
     * no cover URL is found and -1 when the media list is empty. The subscriber maps 200, -1, -2
     * and any other code to view calls.
     */
    public void setData() {
        if (!canSubmit) {
            return;
        }
        iProductView.showLoading();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {

                        com.veldevel.lib.util.Log.i("BasePresenter", "companyId:" + LifeConstant.CURRENT_COMPANY + " uid:" + Constant.UID);

                        String url = String.format("%s/operate_goods_info", base_url);
                        Map<String, Object> map = new HashMap<>();
                        ProductItem productItem = ProductActivity.productItem;
                        if (productItem != null) {
                            map.put("action", "modify");
                            map.put("good_id", productItem.getId());
                        } else {
                            map.put("action", "add");
                            map.put("cons_type", 2);
                            map.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);
                        }


                        double price = 0;
                        try {
                            // An empty or non-numeric price is sent as 0.
                            price = Double.parseDouble(iProductView.getPrice());
                        } catch (Exception ignored) {
                        }
                        map.put("good_price", price);
                        map.put("good_name", iProductView.getName());
                        map.put("good_desc", iProductView.getDescrib());


                        // Each of the four array fields starts as a JSON string holding an empty
                        // array. The strings are built when they are put into the map, so reusing
                        // and changing list afterwards does not alter the values already stored.
                        List list = new ArrayList();
                        Map mapList = new HashMap();
                        mapList.put("good_prev_img", list);
                        map.put("good_prev_img", new JSONObject(mapList).toString());

                        Map mapList2 = new HashMap();
                        mapList2.put("good_img", list);
                        map.put("good_img", new JSONObject(mapList2).toString());

                        Map mapList3 = new HashMap();
                        mapList3.put("good_video", list);
                        map.put("good_video", new JSONObject(mapList3).toString());

                        Map mapList4 = new HashMap();
                        mapList4.put("keyword", list);
                        map.put("keyword", new JSONObject(mapList4).toString());

                        // The cover comes from the newly uploaded cover item when there is one,
                        // and -2 is returned if its URL is still empty. Otherwise it comes from
                        // the first element of the product's stored cover JSON array.
                        if (welcomeItemInfo != null) {
                            list.clear();
                            list.add(welcomeItemInfo.getUrl());
                            mapList.put("good_prev_img", list);
                            map.put("good_prev_img", new JSONObject(mapList).toString());
                            if (TextUtils.isEmpty(welcomeItemInfo.getUrl())) {
                                return "{\"code\":-2}";
                            }
                        } else {
                            // A null productItem, a null or empty cover, or unparsable cover JSON
                            // all end in code -2, since the exception is caught here.
                            try {
                                String c = productItem.getCover();
                                if (c != null) {
                                    JSONArray jsonArray = new JSONArray(c);
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        Object o = jsonArray.get(0);
                                        list.clear();
                                        list.add(o.toString());
                                        mapList.put("good_prev_img", list);
                                        map.put("good_prev_img", new JSONObject(mapList).toString());
                                    } else {
                                        return "{\"code\":-2}";
                                    }
                                } else {
                                    return "{\"code\":-2}";
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                return "{\"code\":-2}";
                            }
                        }


                        List<WelcomeItemInfo> contentList = iProductView.getContentList();
                        if (contentList != null) {
                            Map mapList5 = new HashMap();
                            List<String> mediaUrls = new ArrayList<>();
                            // 按最后一个媒体项是否为视频决定字段
                            boolean lastIsVideo = false;
                            // Placeholders are skipped. Every other item's URL is added in list
                            // order, and the type of the last item alone decides which field
                            // receives them.
                            for (WelcomeItemInfo welcomeItemInfo : contentList) {
                                if (welcomeItemInfo.isAdd()) {
                                    continue;
                                }
                                mediaUrls.add(welcomeItemInfo.getUrl());
                                lastIsVideo = isVideo(welcomeItemInfo.getPath()) || welcomeItemInfo.getType() == 2;
                            }
                            // Example: an image followed by a video sends both URLs as good_video
                            // and leaves good_img as its empty placeholder; a video followed by an
                            // image sends both as good_img.
                            if (lastIsVideo) {
                                mapList5.put("good_video", mediaUrls);
                                map.put("good_video", new JSONObject(mapList5).toString());
                            } else {
                                mapList5.put("good_img", mediaUrls);
                                map.put("good_img", new JSONObject(mapList5).toString());
                            }
                            // The check runs after the field is filled, but returning here
                            // discards the whole request.
                            if (mediaUrls.isEmpty()) {
                                return "{\"code\":-1}";
                            }
                        }

                        List<KeywordItem> dataList = iProductView.getKeywordAdapter().getDataList();
                        if (dataList != null) {
                            List<String> keywords = new ArrayList<>();
                            for (KeywordItem keywordItem : dataList) {
                                // The add placeholder in the keyword list is not a keyword and is
                                // left out.
                                if (!keywordItem.isAdd()) {
                                    keywords.add(keywordItem.getTitle());
                                }
                            }

                            Map mapList6 = new HashMap();
                            mapList6.put("keyword", keywords);
                            map.put("keyword", new JSONObject(mapList6).toString());
                        }

                        String body = new JSONObject(map).toString();
                        Log.i("BasePresenter", body);

                        // The server's reply string is passed unchanged to the main-thread
                        // subscriber.
                        return Util.sendHttpPost(url, body);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        try {
                            Log.i("BasePresenter", s);
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject != null) {
                                    int responseCode = jsonObject.optInt("code");

                                    // A positive data.new_id means a new product was created, and
                                    // the view is asked to bind it. A modify, or a reply with no
                                    // data, refreshes through sendUpdateCmd and reports success. A
                                    // missing new_id throws, and the catch below hides loading.
                                    if (responseCode == 200) {
                                        JSONObject j = jsonObject.optJSONObject("data");
                                        if (j != null) {
                                            int id = j.getInt("new_id");
                                            if (id > 0) {
                                                iProductView.bindProduct(id);
                                            } else {
                                                sendUpdateCmd();
                                                iProductView.onSuccess();
                                            }
                                        } else {
                                            sendUpdateCmd();
                                            iProductView.onSuccess();
                                        }
                                    } else if (responseCode == -1) {
                                        iProductView.showMsg(R.string.retail_media_describ_empty_tip);
                                        iProductView.hideLoading();
                                    } else if (responseCode == -2) {
                                        iProductView.showMsg(R.string.retail_media_cover_empty_tip);
                                        iProductView.hideLoading();
                                    } else {
                                        String msg = jsonObject.optString("msg");
                                        iProductView.showMsg(msg);
                                        iProductView.hideLoading();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            iProductView.hideLoading();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iProductView.onFailed(R.string.network_error);
                    }
                }));
    }


    /**
     * Binds a good to the current robot account with a GET whose parameters are all in the query
     * string. bind_goods_id is sent as a bracketed list, so good_id 42 gives bind_goods_id=[42].
     * On code 200 it shows success, calls onSuccess and sends the update command; any other code
     * shows the server's msg.
     */
    public void bindGood2Robot(int good_id) {
        iProductView.showLoading();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {

                        com.veldevel.lib.util.Log.i("BasePresenter", "companyId:" + LifeConstant.CURRENT_COMPANY + " uid:" + Constant.UID);

                        String url = String.format("%s/operate_goods_bind", base_url);

                        url += "?action=add";
                        url += "&" + "cons_type=2";
                        url += "&" + "cons_content=";
                        url += LifeConstant.CURRENT_ROBOT_ACCOUNT;

                        url += "&" + "bind_goods_id=";
                        url += String.format("[%d]", good_id);

                        List list = new ArrayList();
                        list.add(good_id);
                        Map mapList = new HashMap();
                        mapList.put("bind_goods_id", list);
                        new JSONObject(mapList).toString();

                        Map map = new HashMap<>();
                        map.put("action", "add");
                        map.put("cons_type", 2);
                        map.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);

                        map.put("bind_goods_id", mapList);

                        new JSONObject(map).toString();

                        String result = "";

                        // A null body leaves result empty, and the subscriber then does nothing
                        // beyond hiding loading.
                        byte[] bytes = Util.httpGet(url);
                        if (bytes != null) {
                            // The bytes are decoded with the platform default charset.
                            result = new String(bytes);
                        }

                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Loading is hidden first, so every reply, including an unparsable one,
                        // ends the spinner.
                        iProductView.hideLoading();
                        try {
                            System.out.println(s);
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject != null) {
                                    int responseCode = jsonObject.optInt("code");

                                    if (responseCode == 200) {
                                        iProductView.showMsg(R.string.qh_success);
                                        iProductView.onSuccess();
                                        sendUpdateCmd();
                                    } else {
                                        String msg = jsonObject.optString("msg");
                                        iProductView.showMsg(msg);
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
                        Log.i("BasePresenter", String.valueOf(throwable.getMessage()));
                        iProductView.hideLoading();
                        iProductView.onFailed(R.string.network_error);
                    }
                }));
    }


    /**
     * Progress callback keyed by file path; the adapter is refreshed even when no item has that
     * path.
     */
    public void updateState(String path, int progress) {
        FileAdapter fileAdapter = iProductView.getAdapter();
        if (fileAdapter != null) {
            WelcomeItemInfo welcomeItemInfo = fileAdapter.getItemFromPath(path);
            if (welcomeItemInfo != null) {
                welcomeItemInfo.setProgress(progress);
            }
            fileAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Reply to the upload start request; a seq with no registered FileInfo is ignored. With result
     * 0 and an UploadFileResultInfo, exist 0 means the server needs the bytes: the upload URL is
     * stored on the FileInfo and the PUT runs on the CacheUtil executor. Any other exist value
     * finishes the upload at once with the returned file ids. A failure, or any other info type,
     * finishes with file id -1.
     */
    public void uploadFileResponse(final int result, Object info, final long seq) {
        final FileInfo object = (FileInfo) getObject(seq);
        if (object == null) {
            return;
        }
        if (result == 0 && info instanceof UploadFileResultInfo) {
            final UploadFileResultInfo uploadFileResultInfo = (UploadFileResultInfo) info;
            if (uploadFileResultInfo.getExist() == 0) {
                final String path = object.getPath();
                object.setUrl(uploadFileResultInfo.getUploadUrl());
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
            uploadFileResult(result, -1, seq);
        }
    }

    /**
     * Runs on the executor thread. An empty path or URL, or a failed PUT, ends the upload with
     * result -1 and file id -1. Otherwise the server is told the transfer is done, using the
     * request id and type from the upload info and a fresh MD5 of the file.
     */
    public void doUpload(String url, String path, int result, long seq, UploadFileResultInfo info) {
        boolean brs = false;
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(url)) {
            brs = HttpUtil.uploadFileByHttpPut(url, path);
        }
        if (!brs) {
            uploadFileResult(-1, -1, seq);
            return;
        }
        File file = new File(path);
        uploadFileFinishRequest(info.getReq_id(), info.getFileType(), file.length(),
                AndroidUtil.getByteMD5(path), seq);
    }

    /**
     * Sends the finish message with cancel flag 0, and the answer arrives in
     * uploadFileFinishResponse. A nonzero send result ends the upload here with file id -1.
     */
    private void uploadFileFinishRequest(String reqid, int fileType, long fileSize, String md5, long seq) {
        UploadFileFinish fileFinish = new UploadFileFinish();
        fileFinish.setFileType(fileType);
        fileFinish.setCancelFlag(0);
        fileFinish.setReq_id(reqid);
        fileFinish.setMd5(md5);
        int result = NetApi.getInstance().onUploadFileFinish(fileFinish, seq);
        if (result != 0) {
            uploadFileResult(result, -1, seq);
        }
    }

    /**
     * Reply to the finish request. An unknown seq is ignored. A missing info, or one of a
     * different type, gives file id -1, while the result is passed on unchanged.
     */
    public void uploadFileFinishResponse(int result, Object o, long seq) {
        FileInfo object = (FileInfo) getObject(seq);
        if (object == null) {
            return;
        }
        UploadFileFihishiInfo fihishiInfo = null;
        if (o instanceof UploadFileFihishiInfo) {
            fihishiInfo = (UploadFileFihishiInfo) o;
        }
        uploadFileResult(result, fihishiInfo != null ? fihishiInfo.getFileId() : -1, seq);
    }

    /**
     * Handles a download broadcast, acting only on file type 2 and only while the view has an
     * adapter. Every item whose file id equals the given one receives the local path. On result 0
     * the grid is rebound; otherwise the mapped error is shown. Missing extras default to -1, and
     * file_id is read as a long and narrowed to int before the comparison.
     */
    public void downloadResponse(Intent intent) {
        int result = intent.getIntExtra("result", -1);
        int fileType = intent.getIntExtra("file_type", -1);
        int fileId = (int) intent.getLongExtra("file_id", -1);
        String path = intent.getStringExtra("path");
        com.veldevel.lib.util.Log.i("", "mChatReceiver,result=" + result + ",fileType=" + fileType);
        FileAdapter adapter = iProductView.getAdapter();

        if (fileType == 2 && adapter != null) {
            List<WelcomeItemInfo> contentList = iProductView.getContentList();
            for (WelcomeItemInfo welcomeItemInfo : contentList) {
                if (welcomeItemInfo.getFileId() == fileId) {
                    welcomeItemInfo.setPath(path);
                }
            }
            if (result == 0) {
                iProductView.setAdapter(contentList);
            } else {
                iProductView.onFailed(ErrorMsgManager.getString(mContext, result));
            }
        }

    }


    /**
     * Rebuilds the grid from a saved product's media URLs. Media type 0 gives item type 1 and any
     * other value gives type 2. Each item is a real item with a URL and no local path, so
     * uploadFiles marks it done as long as the URL is non-empty. No add placeholder is created
     * here.
     */
    public void initMedia(ProductItem productItem) {
        List<WelcomeItemInfo> fileInfos = new ArrayList<>();
        List<String> mediaList = productItem.getMediaList();
        if (mediaList != null) {
            for (int i = 0; i < mediaList.size(); i++) {
                String s = mediaList.get(i);
                try {
                    WelcomeItemInfo welcomeItemInfo = new WelcomeItemInfo();
                    welcomeItemInfo.setType(productItem.getMediaType() == 0 ? 1 : 2);
                    welcomeItemInfo.setUrl(s);
                    welcomeItemInfo.setName("");
                    welcomeItemInfo.setAdd(false);
                    welcomeItemInfo.setSpeechText("");

                    fileInfos.add(welcomeItemInfo);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        iProductView.setAdapter(fileInfos);
    }

    /**
     * Starts the cover upload from the first picked path, so the list must hold at least one
     * entry. Position 100 is the id DealResponse uses to recognise the cover result, and
     * setUploading(true) is raised before the upload starts.
     */
    public void setLogoImage(List<String> compressResults) {

        this.iProductView.setUploading(true);

        String path = compressResults.get(0);

        welcomeItemInfo = new WelcomeItemInfo();
        welcomeItemInfo.setName(FileUtil.fileName(path));
        welcomeItemInfo.setPath(path);
        welcomeItemInfo.setName(FileUtil.fileName(path));
        welcomeItemInfo.setType(isVideo(path) ? 2 : 1);
        welcomeItemInfo.setFileId(0);
        welcomeItemInfo.setPosition(100);
        onActivityResultCrop(welcomeItemInfo);
    }

    public void canSubmit(boolean canSubmit) {
        this.canSubmit = canSubmit;
    }


    /**
     * MAIN_CMD is written as the settings type and UPDATE_CMD as the sub-command by sendCmd.
     */
    private int MAIN_CMD = 0x300100;
    private int UPDATE_CMD = 0x20089B;

    /**
     * Sends the update command with a fresh seq and shows the mapped error when the result is
     * nonzero.
     */
    public void sendUpdateCmd() {
        int result = sendCmd(UPDATE_CMD, "{}", getSeq());
        if (result != 0) {
            iProductView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * Fills a Settings with the package name, the current uid and company, the command pair and
     * the params.
     */
    private int sendCmd(int subCmd, String params, long seq) {
        Settings settings = new Settings();
        settings.setPackageName("com.veldevel.retailstore");
        settings.setUid(LifeConstant.CURRENT_UID);
        settings.setCompanyId(LifeConstant.CURRENT_COMPANY);
        settings.setType(MAIN_CMD);//公共类型
        settings.setSubCmd(subCmd);//功能类型
        settings.setParams(params);
        // 企业ID为0时为0，否则为1
        settings.setCompanyMode(settings.getCompanyId() == 0 ? 0 : 1);
        int result = 0;
        return result;
    }

    /**
     * Generic reply handler. A seq with no registered object is ignored. Otherwise removeKey is
     * called for that seq before the result is checked, and a nonzero result is shown in a message
     * dialog.
     */
    public void handlerResponse(JniResponse jniResponse) {
        Object object = getObject(jniResponse.getSeq());
        if (object == null) {
            return;
        }
        removeKey(jniResponse.getSeq());
        if (jniResponse.getResult() != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            if (jniResponse.getResult() == 105012) {
            } else if (jniResponse.getResult() == 105013) {
            }
            return;
        }
    }

}
