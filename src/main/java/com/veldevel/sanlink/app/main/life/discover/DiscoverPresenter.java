/*
 * Loads pages of discover topics and the video URL of a single topic over HTTP for an
 * IDiscoverView. Each request runs Util.httpGet on the io scheduler, then parses the JSON and
 * calls back on the Android main thread. Subscriptions are added to mDisposable from
 * BasePresenter. The presenter keeps state between calls: currentPage moves forward only after a
 * non-empty page, and the server, list URL and topic URL prefix are rebuilt on every queryList
 * call. queryFile uses whichever prefix was built last, by the constructor or by the latest
 * queryList.
 */
package com.veldevel.sanlink.app.main.life.discover;

import com.veldevel.sanlink.util.ServerHost;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverPresenter extends BasePresenter {

    private boolean isError = false;
    private IDiscoverView iRobotsView;
    /**
     * These starting values are not used as built: getListUrl is rebuilt in every queryList before
     * the request, and queryFile is replaced in the constructor.
     */
    private String getListUrl = ServerHost.of("http://10.10.19.200/discover/public/index/discover/getTopicList?uid=1&account=demo&token=TOKEN_PLACEHOLDER&page=1&pagesize=10");
    private String queryFile = ServerHost.of("http://10.10.19.200/discover/public/index/discover/getTopicUrl?uid=1&account=demo&token=TOKEN_PLACEHOLDER&topic_id=1");
    private String doLike = ServerHost.of("http://10.10.19.200/discover/public/index/discover/actionTopic?uid=1&account=demo&token=TOKEN_PLACEHOLDER&topic_id=1&action=down");
    private String server = ServerHost.of("discover.cloud.example:8106/index");

    public DiscoverPresenter(Context context, IDiscoverView iRobotsView) {
        super(context);
        this.iRobotsView = iRobotsView;
        // The prefix ends with "topic_id=" so that queryFile can append a numeric id to it. The
        // token is read once here and read again on each queryList.
        queryFile = String.format("http://%s/discover/public/index/discover/getTopicUrl?uid=%d&account=%s&token=%s&topic_id=",
                server, Constant.UID, Constant.ACCOUNT, NetApi.getInstance().getToken());
    }

    /**
     * Pages start at 1. setCurrentPage resets the page on refresh, and a successful non-empty page
     * adds one.
     */
    private int currentPage = 1;

    public void queryList() {
        // The progress bar shown here is hidden by setDiscoverItemList, which is called on every
        // outcome.
        iRobotsView.showProgress();
        // The value 1 only starts the chain and is ignored. subscribeOn makes the map, including
        // the network call, run on the io scheduler.
        mDisposable.add(Observable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                try {
                    // If getAppStore throws NameNotFoundException, the reset on the next line
                    // never runs, and server keeps its previous value, which on the first call is
                    // the field default. The host is chosen by comparing the returned value with
                    // fixed constants, and any other value keeps the default host.
                    int appStore = AndroidUtil.getAppStore(mContext);
                    // choose the discover server by the app store channel
                    server = ServerHost.of("discover.cloud.example:8106/index");
                    if (appStore == 102105344) {
                        server = ServerHost.of("203.0.113.10:22280/discover/public/index");
                    } else if (appStore == 102170880) {
                        server = ServerHost.of("10.10.19.200/discover/public/index");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("BasePresenter", "getCircleBannerAddress: NameNotFoundException");
                    ThrowableExtension.printStackTrace(e);
                }

                // Rebuilding both URLs here picks up the chosen server, the current token and
                // currentPage. queryFile calls made after this use this prefix.
                queryFile = String.format("http://%s/discover/getTopicUrl?uid=%d&account=%s&token=%s&topic_id=",
                        server, Constant.UID, Constant.ACCOUNT, NetApi.getInstance().getToken());
                getListUrl = String.format("http://%s/discover/getTopicList?uid=%d&account=%s&token=%s&page=%d&pagesize=10",
                        server, Constant.UID, Constant.ACCOUNT, NetApi.getInstance().getToken(), currentPage);
                byte[] result = null;
                String strRet = null;
                result = Util.httpGet(getListUrl);
                if (result != null) {
                    strRet = new String(result);
                }
                // A null or empty response becomes "", which accept treats as a failure because it
                // does not start with "{".
                return TextUtils.isEmpty(strRet) ? "" : strRet;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        List<DiscoverItemInfo> list = new ArrayList<>();
                        // Even after onFailed, control still reaches setDiscoverItemList with the
                        // empty list, so the view clears its indicators.
                        if (s == null || !s.startsWith("{")) {
                            iRobotsView.onFailed(R.string.get_info_error);
                        } else {
                            try {
                                JSONObject object = new JSONObject(s);
                                // A missing "rc" defaults to 0 and is treated as success.
                                int rc = object.optInt("rc", 0);

                                if (rc == 0) {
                                    JSONArray jsonArray = object.optJSONArray("data");
                                    // Only a non-empty data array moves the page forward. For
                                    // example, page 1 returning 10 items sets currentPage to 2,
                                    // while an empty array leaves it unchanged, so the next load
                                    // asks for the same page.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        currentPage += 1;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject json = jsonArray.getJSONObject(i);
                                            int id = json.optInt("id");
                                            String preview_img = json.optString("preview_img");
                                            // The numeric fields default to "0" because the
                                            // adapter parses create_time, topic_sec and read_num
                                            // as numbers.
                                            String topic_sec = json.optString("topic_sec", "0");
                                            String author = json.optString("author");
                                            String create_time = json.optString("create_time", "0");
                                            String update_time = json.optString("update_time", "0");
                                            String topic_size = json.optString("topic_size", "0");
                                            String desc = json.optString("desc");
                                            String read_num = json.optString("read_num", "0");
                                            String support_num = json.optString("support_num", "0");
                                            String type = json.optString("type");
                                            String topic = json.optString("topic");
                                            String memo = json.optString("memo");
                                            DiscoverItemInfo info = new DiscoverItemInfo();
                                            info.setId(id);
                                            info.setAuthor(author);
                                            info.setCreateTime(create_time);
                                            info.setUpdateTime(update_time);
                                            info.setDesc(desc);
                                            info.setPreview_img(preview_img);
                                            info.setReadNum(read_num);
                                            info.setSupportNum(support_num);
                                            info.setType(type);
                                            info.setTopic_size(topic_size);
                                            info.setTopic(topic);
                                            info.setTopic_sec(topic_sec);
                                            info.setMemo(memo);
                                            list.add(info);
                                        }
                                    }
                                } else {
                                    iRobotsView.onFailed(R.string.get_info_error);
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                                iRobotsView.onFailed(R.string.get_info_error);
                            }
                        }
                        // The view is called here on every outcome, with an empty list after any
                        // failure or an empty page.
                        iRobotsView.setDiscoverItemList(list);
                    }
                }));
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Fetches the video URL for one topic, opens the player, and raises the item's read count
     * shown in the list.
     */
    public void queryFile(final DiscoverItemInfo info) {
        iRobotsView.showDialog();
        mDisposable.add(Observable.just(info.getId()).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                // The id is appended to the prefix, so id 42 produces a URL ending in
                // "topic_id=42".
                String url = String.format("%s%d", queryFile, integer);
                byte[] result = Util.httpGet(url);

                String strRet = null;
                if (result != null) {
                    strRet = new String(result);
                }
                return TextUtils.isEmpty(strRet) ? "" : strRet;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The dialog is closed before any branch runs, so it closes on success and
                        // on failure alike.
                        iRobotsView.dismissDialog();
                        if (s == null || !s.startsWith("{")) {
                            iRobotsView.onFailed(R.string.get_info_error);
                            iRobotsView.stopLoadding();
                        } else {
                            try {
                                JSONObject object = new JSONObject(s);
                                int rc = object.optInt("rc", 0);
                                if (rc == 0) {
                                    String videoUrl = object.optString("data");
                                    // The read count is raised only locally, for example "5"
                                    // becomes "6", and updateItem then redraws the row at the
                                    // stored position. If read_num is not numeric, parseInt throws
                                    // and the broad catch reports a failure instead.
                                    info.setReadNum(String.format("%d", Integer.parseInt(info.getReadNum()) + 1));
                                    iRobotsView.updateItem(info);
                                    FileVideoActivity.startActivity(mContext, videoUrl);
                                } else {
                                    iRobotsView.onFailed(R.string.get_info_error);
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                iRobotsView.onFailed(R.string.get_info_error);
                                iRobotsView.stopLoadding();
                            }
                        }
                    }
                }));
    }


}
