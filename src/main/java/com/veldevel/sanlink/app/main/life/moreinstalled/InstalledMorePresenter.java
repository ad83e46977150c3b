/*
 * Presenter for the installed-apps screen: it asks the device for its third-party app list, fills
 * a list adapter and manages the check marks of select mode. Construction sets the adapter, shows
 * the dialog and sends command 1050695 with page 1 and size 30 on an io thread through handTask.
 * The reply returns through the activity's broadcast into handleResponse, which drops unknown
 * sequence numbers and passes successful ones to handleResult for JSON parsing. mParams holds
 * request arguments, is copied before each send and cleared afterwards. onSaveApp publishes the
 * checked rows to RecommandActivity.data and finishes the view.
 */
package com.veldevel.sanlink.app.main.life.moreinstalled;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeAppItem;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.adapter.LifeBaseAdapter;
import com.veldevel.sanlink.app.main.life.application.ApplicationDetailActivity;
import com.veldevel.sanlink.app.main.life.protect.RecommandActivity;
import com.veldevel.sanlink.app.main.life.util.CustomDialogUtil;
import com.veldevel.sanlink.app.main.life.util.DealJsonUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:已安装应用Presenter
 */
public class InstalledMorePresenter extends BasePresenter {
    private IMoreInstallView iMoreInstallView;
    /**
     * Only written to the log in getView.
     */
    private String OPENED_APP_PACKAGE = "";
    private boolean isClick = false;
    private String appPackage;
    private String appName;
    private MyAdapter mAdapter;
    /**
     * Last value returned by LifeUtil.sendCmd; starts at -1 and is returned unchanged for commands
     * handTask does not transmit.
     */
    private int result = -1;
    private Context mContext;
    private SharedPreferencesUtil mPreference;
    /**
     * Arguments for the next request; filled just before sendCmd and cleared after a list reply or
     * before a new request.
     */
    private Map<String, Object> mParams = new HashMap<>();
    /**
     * Rows of the last successful list reply, one map per app with keys such as package, appName
     * and appImgUrl, plus the added checked flag.
     */
    private List<Map<String, String>> appList = new ArrayList<>();
    private boolean isSelectMode = false;

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
    }

    public InstalledMorePresenter(Context context, IMoreInstallView installView) {
        super(context);
        mContext = context;
        iMoreInstallView = installView;
        doInit();
    }

    private void doInit() {
        mPreference = SharedPreferencesUtil.getInstance();
        mAdapter = new MyAdapter(mContext);
        // The adapter starts with no data, so getCount is 0 until a reply arrives.
        iMoreInstallView.getRefreshView().setAdapter(mAdapter);
        mParams.clear();
        iMoreInstallView.showDetailDialog();
        getAppList();
    }

    private void sendCmd(int cmdType) {
        final TaskParams taskParams = new TaskParams();
        taskParams.setCmd(cmdType);
        handTask(taskParams);
    }

    private void handTask(final TaskParams task) {
        // The copy is taken on the calling thread, so clearing mParams later, as handleResult
        // does, cannot change a request already queued.
        final Map<String, Object> params = new HashMap<>(mParams);
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {

                if (null == task) {
                    return -1;
                }
                // Only the list command is transmitted; any other command skips LifeUtil.sendCmd
                // and returns the stored result.
                if (task.getCmd() == 1050695) {
                    long seq = getSeq(task);
                    result = LifeUtil.sendCmd(task, LifeConstant.CURRENT_UID, seq, params, LifeConstant.CURRENT_COMPANY);
                }
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {


                        // A non-zero code means the send itself failed, so the error text is shown
                        // and the empty layout replaces the list; a zero code waits for the
                        // broadcast reply.
                        if (integer != 0) {
                            iMoreInstallView.onSuccess();
                            showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                            iMoreInstallView.isEmpty(true);
                        }
                    }
                }));
    }


    /**
     * Accepts only command 26 replies whose SettingParams type is 1050695, parses params as JSON
     * and requires result to equal LifeConstant.CMD_RET_SUCCESS.
     */
    public void handleResult(JniResponse response) {
        if (response.getCmd() != 0 && response.getObj() != null) {
            if (response.getCmd() == 26) {
                if (((SettingParams) response.getObj()).getType() == 1050695) {
                    SettingParams settingParams = (SettingParams) response.getObj();
                    if (null != settingParams) {
                        String params = settingParams.getParams();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(params);
                            Log.i("1028", params);
                            int result = jsonObject.optInt("result", -1);
                            if (result == LifeConstant.CMD_RET_SUCCESS) {
                                // Extracts the "list" array of the reply into one map per app.
                                appList = DealJsonUtil.getJSONObject(jsonObject.toString(), "list",
                                        "getThirdPartAppList");
                                Log.i("1028", appList.size() + "<--getThirdPartAppList");
                                for (int i = 0; i < appList.size(); i++) {
                                    Map<String, String> map = appList.get(i);
                                    // Pre-checks apps already chosen: a row for package p becomes
                                    // "check" when some LifeAppItem in
                                    // InstalledMoreActivity.objects has description p.
                                    map.put("checked", checkPackage(map.get("package")) ? "check" : "uncheck");
                                }
                                // An empty reply leaves the adapter's previous rows in place; only
                                // the empty layout's visibility changes.
                                if (appList.size() > 0) {
                                    mAdapter.setData(appList);
                                    mAdapter.notifyDataSetChanged();
                                }
                                iMoreInstallView.isEmpty(appList.size() == 0);
                            }
                        } catch (JSONException e) {
                            // A malformed params string is only logged; mParams is still cleared
                            // below.
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    mParams.clear();
                }
            }
        }
    }

    private void getAppList() {
        mParams.clear();
        mParams.put("page", 1);
        // Only the first page of 30 is ever requested; doLoadingMore sends nothing.
        mParams.put("page_size", 30);
        sendCmd(1050695);
    }

    /**
     * 刷新
     */
    public void doRefresh() {
        iMoreInstallView.showDetailDialog();
        getAppList();
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // The request is sent before this. It returns 1 right away, so the header hides
                // before the reply arrives.
                return 1;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {

                        if (integer == 1) {
                            if (iMoreInstallView.getRefreshView() != null) {
                                iMoreInstallView.getRefreshView().hideHeaderView();
                            }
                        }
                    }
                }));
    }

    /**
     * 加载更多
     */
    public void doLoadingMore() {
        // Waits 1.5 s on an io thread, then hides the footer on the main thread; no further page
        // is fetched.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                SystemClock.sleep(1500);
                //模拟加载时间
                return 1;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {

                        if (integer == 1) {
                            if (iMoreInstallView.getRefreshView() != null) {
                                iMoreInstallView.getRefreshView().hideFooterView();
                            }
                        }
                    }
                }));
    }


    public void handleResponse(JniResponse response) {
        // Replies are matched by sequence number, and the seq entry is removed from mSeqMap once
        // matched.
        if (response != null && getObject(response.getSeq()) != null) {
            mSeqMap.remove(response.getSeq());
            if (response.getResult() == 0) {
                iMoreInstallView.dismissDialog();
                handleResult(response);
            } else {
                // On an error code the list keeps its current rows, the empty layout shows only if
                // no rows are loaded, and the error text is displayed.
                iMoreInstallView.isEmpty(appList.size() == 0);
                iMoreInstallView.dismissDialog();
                showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
            }
        }

    }

    /**
     * Per-row view references; a new one is made for every getView call and stored as the view's
     * tag.
     */
    public class Holder {
        ImageView appLogo;
        TextView appTitle;
        ImageView rightIv;
        RelativeLayout mLinearLayout;

    }


    class MyAdapter extends LifeBaseAdapter {

        Context context;
        /**
         * After setData this is the same list object as appList, so toggling checked here also
         * changes appList's maps.
         */
        List<Map<String, String>> data;

        public void setData(List<Map<String, String>> data) {
            this.data = data;
        }

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Null data before the first reply gives zero rows.
            return data == null ? 0 : data.size();
        }

        public List<Map<String, String>> getData() {
            return data;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder = new Holder();
            View view;
            // Inflates a fresh row on every call, without reusing convertView.
            view = LayoutInflater.from(context).inflate(R.layout.item_app_status, null);

            holder.appLogo = (ImageView) $(view, R.id.item_group_avatar_iv);
            holder.appTitle = (TextView) $(view, R.id.item_group_name_tv);
            holder.rightIv = (ImageView) $(view, R.id.item_group_arrow_iv);
            holder.mLinearLayout = (RelativeLayout) $(view, R.id.ll_already_installed);

            view.setTag(holder);

            holder.appTitle.setText(data.get(position).get("appName"));
            String imgUrl = data.get(position).get("appImgUrl");


            Log.i("7788", "packName:" + data.get(position).get("package") + "--OPENED_APP_PACKAGE:" + OPENED_APP_PACKAGE);

            // The check icon is only set in select mode; otherwise the image defined in the row
            // layout stays.
            if (isSelectMode()) {
                final String checked = data.get(position).get("checked");
                holder.rightIv.setImageResource("check".equals(checked) ? R.mipmap.mps_robot_checked : R.mipmap.mps_robot_not_checked);
            }

            GlideApp.with(context)
                    .load(imgUrl)
                    .placeholder(R.mipmap.default_icon)
                    .into(holder.appLogo);
            holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select mode toggles the row between "check" and "uncheck" when checkSelected
                    // allows it; normal mode opens the detail screen with package, name and icon
                    // URL.
                    if(isSelectMode()){
                        final String checked = data.get(position).get("checked");
                        if (checkSelected(checked)) {
                            data.get(position).put("checked", "check".equals(checked) ? "uncheck" : "check");
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showMsgDialog(mContext.getString(R.string.smartlife_protect_recommand_select_limit));
                        }
                    }else {
                        String appPackage = data.get(position).get("package");
                        String appName = data.get(position).get("appName");
                        String appImgUrl = data.get(position).get("appImgUrl");
                        ApplicationDetailActivity.startActivity(mContext,appPackage,appName,appImgUrl);
                    }



                }
            });
            return view;


        }

        /**
         * Caps the selection at five: with 4 checked any tap passes; with 5 checked, tapping an
         * "uncheck" row fails and shows the limit message, while tapping a checked row passes so
         * it can be unchecked.
         */
        public boolean checkSelected(final String checkedValue) {
            int checkedNum = 0;
            for (int i = 0; i < data.size(); i++) {
                if ("check".equals(data.get(i).get("checked"))) {
                    checkedNum++;
                }
            }
            return checkedNum < 5 || !"uncheck".equals(checkedValue);
        }
    }

    /**
     * Copies references to the checked maps, in list order, into RecommandActivity.data; if no
     * list ever arrived, that field stays as initData left it.
     */
    public void onSaveApp() {
        List<Map<String, String>> data = mAdapter.getData();
        if (data != null) {
            List<Map<String, String>> reomdList = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                Map<String, String> map = data.get(i);
                if ("check".equals(map.get("checked"))) {
                    reomdList.add(map);
                }
            }

            RecommandActivity.data = reomdList;
        }

        iMoreInstallView.onFinish();
    }

    /**
     * Asks for confirmation before sending the open (type 1) or close (type 2) command for
     * appPackage; any other type does nothing.
     */
    private void opereateApp(int type) {
        switch (type) {
            case 1:
                String[] btnPen = new String[]{mContext.getString(R.string.OK)};
                CustomDialogUtil.showAlertView(mContext, 0, mContext.getString(R.string.Hint),
                        mContext.getString(R.string.smartlife_open_app), mContext.getString(R.string.Cancel), btnPen,
                        new CustomDialogUtil.OnAlertViewClickListener() {
                            @Override
                            public void confirm(String error) {
                                openCmd();
                            }

                            @Override
                            public void cancel() {

                            }

                        });
                break;
            case 2:
                String[] btnPen1 = new String[]{mContext.getString(R.string.OK)};
                CustomDialogUtil.showAlertView(mContext, 0, mContext.getString(R.string.Hint),
                        mContext.getString(R.string.smartlife_close_app), mContext.getString(R.string.Cancel), btnPen1,
                        new CustomDialogUtil.OnAlertViewClickListener() {
                            @Override
                            public void confirm(String error) {
                                closeCmd();
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                break;
        }
    }

    /**
     * Needs appPackage set; without it a toast is shown and no dialog or request starts.
     */
    private void openCmd() {
        mParams.clear();
        if (appPackage != null) {
            iMoreInstallView.showDetailDialog();
            mParams.put("package", appPackage);
            sendCmd(1050696);
        } else {
            ToastUtil.show(mContext, mContext.getString(R.string.open_packagename_exception));
        }
    }

    /**
     * Linear scan of the static objects list; each element is cast to LifeAppItem, and a null list
     * means no package is pre-checked.
     */
    public boolean checkPackage(String packageName) {
        boolean result = false;
        List<Object> objects = InstalledMoreActivity.objects;
        if (null != objects) {
            for (int i = 0; i < objects.size(); i++) {
                LifeAppItem lifeApp = (LifeAppItem) objects.get(i);
                if (packageName.equals(lifeApp.getDescription())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Works like openCmd but sends command 1050697 with the package.
     */
    private void closeCmd() {
        mParams.clear();
        if (appPackage != null) {
            iMoreInstallView.showDetailDialog();
            mParams.put("package", appPackage);
            sendCmd(1050697);
        } else {
            ToastUtil.show(mContext, mContext.getString(R.string.close_packagename_exception));
        }
    }
}
