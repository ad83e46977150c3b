/*
 * Drives an attendance report screen through the IAttendanceReportView it is given. The
 * constructor installs a date picker, and doInit and queryData call getServiceReportStatus and
 * getServiceReportList for a day. Replies become counters, a HomeArc chart and a list of row maps
 * on the view. Status comes either from an HTTP request run on an io thread, whose JSON reply goes
 * through reportResponse, or as a JniResponse passed to serviceReportResponse, whose list branch
 * also handles paging. The view owns the row list: handlers read it with getData, clear or append
 * to it and hand it back with setData, while updateNullLayout switches between the report layout
 * and the empty-state text.
 */
package com.veldevel.sanlink.app.main.life.servicereport.attendance;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.util.Log;
import android.view.View;


import com.veldevel.lib.view.datepicker.CustomDatePicker;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.servicereport.HomeArc;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.app.main.life.util.DealJsonUtil;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceReportPresenter extends BasePresenter {

    /**
     * 获取考勤状态
     */
    public static final int GET_REPORT_STATUS = 0x1001;
    /**
     * Rows per page, used by serviceReportResponse to turn total_count into a page count.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * 获取考勤情况列表
     */
    public static final int GET_REPORT_LIST = 0x1002;
    /**
     * Target of every UI update, and also the holder of the row list, the paging state and the
     * widgets this presenter writes into.
     */
    private IAttendanceReportView mIAttendanceReportView;
    private Context mContext;

    /**
     * The date picker is built right away, so the view must already accept setCustomDatePicker
     * while the presenter is being constructed.
     */
    public AttendanceReportPresenter(Context context, IAttendanceReportView iAttendanceReportView) {
        super(context);
        this.mContext = context;
        this.mIAttendanceReportView = iAttendanceReportView;
        initDatePicker();
    }

    /**
     * The value from CommonUtil.getZeroTimeStamps() is passed straight through as the seconds
     * value both loaders take, whereas queryData divides its input by 1000 first.
     */
    public void doInit() {
        getServiceReportStatus(CommonUtil.getZeroTimeStamps());
        getServiceReportList(CommonUtil.getZeroTimeStamps(), 1);
    }

    /**
     * The picker offers dates from its fixed lower bound up to the current minute, formatted with
     * the same yyyy-MM-dd HH:mm pattern as that bound.
     */
    public void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        CustomDatePicker customDatePicker = new CustomDatePicker(mContext, new CustomDatePicker
                .ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker hands back date and time separated by a space; only the part before
                // the first space is written into the date label, so the label holds just the day.
                mIAttendanceReportView.getDateTv().setText(time.split(" ")[0]);
            }
        }, "2010-01-01 00:00", now);
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(true);
        mIAttendanceReportView.setCustomDatePicker(customDatePicker);
    }

    /**
     * time is a millisecond value given as text; dividing by 1000 gives the seconds the loaders
     * take, e.g. "1500000000000" becomes 1500000000. Long.parseLong throws NumberFormatException
     * on non-numeric text.
     */
    public void queryData(String time) {
        getServiceReportStatus(Long.parseLong(time) / 1000);
        // Paging state is reset to page 1 with no rows before the list is requested, so rows from
        // a previously chosen day are not appended to.
        mIAttendanceReportView.setData(new ArrayList<Map<String, String>>());
        mIAttendanceReportView.setCurrPage(1);
        mIAttendanceReportView.setTotalCount(0);
        mIAttendanceReportView.setTotalPage(0);
        getServiceReportList(Long.parseLong(time) / 1000, 1);
    }

    /**
     * time is in seconds and is multiplied back to milliseconds to format the request's day as
     * yyyy-MM-dd. Flowable.just(1) only triggers the map, which does the blocking request on the
     * io scheduler, and results come back on the main thread. The subscription goes into
     * mDisposable from BasePresenter so it is disposed along with the presenter's other work.
     */
    public void getServiceReportStatus(final long time) {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                // Server address, token, app id and the shared Constant.UID are read at request
                // time, so they must be set before this runs.
                String ip = NetApi.getInstance().getServerInfo().getFaceAddress();
                String token = NetApi.getInstance().getToken();
                int uid = Constant.UID;
                int appId = NetApi.getInstance().getAppId();
                String urlParams = String.format("http://%s/select_attendance_data_comp?token=%s&token_uid=%d&app_id=%d&comp_id=%d&type=1&time=%s",
                        ip, token, uid, appId, mIAttendanceReportView.getCompanyId(),
                        DateUtil.getTime(time * 1000L, "yyyy-MM-dd"));
                // 日志中隐藏 token
                Log.i("BasePresenter", urlParams.replace("token=" + token, "token=***"));
                // The result is the raw response text; parsing happens later on the main thread in
                // reportResponse.
                return HttpUtil.getStringByHttp(urlParams);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Any reply that does not start with "{" is treated as a failure rather than
                // parsed, so empty text or a non-JSON page shows the generic error message.
                if (s == null || !s.startsWith("{")) {
                    mIAttendanceReportView.onFailed(mContext.getString(R.string.error_msg_410010));
                } else {
                    // The loading dialog is closed only on this path; the failure paths just
                    // report onFailed.
                    mIAttendanceReportView.closeDialog();
                    reportResponse(s);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors from the request, including exceptions thrown inside map, end here with
                // the same message as a malformed reply.
                mIAttendanceReportView.onFailed(mContext.getString(R.string.error_msg_410010));
            }
        }));
    }

    /**
     * Expects a JSON object with rc, where 0 means success, and a result object carrying the
     * counters and four row arrays. A non-zero rc zeroes the counters, shows the empty state and
     * reports the message ErrorMsgManager gives for rc. A JSON parse error is only printed and
     * leaves the screen unchanged.
     */
    public void reportResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int result = object.optInt("rc");
            if (result != 0) {
                setReportStatusData(null);
                updateNullLayout(false);
                mIAttendanceReportView.onFailed(ErrorMsgManager.getString(mContext, result));
                return;
            }
            JSONObject resultObj = object.optJSONObject("result");
            if (resultObj != null) {
                // The view's list is cleared in place so the setters below append to an empty
                // list. They run in this order: late, early leave, missing start punch, missing
                // end punch, which is also the order the rows appear in.
                mIAttendanceReportView.getData().clear();
                setReportStatusData(resultObj);
                // size sums the row counts the setters return, e.g. 2 late rows plus 1 missing end
                // punch give 3.
                int size = 0;

                JSONArray lateArray = resultObj.optJSONArray("late_list");
                if (lateArray != null) {
                    size += setLateList(lateArray);
                }

                JSONArray earlyArray = resultObj.optJSONArray("leave_early_list");
                if (earlyArray != null) {
                    size += setLeaveEarlyList(earlyArray);
                }

                JSONArray beforeArray = resultObj.optJSONArray("lack_startwork_list");
                if (beforeArray != null) {
                    size += setLackStartWorkList(beforeArray);
                }

                JSONArray afterArray = resultObj.optJSONArray("lack_endwork_list");
                if (afterArray != null) {
                    size += setLackEndWorkList(afterArray);
                }
                // With no rows at all an empty list is set, so the adapter still refreshes even
                // though no setter called setData.
                if (size == 0) {
                    mIAttendanceReportView.setData(new ArrayList<Map<String, String>>());
                }
                // All rows arrive in this one reply, so the load-more footer is hidden.
                mIAttendanceReportView.getLoadMoreView().setVisibility(View.GONE);
                // The setters already showed the layout when they added rows; this call also
                // covers the empty case by showing the empty text.
                updateNullLayout(size > 0);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 早退
     *
     * @param leaveEarlyArray 早退列表
     * @return 条数
     */
    private int setLeaveEarlyList(JSONArray leaveEarlyArray) {
        // Each entry becomes a map of name, time and status "2", which MyAdapter shows as the
        // early punch-out text. The returned count is the array length, including any entry whose
        // getJSONObject throws and is skipped.
        int size = leaveEarlyArray.length();
        if (size != 0) {
            List<Map<String, String>> data = mIAttendanceReportView.getData();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject object = leaveEarlyArray.getJSONObject(i);
                    String name = object.optString("name");
                    String time = object.optString("time");
                    Map<String, String> map = new HashMap<>();
                    map.put("name", name);
                    map.put("time", time);
                    map.put("status", "2");
                    data.add(map);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // setData receives the same list object that getData returned, which makes the view
            // refresh with the appended rows.
            mIAttendanceReportView.setData(data);
            updateNullLayout(true);
        }
        return size;
    }

    /**
     * 迟到
     *
     * @param lateArray 迟到列表
     * @return 条数
     */
    private int setLateList(JSONArray lateArray) {
        // Late rows are tagged status "1", which MyAdapter maps to the late punch-in text. An
        // empty array adds nothing and leaves both layouts untouched.
        int size = lateArray.length();
        if (size != 0) {
            List<Map<String, String>> data = mIAttendanceReportView.getData();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject object = lateArray.getJSONObject(i);
                    String name = object.optString("name");
                    String time = object.optString("time");
                    Map<String, String> map = new HashMap<>();
                    map.put("name", name);
                    map.put("time", time);
                    map.put("status", "1");
                    data.add(map);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            mIAttendanceReportView.setData(data);
            updateNullLayout(true);
        }

        return size;
    }

    /**
     * 缺卡异常（下班）
     *
     * @param afterArray 下班缺卡列表
     * @return 条数
     */
    private int setLackEndWorkList(JSONArray afterArray) {
        // Missing end punch rows are tagged "4", and MyAdapter shows "/" instead of a time for
        // them.
        int size = afterArray.length();
        if (size != 0) {
            List<Map<String, String>> data = mIAttendanceReportView.getData();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject object = afterArray.getJSONObject(i);
                    String name = object.optString("name");
                    String time = object.optString("time");
                    Map<String, String> map = new HashMap<>();
                    map.put("name", name);
                    map.put("time", time);
                    map.put("status", "4");
                    data.add(map);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            mIAttendanceReportView.setData(data);
            updateNullLayout(true);
        }
        return size;

    }

    /**
     * 缺卡异常（上班）
     *
     * @param beforeArray 上班缺卡列表
     * @return 条数
     */
    private int setLackStartWorkList(JSONArray beforeArray) {
        // Missing start punch rows are tagged "3"; as with "4", MyAdapter shows "/" in place of
        // their time.
        int size = beforeArray.length();
        if (size != 0) {
            List<Map<String, String>> data = mIAttendanceReportView.getData();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject object = beforeArray.getJSONObject(i);
                    String name = object.optString("name");
                    String time = object.optString("time");
                    Map<String, String> map = new HashMap<>();
                    map.put("name", name);
                    map.put("time", time);
                    map.put("status", "3");
                    data.add(map);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            mIAttendanceReportView.setData(data);
            updateNullLayout(true);
        }
        return size;

    }

    /**
     * 网络请求，对应的回调数据
     *
     * @param response 回调数据
     */
    public void serviceReportResponse(JniResponse response) {

        // A non-zero JniResponse result is a failure: the dialog is closed, the empty state shown
        // and the mapped error message reported before any payload is read.
        if (response.getResult() != 0) {
            mIAttendanceReportView.closeDialog();
            updateNullLayout(false);
            mIAttendanceReportView.onFailed(ErrorMsgManager.getString(mContext, response.getResult
                    ()));
            return;
        }

        // Only SettingParams payloads are handled, and their params string is JSON. The type code
        // picks the branch: 1050727 is handled as the status reply and 1050728 as one page of the
        // list, as their log lines say. Any other type is ignored after onSuccess.
        if (response.getObj() != null && response.getObj() instanceof SettingParams) {
            mIAttendanceReportView.onSuccess();
            SettingParams param = (SettingParams) response.getObj();
            if (param.getType() == 1050727) {
                Log.i("BasePresenter", "serviceReportResponse: 考勤状态返回:" + response.toString());
                try {
                    JSONObject obj = new JSONObject(param.getParams());
                    int result = obj.optInt("result");
                    // Unlike the HTTP path, where rc 0 means success, this payload succeeds only
                    // when its result field equals 1; any other value zeroes the counters and
                    // shows the empty state.
                    if (result != 1) {

                        setReportStatusData(null);
                        updateNullLayout(false);
                        mIAttendanceReportView.onFailed(ErrorMsgManager.getString(mContext,
                                result));
                        return;
                    }
                    setReportStatusData(obj);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else if (param.getType() == 1050728) {
                mIAttendanceReportView.onSuccess();
                // The footer is hidden as soon as a page arrives, whatever that page contains.
                mIAttendanceReportView.getLoadMoreView().setVisibility(View.GONE);
                Log.i("BasePresenter", "serviceReportResponse: 考勤列表返回:" + response.toString());
                try {
                    JSONObject obj = new JSONObject(param.getParams());
                    int result = obj.optInt("result");
                    int count = obj.optInt("total_count");
                    int totalPage = 0;
                    // Ceiling division by PAGE_SIZE: 45 rows give 45 / 20 + 1 = 3 pages, 40 give
                    // exactly 2, and 0 give 0.
                    if (count % PAGE_SIZE == 0) {
                        totalPage = count / PAGE_SIZE;
                    } else {
                        totalPage = count / PAGE_SIZE + 1;
                    }
                    // Totals are stored before result is checked, so they hold the reply's values
                    // even when the list is reported as unsuccessful.
                    mIAttendanceReportView.setTotalPage(totalPage);
                    mIAttendanceReportView.setTotalCount(count);
                    if (result != 1) {
                        mIAttendanceReportView.setData(new ArrayList<Map<String, String>>());
                        updateNullLayout(false);
                        return;
                    }
                    // DealJsonUtil turns the list array into a raw List whose elements are used as
                    // Map<String, String> rows; the casts below are unchecked.
                    List attendanceList = DealJsonUtil.getJSONObject(param.getParams(), "list",
                            "getAttendanceList");
                    if (attendanceList != null) {
                        int attendanceSize = attendanceList.size();
                        Log.i("BasePresenter", "serviceReportResponse: currPage:" + mIAttendanceReportView
                                .getCurrPage() + "--attendanceList:" + attendanceList.size() +
                                "--totalCount:" + count);
                        // Page 1 replaces the rows, later pages append to the view's current list,
                        // and an empty later page only hides the footer.
                        if (mIAttendanceReportView.getCurrPage() == 1) {
                            List<Map<String, String>> data = attendanceSize > 0 ?
                                    attendanceList : new ArrayList<Map<String, String>>();
                            mIAttendanceReportView.setData(data);
                            updateNullLayout(attendanceSize > 0);
                        } else {
                            if (attendanceSize > 0) {
                                List<Map<String, String>> data = mIAttendanceReportView.getData();
                                for (int i = 0; i < attendanceList.size(); i++) {
                                    data.add((Map<String, String>) attendanceList.get(i));
                                }
                                mIAttendanceReportView.setData(data);
                                updateNullLayout(true);
                            } else {
                                mIAttendanceReportView.getLoadMoreView().setVisibility(View.GONE);
                            }
                        }
                    }
                    // After the data changes, the scroll position reported by the view is restored
                    // when a ListView exists.
                    if (mIAttendanceReportView.getListView() != null) {
                        mIAttendanceReportView.getListView().setSelection(mIAttendanceReportView
                                .getPosition());
                    }
                } catch (JSONException e) {
                    Log.i("BasePresenter", "serviceReportResponse: " + e.getMessage());
                    ThrowableExtension.printStackTrace(e);
                }

            }
        }

    }

    /**
     * Does nothing unless both the report layout and the empty text exist. Otherwise exactly one
     * of the two is visible: the layout when haveData is true, the empty text when it is false.
     */
    private void updateNullLayout(boolean haveData) {
        if (mIAttendanceReportView.getNullTv() != null && mIAttendanceReportView
                .getKaoQinLayout() != null) {
            if (haveData) {
                mIAttendanceReportView.getKaoQinLayout().setVisibility(View.VISIBLE);
                mIAttendanceReportView.getNullTv().setVisibility(View.GONE);
            } else {
                mIAttendanceReportView.getKaoQinLayout().setVisibility(View.GONE);
                mIAttendanceReportView.getNullTv().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null obj resets every counter to "0" and draws an empty chart; for a JSON object, optInt
     * supplies 0 for any missing key. Each widget is null-checked, so the view may leave any of
     * them out.
     */
    private void setReportStatusData(JSONObject obj) {
        if (mIAttendanceReportView.getLateNumberTv() != null) {
            mIAttendanceReportView.getLateNumberTv().setText(obj == null ? "0" : String.valueOf
                    (obj.optInt("late_count")));
        }
        if (mIAttendanceReportView.getLeaveBeforeTv() != null) {
            mIAttendanceReportView.getLeaveBeforeTv().setText(obj == null ? "0" : String.valueOf
                    (obj.optInt("leave_early_count")));
        }
        if (mIAttendanceReportView.getNotClockInLeaveWorkTv() != null) {
            mIAttendanceReportView.getNotClockInLeaveWorkTv().setText(obj == null ? "0" : String
                    .valueOf(obj.optInt("lack_endwork")));
        }
        if (mIAttendanceReportView.getNotClockInOnWrokTv() != null) {
            mIAttendanceReportView.getNotClockInOnWrokTv().setText(obj == null ? "0" : String
                    .valueOf(obj.optInt("lack_startwork")));
        }
        if (mIAttendanceReportView.getClockInByHandTv() != null) {
            mIAttendanceReportView.getClockInByHandTv().setText(obj == null ? "0" : String
                    .valueOf(obj.optInt("manual_knuckling")));
        }
        if (mIAttendanceReportView.getAbsenteeismTv() != null) {
            mIAttendanceReportView.getAbsenteeismTv().setText(obj == null ? "0" : String.valueOf
                    (obj.optInt("absenteeism_comp")));
        }
        // The chart is replaced rather than updated: all children are removed and a new HomeArc is
        // built from attendance_count and comp_count.
        if (mIAttendanceReportView.getArcLayout() != null) {
            if (obj == null) {
                mIAttendanceReportView.getArcLayout().removeAllViews();
                mIAttendanceReportView.getArcLayout().addView(new HomeArc(mContext, 0, 0));
            } else {
                int attendance = obj.optInt("attendance_count");
                int company = obj.optInt("comp_count");
                mIAttendanceReportView.getArcLayout().removeAllViews();
                mIAttendanceReportView.getArcLayout().addView(new HomeArc(mContext, attendance,
                        company));
            }
        }
    }

    public void getServiceReportList(final long time, final int currPage) {

    }
}
