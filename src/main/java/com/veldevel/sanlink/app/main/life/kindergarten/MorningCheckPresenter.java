/*
 * Loads one day's paged morning-check (red-dot detection) records from the server and hands them
 * to an IMorningCheckView. Each query method resets the view's paging to page 1 with placeholder
 * totals and then calls getDataFromServer. getDataFromServer builds a GET URL on an IO thread and
 * passes the response body to processData on the main thread. processData fills the view's totals
 * and counters and appends the parsed items to the shared redPointItems list. The fields type,
 * currentDepartId and currentTime persist between calls, so later queries reuse the last requested
 * day, filter and type. Failed or empty loads step the view's page back with resetPage.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;


import com.veldevel.lib.view.datepicker.CustomDatePicker;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤报告数据处理类
 */

public class MorningCheckPresenter extends BasePresenter {
    public static final int GET_REPORT_STATUS = 0x1001;
    /**
     * Compared against type to choose the request key_type and which server count becomes the
     * total.
     */
    private int TYPE_NORMAL = 0;
    private int TYPE_UNNORMAL = 1;
    public static final int GET_REPORT_LIST = 0x1002;
    private IMorningCheckView mIAttendanceReportView;
    private Context mContext;
    /**
     * Sent as page_size and used to turn the item count into a page count.
     */
    private static final int PAGE_SIZE = 20;
    private int type;
    /**
     * Collects items across pages; it is cleared only when page 1 is requested, so later pages
     * append to it.
     */
    private List<RedPointItem> redPointItems = new ArrayList<>();
    /**
     * -1 means no department filter; any other value switches key_type to 9 or 10 and appends
     * dept_id to the URL.
     */
    private int currentDepartId = -1;
    /**
     * Day of the last request, in seconds; queries that take no time argument reuse it.
     */
    private long currentTime;

    public MorningCheckPresenter(Context context, IMorningCheckView attendanceReportView) {
        super(context);
        mContext = context;
        mIAttendanceReportView = attendanceReportView;
        // Built here so the view holds its picker before any user interaction.
        initDatePicker();
    }

    public void handleResponse(JniResponse response) {

    }

    public void doInit() {
        // Milliseconds are converted to seconds, and page 1 of the current day is requested.
        getDataFromServer(System.currentTimeMillis() / 1000, 1);
    }

    public void initDatePicker() {
        // Formatted in the picker's own pattern so that the current moment becomes the picker's
        // upper bound.
        String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        CustomDatePicker datePicker = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Keeps only the text before the space, so a "yyyy-MM-dd HH:mm" pick shows just
                // the date.
                mIAttendanceReportView.getDateTv().setText(time.split(" ")[0]);
            }
        }, "2010-01-01 00:00", startTime);
        // Hides hour and minute selection, so only a day can be picked.
        datePicker.showSpecificTime(false);
        datePicker.setIsLoop(true);
        mIAttendanceReportView.setCustomDatePicker(datePicker);
    }

    /**
     * 查询数据
     */
    public void queryData(String time) {
        // The time string is epoch milliseconds; a non-numeric value makes Long.parseLong throw.
        // The totals of 100 are placeholders that processData replaces.
        mIAttendanceReportView.setData(new ArrayList<RedPointItem>());
        mIAttendanceReportView.setCurrPage(1);
        mIAttendanceReportView.setTotalCount(100);
        mIAttendanceReportView.setTotalPage(100);
        getDataFromServer(Long.parseLong(time) / 1000, 1);
    }

    /**
     * 查询数据
     */
    public void queryData(int id) {
        // Stores the department before fetching, because the URL builder reads currentDepartId; it
        // then refetches the last requested day.
        currentDepartId = id;
        mIAttendanceReportView.setData(new ArrayList<RedPointItem>());
        mIAttendanceReportView.setCurrPage(1);
        mIAttendanceReportView.setTotalCount(100);
        mIAttendanceReportView.setTotalPage(100);
        getDataFromServer(currentTime, 1);
    }

    /**
     * 根据数据是否为空来控制空提示的显示与隐藏
     */
    public void updateNullLayout(boolean flag) {
        if (mIAttendanceReportView.getNullTv() != null) {
            Log.e("BasePresenter", "updateNullLayout1");
            // A true flag means data exists, so the empty hint is hidden.
            if (flag) {
                mIAttendanceReportView.getNullTv().setVisibility(View.GONE);
                Log.e("BasePresenter", "updateNullLayout2");
            } else {
                mIAttendanceReportView.getNullTv().setVisibility(View.VISIBLE);
            }
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 从服务端获取考勤列表
     */
    public void getDataFromServer(final long time, final int currPage) {
        // Saved first so that department and type switches refetch this same day.
        currentTime = time;
        // Page 1 starts a fresh list; any other page appends to the items already loaded.
        if (currPage == 1) {
            redPointItems.clear();
        }
        mIAttendanceReportView.showLoadding();
        // The single emitted value only serves to run the request in map on the IO scheduler.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                String token = NetApi.getInstance().getToken();
                // The account goes into devid; it stays empty when no user row exists for the
                // current uid.
                UserInfo userInfo = UserInfoDBManager.getInstance(mContext).queryByUid(LifeConstant.CURRENT_UID);
                String account = "";
                if (userInfo != null) {
                    account = userInfo.getAccount();
                }
                int keyType;
                // key_type is 4 for normal or 5 for abnormal; with a department set it becomes 9
                // or 10 instead.
                if (getType() == TYPE_UNNORMAL)
                    keyType = 5;
                else
                    keyType = 4;
                if (currentDepartId != -1) {
                    if (getType() == TYPE_UNNORMAL) {
                        keyType = 10;
                    } else {
                        keyType = 9;
                    }
                }
                int appId = NetApi.getInstance().getAppId();
                // time is multiplied back to milliseconds and formatted as a yyyy-MM-dd day
                // string.
                String sendUrl = String.format("http://%s/get_reddot_detect_log?token=%s&token_uid=%d&app_id=%d&comp_id=%d&type=1&key_type=%d&devid=%s&time=%s&page=%d&page_size=%d",
                        NetApi.getInstance().getServerInfo().getRedAddress(), token, Constant.UID, appId, LifeConstant.CURRENT_COMPANY, keyType, account,
                        DateUtil.getTime(time * 1000, "yyyy-MM-dd"), currPage, PAGE_SIZE);

                if (currentDepartId != -1) {
                    sendUrl += "&dept_id=";
                    sendUrl += currentDepartId;
                }
                // Returning null from an RxJava 2 map raises a NullPointerException, so a failed
                // fetch reaches the error consumer.
                byte[] bytes = Util.httpGet(sendUrl);
                if (bytes != null) {
                    return new String(bytes);
                } else {
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The loading dialog closes before parsing, so a parse exception cannot leave it
                // open.
                mIAttendanceReportView.closeDialog();
                processData(s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIAttendanceReportView.closeDialog();
                // The list is cleared only for page 1, so rows from earlier pages stay visible
                // when loading more fails; resetPage then steps the page back.
                mIAttendanceReportView.showMsg(R.string.error_msg_410010);
                if (currPage == 1) {
                    mIAttendanceReportView.setData(new ArrayList<RedPointItem>());
                }
                resetPage();
            }
        }));
    }

    /**
     * 重置当前页，由于获取数据失败，将当前页重置会刷新前一页
     */
    public void resetPage() {
        // Steps the page back by one, never below 1. For example, page 3 becomes 2 and page 1
        // stays 1.
        int currentPage = mIAttendanceReportView.getCurrPage();
        int newPage;
        if (currentPage > 1) {
            newPage = currentPage - 1;
        } else {
            newPage = currentPage;
        }
        mIAttendanceReportView.setCurrPage(newPage);
    }

    private void processData(String result) {
        Log.i("BasePresenter", result);
        try {
            // A missing "result" object throws a JSONException that is caught below; the list is
            // still pushed to the view at the end.
            JSONObject json = new JSONObject(result);
            int rc = json.optInt("rc");
            if (rc == 0) {
                JSONObject object = json.getJSONObject("result");
                if (object != null) {
                    int reddot_detect_num = object.optInt("reddot_detect_num", 0);
                    int normalNum = object.optInt("reddot_detect_normal_num", 0);
                    int unNormalNum = object.optInt("reddot_detect_abnormal_num", 0);
                    // The total comes from the normal or the abnormal count, depending on the
                    // current type.
                    int totalCount = normalNum;
                    if (getType() != TYPE_NORMAL) {
                        totalCount = unNormalNum;
                    }
                    // Ceiling division by PAGE_SIZE. For example, 45 items give 2 + 1 = 3 pages
                    // and 40 items give exactly 2.
                    int totalPage = totalCount / PAGE_SIZE + (totalCount % PAGE_SIZE == 0 ? 0 : 1);
                    mIAttendanceReportView.setTotalPage(totalPage);
                    mIAttendanceReportView.setTotalCount(totalCount);
                    mIAttendanceReportView.getCheckView().setText(String.valueOf(reddot_detect_num));
                    mIAttendanceReportView.getNormalView().setText(String.valueOf(normalNum));
                    mIAttendanceReportView.getUnNormalView().setText(String.valueOf(unNormalNum));
                    JSONArray array = object.optJSONArray("reddot_detect_log");
                    // The null check in the loop condition skips the loop when the key is absent.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject keyJson = array.getJSONObject(i);
                        keyJson.optJSONArray("reddot");
                        int reddot_detectlog_id = keyJson.optInt("reddot_detectlog_id");
                        // Falls back to the log id when u_id is missing.
                        int uid = keyJson.optInt("u_id", reddot_detectlog_id);
                        int reddot_disease_result = keyJson.optInt("reddot_disease_result", 0);
                        String name = keyJson.optString("face_name");
                        String time = keyJson.optString("reddot_detect_time");
                        String url = keyJson.optString("oss_url");
                        Object temperature = keyJson.opt("temperature");
                        // Records without a face name are labelled with their log id.
                        if (TextUtils.isEmpty(name)) {
                            name = String.valueOf(reddot_detectlog_id);
                        }
                        RedPointItem item = new RedPointItem();
                        item.setId(uid);
                        item.setUrl(url);
                        // A result of 1 maps to the positive string; any other value maps to the
                        // negative string.
                        item.setPositive(mContext.getString(reddot_disease_result == 1 ? R.string.baby_attendance_check_positive : R.string.baby_attendance_check_negative));
                        item.setName(name);
                        // A numeric temperature such as "36.5" is stored as "36.50". A non-numeric
                        // value is logged and leaves the temperature unset.
                        if (temperature != null) {
                            double x = 0;
                            try {
                                x = Double.parseDouble(temperature.toString());
                                item.setTemperature(String.format("%.2f", x));
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        item.setTime(time);
                        item.setObject(keyJson);
                        redPointItems.add(item);

                    }
                    // An empty page steps the page back, so the next load-more asks for the same
                    // page again.
                    if (array == null || array.length() == 0) {
                        resetPage();
                    }
                }
            } else {
                // A nonzero rc steps the page back and logs the server's reason.
                resetPage();
                com.veldevel.lib.util.Log.e("BasePresenter", "code:" + rc + " reason:" + json.optString("reason"));
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Runs on every path, including JSON errors, so the view always receives the accumulated
        // list.
        mIAttendanceReportView.setData(redPointItems);
    }

    /**
     * 查询正常数据
     */
    public void queryNormalData() {
        mIAttendanceReportView.setData(new ArrayList<RedPointItem>());
        mIAttendanceReportView.setCurrPage(1);
        mIAttendanceReportView.setTotalCount(100);
        mIAttendanceReportView.setTotalPage(100);
        // The type is set before fetching, because the URL key and the total count both read it.
        setType(TYPE_NORMAL);
        getDataFromServer(currentTime, 1);
    }

    /**
     * 查询异常数据
     */
    public void queryUnNormalData() {
        mIAttendanceReportView.setData(new ArrayList<RedPointItem>());
        mIAttendanceReportView.setCurrPage(1);
        mIAttendanceReportView.setTotalCount(100);
        mIAttendanceReportView.setTotalPage(100);
        // The type must change before the fetch, so the abnormal key_type and count are used.
        setType(TYPE_UNNORMAL);
        getDataFromServer(currentTime, 1);
    }
}
