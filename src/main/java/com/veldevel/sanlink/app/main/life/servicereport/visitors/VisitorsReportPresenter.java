/*
 * Fetches visitor data for the report screen from the face server and writes it into the
 * IVisitorsReport view. Each query starts two HTTP GETs on the io scheduler, one for the day's
 * counters (type=0) and one for a page of reception rows (type=1), and handles both bodies on the
 * main thread. Both bodies pass through reportResponse, which sets totals and appends rows
 * whenever a vis_reception_list is present; the counters body also fills the three header numbers.
 * Paging state lives in the view, and the presenter reads it back to append pages and keep the
 * scroll position.
 */
package com.veldevel.sanlink.app.main.life.servicereport.visitors;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.util.Log;
import android.view.View;


import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 来访人员上报
 */

public class VisitorsReportPresenter extends BasePresenter {
    private Context mContext;
    private IVisitorsReport mIVisitorsReport;
    /**
     * Sequence ids the activity's receiver matches against. PAGE_SIZE is both the page_size
     * parameter and the divisor for the page count.
     */
    public static final int GET_VISITORS_STATUS = 8193;
    public static final int GET_VISITORS_LIST = 8194;
    public static final int PAGE_SIZE = 20;

    public VisitorsReportPresenter(Context context, IVisitorsReport visitorsReport) {
        super(context);
        mContext = context;
        mIVisitorsReport = visitorsReport;
        // Runs from the constructor, so the view's title view and company id must already be
        // available.
        init();
    }

    public void init() {
        setTitleText();
        // getZeroTimeStamps is passed straight through, so it is taken as seconds; the request
        // multiplies it by 1000 before formatting.
        getVisitorsReportStatus(CommonUtil.getZeroTimeStamps());
    }

    public void setTitleText() {
        mIVisitorsReport.getTitleTv().setText(mContext.getString(R.string.service_report_item1));
        mIVisitorsReport.getTitleTv().setVisibility(View.VISIBLE);
    }

    public void getVisitorsReportStatus(long date) {
        // The two requests are not chained, so their responses may arrive in either order.
        getVisitorsDetail(date, 1);
        getVisitorsReportList(date, 1);

    }

    private void setReportList(JSONArray list) {
        int length = list.length();
        // An empty page replaces the view's rows with a new empty list and shows the empty-data
        // text, so rows loaded earlier are cleared too.
        if (length == 0) {
            List<Map<String, String>> data = new ArrayList<>();
            mIVisitorsReport.setData(data);
            updateNullLayout(length > 0);
        } else {

            // Non-empty pages are appended to the list the view already holds, so page 2 follows
            // page 1; a null list starts a new one.
            List<Map<String, String>> data = mIVisitorsReport.getData();
            if (data == null) {
                data = new ArrayList<>();
            }
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject jsonObject = list.getJSONObject(i);
                    String employee_name = jsonObject.optString("vis_face_name");
                    String time = jsonObject.optString("reception_time", "");
                    int state = jsonObject.optInt("reception_status");
                    int reception_person_id = jsonObject.optInt("vis_face_id");
                    // Keeps only the part after the single space, so a value whose time part is
                    // 09:30:00 shows as 09:30:00. A missing reception_time stays empty because
                    // splitting an empty string yields one element.
                    String [] times = time.split(" ");
                    if (times != null&&times.length ==2){
                        time = times[1];
                    }

                    Map<String, String> map = new HashMap<>();
                    // The name is stored under both the name and employee_name keys.
                    map.put("name", employee_name);
                    map.put("employee_name", employee_name);
                    map.put("time", time);
                    map.put("face_id", reception_person_id + "");
                    map.put("status", state + "");
                    data.add(map);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            updateNullLayout(length > 0 ? true : false);
            mIVisitorsReport.setData(data);
            if (mIVisitorsReport.getListView() != null) {
                // Reselects the first row that was visible before the update, so appending a page
                // does not scroll the list back to the top.
                mIVisitorsReport.getListView().setSelection(mIVisitorsReport.getPosition());
            }
        }
    }

    /**
     * 获取来访人员统计数据
     *
     * @param time 日
     */
    public void getVisitorsDetail(final long time, final int pageNo) {
        // Flowable.just(1) only triggers the map, so the URL build and the blocking HTTP call run
        // on the io thread and the result is handled on the main thread. The subscription joins
        // mDisposable from BasePresenter.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer o) throws Exception {
                        String faceAddress = NetApi.getInstance().getServerInfo().getFaceAddress();
                        String token = NetApi.getInstance().getToken();
                        int uid = Constant.UID;
                        int appId = NetApi.getInstance().getAppId();
                        String url = String.format("http://%s/get_comp_vis_log?token=%s&token_uid=%d&app_id=%d&comp_id=%d&type=0&time=%s&page=%d&page_size=%d",
                                faceAddress, token, uid, appId, mIVisitorsReport.getCompanyId(), DateUtil.getTime(time * 1000, "yyyy-MM-dd"), pageNo, PAGE_SIZE);
                        // the token is masked so it does not end up in the log
                        Log.i("BasePresenter", url.replace("token=" + token + "&", "token=***&"));
                        return HttpUtil.getStringByHttp(url);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Any body not starting with '{', including null, counts as a failure; the
                        // dialog is closed only on the success path.
                        if (s != null && s.startsWith("{")) {
                            mIVisitorsReport.closeDialog();
                            // reportResponse may zero the counters and report an error when rc is
                            // non-zero; the result object, if any, is then still written to the
                            // counters below.
                            reportResponse(s);
                            JSONObject object = new JSONObject(s);
                            JSONObject result = object.optJSONObject("result");
                            if (result != null){
                                setReportStatusData(result);
                            }
                        } else {
                            mIVisitorsReport.onFailed(mContext.getString(R.string.error_msg_410010));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIVisitorsReport.onFailed(mContext.getString(R.string.error_msg_410010));
                        ThrowableExtension.printStackTrace(throwable);
                    }
                }));
    }

    public void getVisitorsReportList(final long time, final int pageNo) {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer o) throws Exception {
                        String faceAddress = NetApi.getInstance().getServerInfo().getFaceAddress();
                        String token = NetApi.getInstance().getToken();
                        int uid = Constant.UID;
                        int appId = NetApi.getInstance().getAppId();
                        String url = String.format("http://%s/get_vistor_reception_log?token=%s&token_uid=%d&app_id=%d&comp_id=%d&type=1&time=%s&page=%d&page_size=%d",
                                faceAddress, token, uid, appId, mIVisitorsReport.getCompanyId(), DateUtil.getTime(time * 1000, "yyyy-MM-dd"), pageNo, PAGE_SIZE);
                        // the token is masked so it does not end up in the log
                        Log.i("BasePresenter", url.replace("token=" + token + "&", "token=***&"));
                        return HttpUtil.getStringByHttp(url);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The footer is hidden before the body is checked, so it disappears for
                        // any delivered body, valid or not.
                        mIVisitorsReport.getLoadMoreView().setVisibility(View.GONE);
                        if (s != null && s.startsWith("{")) {
                            mIVisitorsReport.closeDialog();
                            reportResponse(s);
                        } else {
                            mIVisitorsReport.onFailed(mContext.getString(R.string.error_msg_410010));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ThrowableExtension.printStackTrace(throwable);
                        mIVisitorsReport.onFailed(mContext.getString(R.string.error_msg_410010));
                    }
                }));
    }

    private void reportResponse(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A missing rc reads as 0 and is treated as success.
            int rc = jsonObject.optInt("rc");
            if (rc == 0) {
                JSONObject result = jsonObject.optJSONObject("result");
                if (result != null) {
                    JSONArray list = result.optJSONArray("vis_reception_list");
                    if (list != null) {
                        // The page count is count divided by PAGE_SIZE, rounded up: 45 gives 2
                        // plus 1 = 3 pages, and 40 gives exactly 2.
                        int count = result.optInt("count");
                        mIVisitorsReport.setTotalCount(count);
                        mIVisitorsReport.setTotalPage(count % PAGE_SIZE == 0 ? count / PAGE_SIZE : count / PAGE_SIZE + 1);
                        setReportList(list);
                    }
                }
            } else {
                // On a non-zero rc all counters are reset to 0 and the error text for that code is
                // shown.
                setReportStatusData(null);
                mIVisitorsReport.onFailed(ErrorMsgManager.getString(mContext, rc));
            }
        } catch (JSONException e) {
            // A body that is not valid JSON is only logged; the view is not told.
            ThrowableExtension.printStackTrace(e);
        }

    }

    private void updateNullLayout(boolean hasData) {
        // Does nothing unless both views exist; otherwise it shows either the visitor layout or
        // the empty text, never both.
        if (mIVisitorsReport.getNullTv() != null && mIVisitorsReport.getFangKeLayout() != null) {
            if (hasData) {
                mIVisitorsReport.getFangKeLayout().setVisibility(View.VISIBLE);
                mIVisitorsReport.getNullTv().setVisibility(View.GONE);
            } else {
                mIVisitorsReport.getFangKeLayout().setVisibility(View.GONE);
                mIVisitorsReport.getNullTv().setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 设置来访人员统计数据
     *
     * @param result
     */
    private void setReportStatusData(JSONObject result) {
        if (mIVisitorsReport.getJieDaiTv() != null) {
            // A null result, or a key missing under optInt, shows 0.
            mIVisitorsReport.getJieDaiTv().setText(result == null ? "0" : String.valueOf(result.optInt("reception_num")));
        }
        if (mIVisitorsReport.getLaiFangTv() != null) {
            mIVisitorsReport.getLaiFangTv().setText(result == null ? "0" : String.valueOf(result.optInt("visits")));
        }
        if (mIVisitorsReport.getFangWenTv() != null) {
            mIVisitorsReport.getFangWenTv().setText(result == null ? "0" : String.valueOf(result.optInt("visits_face")));
        }
    }

    public void queryData(String timestamp) {
        // The timestamp string holds milliseconds and is reduced to seconds; a non-numeric string
        // throws NumberFormatException here.
        long startTime = Long.parseLong(timestamp) / 1000;
        getVisitorsReportStatus(startTime);
        // The reset runs before any response is handled. Both responses are observed on the main
        // thread, which is busy with this call, so the first page lands in the fresh empty list
        // with paging back at page 1.
        mIVisitorsReport.setData(new ArrayList<Map<String, String>>());
        mIVisitorsReport.setCurrPage(1);
        mIVisitorsReport.setTotalCount(0);
        mIVisitorsReport.setTotalPage(0);
    }

}
