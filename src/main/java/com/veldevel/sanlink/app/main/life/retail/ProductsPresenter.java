/*
 * Backs a retail product screen: it loads the current robot's bound products over HTTP, switches a
 * product between shelf states, deletes a product, and pushes the product list to other robots.
 * Each HTTP call builds its request in an RxJava map on the io scheduler, handles the reply on the
 * main thread, and is added to mDisposable. Two bottom pop-up windows route the user's choice to
 * selectIndex or synchronizeIndex. The productItem field holds the product those actions target.
 * Device commands go out through sendCmd or sendCmd2, and their results come back through
 * handlerResponse, matched by sequence number.
 */
package com.veldevel.sanlink.app.main.life.retail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.retail.product.KeywordItem;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.util.Util;
import com.veldevel.sanlink.view.CommBottomPopWindow;
import com.veldevel.sanlink.view.DeviceListDialog;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsPresenter extends BasePresenter {
    private IProductsView iProductsView;
    private RemindDialog mExitDialog;
    private DeviceListDialog mDeviceDialog;
    private FriendDBManager mFriendManager;
    /**
     * The product that the pop-up actions work on; set by setProductItem or showLogoutDialog, and
     * read by showPopWindow and selectIndex(0) without a null check, so it must be set before
     * either runs.
     */
    private ProductItem productItem;
    /**
     * mUserPopupWindow holds the per-product actions (shelf toggle, delete) and mMenuPopupWindow
     * holds the sync actions; both are built once in initPopWindow and get new items on each show.
     */
    private CommBottomPopWindow mUserPopupWindow,mMenuPopupWindow;
    private CompanyRobotDBManager companyRobotDBManager;
    /**
     * Root of every HTTP request here; each request appends a path such as /operate_goods_info or
     * /operate_goods_bind to it.
     */
    private String base_url = "";
    /**
     * Sent as the Settings type in both sendCmd and sendCmd2, with the real operation carried in
     * the sub-command.
     */
    private int MAIN_CMD = 3145984;
    /**
     * Sub-command sent both when the current robot is told to update and when each chosen robot is
     * told to update after a successful synData.
     */
    private int UPDATE_CMD = 2099355;

    /**
     * companyRobotDBManager must be set before initPopWindow runs, because initPopWindow reads the
     * robot table at its end.
     */
    public ProductsPresenter(Context context, IProductsView view) {
        super(context);
        iProductsView = view;
        base_url = new Constant.Retail().getReuqestUrl(context);
        mFriendManager = FriendDBManager.getInstance(mContext);
        companyRobotDBManager = CompanyRobotDBManager.getInstance(context);
        initPopWindow();
    }

    /**
     * The null checks build each pop-up only once, but the robot filtering below runs on every
     * call, so calling this again refreshes the device list passed to the view.
     */
    public void initPopWindow () {
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow(mContext);
            List<String> strs = new ArrayList<>();
            strs.add(mContext.getString(R.string.add_from_contact));
            strs.add(mContext.getString(R.string.add_from_company_member));
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(strs));
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full opacity after the window closes, undoing the 0.7 dimming
                    // applied in showPopWindow.
                    ScreenUtil.setAlpha((Activity) mContext, 1f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int position, boolean isCheck) {
                    // Position 0 toggles the shelf state and position 1 asks to delete; the window
                    // is dismissed after the choice either way.
                    selectIndex(position);
                    mUserPopupWindow.dismiss();
                }
            });
        }

        if (mMenuPopupWindow == null) {
            mMenuPopupWindow = new CommBottomPopWindow(mContext);
            List<String> strs = new ArrayList<>();
            strs.add(mContext.getString(R.string.add_from_contact));
            strs.add(mContext.getString(R.string.add_from_company_member));
            mMenuPopupWindow.initPopItem(CompanyUtil.getObjectList(strs));
            mMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtil.setAlpha((Activity) mContext, 1f);
                }
            });
            mMenuPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int position, boolean isCheck) {
                    // Position 0 sends an update command to the current robot and position 1 opens
                    // the robot chooser for syncing to others.
                    synchronizeIndex(position);
                    mMenuPopupWindow.dismiss();
                }
            });
        }
        // Builds the list of robots that can receive a sync: it needs the current robot's own row
        // (mine) to compare types against.
        List<DBCompanyRobot> robots = companyRobotDBManager.queryAllRobots();
        ArrayList<UserInfo> robotInfos = new ArrayList<>();
        DBCompanyRobot mine = companyRobotDBManager.queryByRobotId(LifeConstant.CURRENT_UID);
        // If the table is empty or the current robot has no row, the loop is skipped and an empty
        // list still goes to the view.
        if (robots!=null&&!robots.isEmpty()&&mine!=null) {
            for (DBCompanyRobot robot : robots) {
                // The current robot is never offered as a sync target.
                if (robot.getRobotUid() == LifeConstant.CURRENT_UID) {
                    continue;
                }
                //判断机器人时候有管理员权限
                if (CompanyDBManager.getInstance(mContext).queryByCompanyId(robot.getCompanyId()).getPermission()==1) {
                    //判断机器人是否与自己类型一致
                    if (mine.getType().equals(robot.getType())) {
                        // A robot is added only when its company row has permission 1 and its type
                        // equals the current robot's type.
                        robotInfos.add(robot.getUserInfo());
                    }
                }
            }
        }
        // Called even when no robot qualified, so the view always gets a list, possibly empty.
        iProductsView.updateDeviceRecyclerView(robotInfos);
    }


    /**
     * Index values match the order of the two items that showPopWindow2 puts in the menu window.
     */
    private void synchronizeIndex(int index) {
        switch (index) {
            case 0:
                sendUpdateCmd();
                break;
            case 1:
                // Clears earlier choices before the robot layout is shown, so synData later sends
                // only robots picked this time.
                iProductsView.getAdapter().resetChoose();
                iProductsView.hideRobotLayout(false);
                break;
        }
    }

    /**
     * Index values match the order of the two items that showPopWindow puts in the user window.
     */
    public void selectIndex(int index) {
        switch (index) {
            case 0:
                // Only state 0 becomes 1; any other value becomes 0, so state 1 gives 0 and state
                // 2 also gives 0.
                int state = productItem.getState() == 0 ? 1 : 0;
                updateProductState(state);
                break;
            case 1:
                // The same productItem is passed back in, so the delete dialog targets the product
                // the pop-up was opened for.
                showLogoutDialog(productItem);
                break;
        }

    }

    /**
     * Sends the new shelf state for productItem; on a 200 reply it shows success, tells the view,
     * and reloads the list with queryData.
     */
    private void updateProductState(int state) {
        iProductsView.showLoading();
        mDisposable.add(Observable.just(state)
                .map(new io.reactivex.functions.Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        com.veldevel.lib.util.Log.i("BasePresenter", "companyId:" + LifeConstant.CURRENT_COMPANY + " uid:" + Constant.UID);
                        // With product id 42 and state 1 the request becomes
                        // base_url/operate_goods_info?action=shelf&good_id=42&state=1, posted with
                        // no body.
                        String url = String.format("%s/operate_goods_info", base_url);
                        url += "?action=shelf";
                        url += "&good_id=";
                        url += productItem.getId();
                        url += "&state=";
                        url += integer;
                        // A null reply becomes an empty string, which the consumer below treats as
                        // no result and shows nothing.
                        byte[] bytes = Util.httpPost(url, null);
                        String reuslt = "";
                        if (bytes != null) {
                            reuslt = new String(bytes);
                        }
                        return reuslt;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        iProductsView.hideLoading();
                        try {
                            // An empty reply only hides the loading view; no message is shown.
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject root = new JSONObject(s);
                                if (root != null) {
                                    int resultCode = root.optInt("code");
                                    // Any code other than 200, including 0 when the key is
                                    // missing, shows the server's msg text instead.
                                    if (resultCode == 200) {
                                        iProductsView.showMsg(R.string.qh_success);
                                        iProductsView.onSuccess();
                                        // Reloads the list so the changed state appears in the
                                        // shown products.
                                        queryData();
                                    } else {
                                        String reuslt = root.optString("msg");
                                        iProductsView.showMsg(reuslt);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A reply that is not valid JSON is only logged here, with no message
                            // to the user.
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.i("BasePresenter", throwable.getMessage());
                        // On a transport error the loading view is hidden but no message is shown,
                        // unlike the delete and sync requests.
                        iProductsView.hideLoading();
                    }
                }));
    }

    /**
     * Sends UPDATE_CMD with an empty JSON object to the current robot; the result comes back later
     * through handlerResponse with the same sequence number.
     */
    public void sendUpdateCmd() {
        long seq = getSeq();
        String param = "{}";
        int ret = sendCmd(LifeConstant.CURRENT_UID, UPDATE_CMD, param, seq);
        // A non-zero return means the command was not sent; the code is turned into a message
        // through ErrorMsgManager.
        if (ret != 0) {
            iProductsView.onFailed(ErrorMsgManager.getString(mContext, ret));
        }
    }

    /**
     * Handles the device reply to a command; a reply whose sequence number has no stored object in
     * the base presenter is ignored.
     */
    public void handlerResponse(JniResponse response) {
        Object o = getObject(response.getSeq());
        if (o == null) {
            return;
        }
        // Removing the key means a second reply with the same sequence number is dropped by the
        // check above.
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            try {
                // Expects the reply object to be SettingParams whose params are a JSON string; a
                // wrong type or bad JSON ends in the catch below with nothing shown.
                SettingParams params = (SettingParams) response.getObj();
                JSONObject jot = new JSONObject(params.getParams());
                //result 0 设置失败， 1 设置成功
                int result = jot.optInt("result");
                // The device reports result 1 for success; any other value, including 0 or a
                // missing key, is shown as an error message.
                if (result != 1) {
                    iProductsView.showMsg(ErrorMsgManager.getString(mContext, result));

                } else {
                    showMsgDialog(mContext.getString(R.string.string_success));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            // A non-zero transport result is shown in a dialog rather than as a short message.
            showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    //同步商品信息
    private int sendCmd(int uid, int cmd, String param, long seq) {
        // Builds a settings command for the given robot under the current company, with MAIN_CMD
        // as type and cmd as sub-command, and returns the send result, where 0 means sent.
        Settings params = new Settings();
        params.setPackageName("com.veldevel.retailstore");
        params.setUid(uid);
        params.setCompanyId(LifeConstant.CURRENT_COMPANY);
        params.setType(MAIN_CMD);
        params.setSubCmd(cmd);
        params.setParams(param);
        // Company mode follows the company id: id 0 gives mode 0 and any other id gives mode 1.
        params.setCompanyMode(params.getCompanyId() == 0 ? 0 : 1);
        return NetApi.getInstance().onSendSettingCMD(params, seq);
    }

    //同步商品信息
    private int sendCmd2(int uid, int company, int cmd, String param, long seq) {
        // Same as sendCmd except the company id comes from the caller, so synData can address each
        // chosen robot under that robot's own company.
        Settings params = new Settings();
        params.setPackageName("com.veldevel.retailstore");
        params.setUid(uid);
        params.setCompanyId(company);
        params.setType(MAIN_CMD);
        params.setSubCmd(cmd);
        params.setParams(param);
        params.setCompanyMode(params.getCompanyId() == 0 ? 0 : 1);
        return NetApi.getInstance().onSendSettingCMD(params, seq);
    }


    /**
     * The two items replace whatever the menu window held, and their order fixes the index values
     * handled in synchronizeIndex.
     */
    public void showPopWindow2(View v) {
        List<Object> strs = new ArrayList<>();
        strs.add(mContext.getString(R.string.retail_products_sys_now));
        strs.add(mContext.getString(R.string.retail_products_sys_for_other));
        mMenuPopupWindow.clearAll();
        mMenuPopupWindow.initPopItem(strs);
        // The soft keyboard is hidden and the screen dimmed to 0.7 before showing; the dismiss
        // listener sets the alpha back to 1.
        KeyboardUtil.hideSoftInput((Activity) mContext);
        ScreenUtil.setAlpha((Activity) mContext, 0.7f);
        mMenuPopupWindow.show(v);
    }

    /**
     * The first item's label depends on productItem's state, so productItem must be set first; the
     * two items map to indexes 0 and 1 in selectIndex.
     */
    public void showPopWindow(View v) {
        List<Object> strs = new ArrayList<>();
        // State 1 shows the retail_product_on label and every other state shows
        // retail_product_off.
        strs.add(mContext.getString(productItem.getState() == 1 ? R.string.retail_product_on:R.string.retail_product_off));
        strs.add(mContext.getString(R.string.boradcast_delete_object));
        mUserPopupWindow.clearAll();
        mUserPopupWindow.initPopItem(strs);
        KeyboardUtil.hideSoftInput((Activity) mContext);
        ScreenUtil.setAlpha((Activity) mContext, 0.7f);
        mUserPopupWindow.show(v);
    }

    /**
     * Loads every product bound to the current robot account and hands the parsed list to the
     * view; on any failure the view gets an empty list.
     */
    public void queryData() {
        iProductsView.showLoading();
        mDisposable.add(Observable.just(1)
                .map(new io.reactivex.functions.Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        com.veldevel.lib.util.Log.i("BasePresenter", "companyId:" + LifeConstant.CURRENT_COMPANY + " uid:" + Constant.UID);
                        // The request is
                        // base_url/operate_goods_bind?action=get&cons_type=2&all=1&cons_content=
                        // followed by the current robot account, posted with no body.
                        String url = String.format("%s/operate_goods_bind", base_url);
                        url += "?action=get";
                        url += "&cons_type=2";
                        url += "&all=1";
                        url += "&cons_content=";
                        url += LifeConstant.CURRENT_ROBOT_ACCOUNT;
                        byte[] bytes = Util.httpPost(url, null);
                        String reuslt = "";
                        if (bytes != null) {
                            reuslt = new String(bytes);
                        }
                        return reuslt;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        iProductsView.hideLoading();
                        try {
                            Log.i("BasePresenter", s);
                            // Starts empty, so an empty reply, a non-200 code or a missing data
                            // array all give the view an empty list.
                            List<ProductItem> items = new ArrayList<>();
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject root = new JSONObject(s);
                                if (root != null) {
                                    int resultCode = root.optInt("code");
                                    if (resultCode == 200) {
                                        JSONArray jsonArray = root.optJSONArray("data");
                                        if (jsonArray != null) {
                                            // Each array element becomes one ProductItem; missing
                                            // fields fall back to optInt and optString defaults, 0
                                            // and an empty string.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject data = jsonArray.getJSONObject(i);
                                                int id = data.optInt("id");
                                                int state = data.optInt("state");
                                                String title = data.optString("good_name");
                                                String describ = data.optString("good_desc");
                                                String cover = data.optString("good_prev_img");
                                                String price = data.optString("good_price");
                                                JSONArray goodImg = data.optJSONArray("good_img");
                                                JSONArray goodMp4 = data.optJSONArray("good_video");
                                                JSONArray keyword = data.optJSONArray("keyword");
                                                ProductItem item = new ProductItem();
                                                item.setCover(cover);
                                                item.setId(id);
                                                item.setPrice(price);
                                                item.setName(title);
                                                item.setDescrib(describ);
                                                item.setState(state);
                                                // Each keyword entry is turned to text and added to
                                                // the item's keyword list in array order.
                                                if (keyword != null && keyword.length() > 0) {
                                                    for (int j = 0; j < keyword.length(); j++) {
                                                        Object key = keyword.get(j);
                                                        KeywordItem keywordItem = new KeywordItem();
                                                        keywordItem.setTitle(key.toString());
                                                        if (key != null) {
                                                            item.getKeywordlist().add(keywordItem);
                                                        }
                                                    }
                                                }
                                                // Images set media type 0 and their URLs are added
                                                // to the media list.
                                                if (goodImg != null && goodImg.length() > 0) {
                                                    item.setMediaType(0);
                                                    for (int j = 0; j < goodImg.length(); j++) {
                                                        Object key = goodImg.get(j);
                                                        if (key != null)
                                                            item.getMediaList().add(key.toString());
                                                    }
                                                }

                                                // Videos run after images, so an item with both ends
                                                // with media type 1 and a media list of image URLs
                                                // followed by video URLs.
                                                if (goodMp4 != null && goodMp4.length() > 0) {
                                                    item.setMediaType(1);
                                                    for (int j = 0; j < goodMp4.length(); j++) {
                                                        Object key = goodMp4.get(j);
                                                        if (key != null)
                                                            item.getMediaList().add(key.toString());
                                                    }
                                                }
                                                items.add(item);
                                            }
                                        }
                                    }
                                }
                            }
                            // Replaces the adapter contents with the new list, even when it is
                            // empty.
                            iProductsView.setAdapter(items);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            // A parse error part way through drops items already parsed and shows
                            // an empty list instead.
                            iProductsView.setAdapter(new ArrayList<ProductItem>());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.i("BasePresenter", throwable.getMessage());
                        iProductsView.hideLoading();
                        // A transport error also clears the list, so stale products are not left
                        // on screen.
                        iProductsView.setAdapter(new ArrayList<ProductItem>());
                    }
                }));
    }

    /**
     * Sets the product that the next pop-up action applies to.
     */
    public void setProductItem(ProductItem productItem) {
        this.productItem = productItem;
    }

    /**
     * Sets productItem before showing the dialog, so the confirm button acts on this item.
     */
    public void showLogoutDialog(ProductItem item) {
        productItem = item;
        // The dialog and its listener are made once; the listener reads productItem when clicked,
        // so a later call with another item deletes that item.
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.inventory_del_qestion_confirm));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    //删除商品
                    //删除绑定
                    doDeleteBind();
                }
            });
        }
        // Confirming deletes the binding first through doDeleteBind, which on success deletes the
        // product record through doDeleteRecord.
        mExitDialog.show();
    }

    /**
     * Second step of a delete, run only after doDeleteBind succeeds; on a 200 reply it reloads the
     * list with queryData.
     */
    private void doDeleteRecord() {
        if (productItem==null) {
            return;
        }
        iProductsView.showLoading();
        mDisposable.add(Observable.just(1)
                .map(new io.reactivex.functions.Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        com.veldevel.lib.util.Log.i("BasePresenter", "companyId:" + LifeConstant.CURRENT_COMPANY + " uid:" + Constant.UID);
                        // With product id 42 the request is
                        // base_url/operate_goods_info?action=delete&goods_id=[42], with the id
                        // wrapped in brackets as a one-element list.
                        String url = String.format("%s/operate_goods_info", base_url);
                        url += "?action=delete";
                        url += "&goods_id=[";
                        url += productItem.getId();
                        url +="]";
                        byte[] bytes = Util.httpPost(url, null);
                        String reuslt = "";
                        if (bytes != null) {
                            reuslt = new String(bytes);
                        }
                        return reuslt;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        iProductsView.hideLoading();
                        try {
                            System.out.println(s);
                            List<ProductItem> items = new ArrayList<>();
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject root = new JSONObject(s);
                                if (root != null) {
                                    int resultCode = root.optInt("code");
                                    if (resultCode == 200) {
                                        // The list is reloaded only here, so a failed record
                                        // delete leaves the shown list unchanged apart from the
                                        // message.
                                        queryData();
                                    } else {
                                        String reuslt = root.optString("msg");
                                        iProductsView.showMsg(reuslt);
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
                        Log.i("BasePresenter", throwable.getMessage());
                        iProductsView.hideLoading();
                        // Transport errors show a network error message so the user knows the
                        // delete did not finish.
                        iProductsView.showMsg(R.string.network_error);
                    }
                }));
    }

    /**
     * First step of a delete: removes the binding between productItem and the current robot
     * account, and on a 200 reply moves on to doDeleteRecord.
     */
    private void doDeleteBind() {
        if (productItem==null) {
            return;
        }
        iProductsView.showLoading();
        mDisposable.add(Observable.just(1)
                .map(new io.reactivex.functions.Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        com.veldevel.lib.util.Log.i("BasePresenter", "companyId:" + LifeConstant.CURRENT_COMPANY + " uid:" + Constant.UID);
                        String url = String.format("%s/operate_goods_bind", base_url);
                        // Sent as a JSON body rather than URL parameters, with cons_type 2 and the
                        // current robot account as cons_content, the same pair queryData uses.
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "delete");
                        params.put("cons_type", 2);
                        params.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);
                        // The id goes in as a bracketed string, so id 42 is sent as the text
                        // "[42]", not as a JSON array.
                        String strs = "["+productItem.getId()+"]";
                        params.put("bind_goods_id", strs);
                        JSONObject pp = new JSONObject(params);
                        return Util.sendHttpPost(url, pp.toString());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        iProductsView.hideLoading();
                        try {
                            System.out.println(s);
                            List<ProductItem> items = new ArrayList<>();
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject root = new JSONObject(s);
                                if (root != null) {
                                    int resultCode = root.optInt("code");
                                    if (resultCode == 200) {
                                        // The record is deleted only after the binding is gone; a
                                        // failed binding delete stops here and shows the server
                                        // message.
                                        doDeleteRecord();
                                    } else {
                                        String reuslt = root.optString("msg");
                                        iProductsView.showMsg(reuslt);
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
                        Log.i("BasePresenter", throwable.getMessage());
                        iProductsView.hideLoading();
                        iProductsView.showMsg(R.string.network_error);
                    }
                }));
    }

    /**
     * Copies the current robot's bound products to the robots chosen in the device list, then
     * tells each of those robots to update.
     */
    public void synData() {
        // The robot chooser is hidden first, so it closes even when nothing was chosen.
        iProductsView.hideRobotLayout(true);
        // With no robot chosen, no request is sent.
        if (iProductsView.getAdapter().getChooseList().isEmpty()) {
            return;
        }
        iProductsView.showLoading();
        mDisposable.add(Observable.just(1)
                .map(new io.reactivex.functions.Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        com.veldevel.lib.util.Log.i("BasePresenter", "companyId:" + LifeConstant.CURRENT_COMPANY + " uid:" + Constant.UID);
                        String url = String.format("%s/operate_goods_bind", base_url);
                        DeviceListAdapter adapter = iProductsView.getAdapter();
                        List<String> samples = new ArrayList<>();
                        if (adapter != null) {
                            // The chosen map's values give the robot accounts; the keys are only
                            // used to look them up.
                            Map<Integer, UserInfo> map = adapter.getChooseList();
                            Set<Integer> keys = map.keySet();
                            for (Integer key : keys) {
                                samples.add(map.get(key).getAccount());
                            }
                        }
                        // The accounts are sent as a JSON array encoded as text, for example
                        // ["a","b"] for two chosen robots.
                        String robots = new JSONArray(samples).toString();

                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "syn_data");
                        params.put("cons_type", 2);
                        params.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);
                        params.put("robots", robots);
                        JSONObject pp = new JSONObject(params);
                        return Util.sendHttpPost(url, pp.toString());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        iProductsView.hideLoading();
                        try {
                            System.out.println(s);
                            List<ProductItem> items = new ArrayList<>();
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject root = new JSONObject(s);
                                if (root != null) {
                                    int resultCode = root.optInt("code");
                                    if (resultCode == 200) {
                                        // After the server accepts the sync, each chosen robot is
                                        // sent UPDATE_CMD so it reloads the products.
                                        DeviceListAdapter adapter = iProductsView.getAdapter();
                                        if (adapter != null) {
                                            Map<Integer, UserInfo> map = adapter.getChooseList();
                                            Set<Integer> keys = map.keySet();
                                            for (Integer key : keys) {
                                                UserInfo userInfo = map.get(key);
                                                // Robots with no row in the local robot table are
                                                // skipped, because their company id is needed for
                                                // the command.
                                                DBCompanyRobot robot = companyRobotDBManager.queryByRobotId(userInfo.getUid());
                                                if (robot != null) {
                                                    // Each command gets a fresh sequence number, and
                                                    // send failures here are not reported to the user.
                                                    sendCmd2(userInfo.getUid(), robot.getCompanyId(), UPDATE_CMD, "{}", getSeq());
                                                }
                                            }
                                        }
                                        // Success is shown once the sync is accepted, without
                                        // waiting for the per-robot update commands to finish.
                                        iProductsView.showMsg(mContext.getString(R.string.string_success));
                                    } else {
                                        String reuslt = root.optString("msg");
                                        iProductsView.showMsg(reuslt);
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
                        Log.i("BasePresenter", throwable.getMessage());
                        iProductsView.hideLoading();
                        iProductsView.showMsg(R.string.network_error);
                    }
                }));
    }
}
