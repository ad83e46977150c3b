/*
 * Loads the day's stranger-examination records from the face server for the visitor screen, one
 * page at a time, and lets the user narrow the range to a single hour. onLoad and the hour-wheel
 * callback both build a "yyyy-MM-dd HH:mm:ss" start and end pair into startTime and endTime, then
 * call onRefresh. onRefresh makes blocking HTTP GETs on an io thread and parses the JSON on the
 * main thread. Parsed VisitorInfo rows go to the view through setAdapter: they replace the list on
 * page 1 and are appended to the adapter's list on later pages. startPage changes only through
 * setStartPage and callback, and totalPage is updated from each successful response.
 */
package com.veldevel.sanlink.app.main.life.visitor;

import com.veldevel.sanlink.util.ServerHost;
import io.reactivex.Flowable;

import android.content.Context;
import android.net.Uri;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.calendar.CalendarBean;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.dialog.WheelDialog;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.visitor.add.AddVisitorActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorPresenter extends BasePresenter implements WheelDialog.WheelDialogCallback {
    /**
     * One-based page number sent as "page"; onRefresh also uses it to choose between replacing and
     * appending rows.
     */
    private int startPage = 1;
    private int PageSize = 20;
    /**
     * Page count, rounded up from the server's count on each successful response; it stays 1 until
     * then.
     */
    private int totalPage = 1;
    /**
     * Request bounds formatted as yyyy-MM-dd HH:mm:ss; both are null until onLoad or callback sets
     * them.
     */
    private String startTime = null, endTime = null;
    private IVisitorView iVisitorView;
    /**
     * Hour picked on the wheel; 0 means the whole day.
     */
    private int mHour = 0;
    /**
     * Built on the first showTimeWheel call and reused by later calls.
     */
    private WheelDialog timeWheelDialog;

    public VisitorPresenter(Context mContext, IVisitorView view) {
        super(mContext);
        this.iVisitorView = view;
    }

    /**
     * Sets the range to today from 00:00:00 to 23:59:59 and refreshes; startPage is left as it is.
     */
    public void onLoad() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        String str_start = String.format("%04d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        String str_end = String.format("%04d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        setStartTime(str_start);
        setEndTime(str_end);
        onRefresh();
    }

    public void showTimeWheel() {
        if (timeWheelDialog == null) {
            timeWheelDialog = new WheelDialog(mContext);
            timeWheelDialog.setTitle(mContext.getString(R.string.visitor_check_time));
            timeWheelDialog.setWheelDialogCallback(this);
            timeWheelDialog.initJuestHours();
        }

        timeWheelDialog.show();
    }

    /**
     * Parses an "HH:mm" string, so only the time fields come from the input and the date part is
     * SimpleDateFormat's epoch default. If parsing fails, the stack trace is printed and the
     * current time is returned instead.
     */
    public Calendar parseCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm");
            calendar.setTime(dataFormat.parse(date));
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return calendar;
    }

    /**
     * 刷新数据
     */
    public void onRefresh() {
        // Runs the work on Schedulers.io and delivers the result on the Android main thread; the
        // subscription is held in the presenter's mDisposable.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
                // With no server info, the empty string reaches the consumer, where new
                // JSONObject("") throws JSONException. The view then gets onFailed with code -1,
                // followed by setAdapter.
                if (serverInfo == null) {
                    return "";
                }

                String faceAddress = serverInfo.getFaceAddress();
                if (faceAddress != null) {
                    String[] address = faceAddress.split(":");
                    faceAddress = ServerHost.of("192.168.9.20:9002");
                }

                final int app_id = NetApi.getInstance().getAppId();
                final String token = NetApi.getInstance().getToken();

                Map<String, Object> map = new HashMap<>();
                map.put("token", token);
                map.put("token_uid", Constant.UID);
                map.put("app_id", app_id);
                map.put("type", 1);
                map.put("comp_id", LifeConstant.CURRENT_COMPANY);
                map.put("devid", LifeConstant.CURRENT_UID);
                map.put("key_type", 1);
                map.put("time_begin", getStartTime());
                map.put("time_end", getEndTime());
                map.put("page", startPage);
                map.put("page_size", PageSize);
                // Blocking request to the classification endpoint with the same account, device
                // and time range; its body is only written to the log. The times are URL-encoded
                // because they contain a space and colons.
                byte[] classificationResp = Util.httpGet(String.format("http://%s/detectlog_classification?app_id=%d&token=%s&token_uid=%d&type=1&devid=%d&comp_id=%d&begin_time=%s&end_time=%s"
                        , faceAddress, app_id, token, Constant.UID, LifeConstant.CURRENT_UID, LifeConstant.CURRENT_COMPANY,
                        Uri.encode(getStartTime(), "UTF-8"), Uri.encode(getEndTime(), "UTF-8")));
                if (classificationResp != null) {
                    Log.i("BasePresenter", "detectlog_classification:" + new String(classificationResp));
                }

                // The list request; its body, or "" when httpGet returns null, is what the
                // consumer parses.
                String url = String.format("http://%s/stranger_examination_result?app_id=%d&token=%s&token_uid=%d&type=1&comp_id=%d&page=%d&page_size=%d&time_begin=%s&time_end=%s", faceAddress, app_id, token, Constant.UID, LifeConstant.CURRENT_COMPANY,
                        startPage, PageSize, Uri.encode(getStartTime(), "UTF-8"), Uri.encode(getEndTime(), "UTF-8"));
                String params = new JSONObject(map).toString();
                byte[] response = Util.httpGet(url);
                if (response != null) {
                    return new String(response);
                }
                return "";
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String responseStr) throws Exception {
                List<VisitorInfo> list = new ArrayList<>();
                // On page 2 or later, rows are appended to the adapter's own list, changing it in
                // place; page 1 starts from an empty list.
                if (startPage > 1) {
                    list = iVisitorView.getAdapter().getList();
                }

                try {
                    JSONObject response = new JSONObject(responseStr);
                    // A missing rc reads as -1, which takes the error branch.
                    int rc = response.optInt("rc", -1);
                    if (rc == 0) {
                        JSONObject result = response.optJSONObject("result");
                        if (result != null) {
                            int count = result.optInt("count");
                            // Ceiling division: a count of 45 with PageSize 20 gives 2 + 1 = 3
                            // pages, and a count of 40 gives exactly 2.
                            totalPage = count / PageSize + (count % PageSize == 0 ? 0 : 1);

                            JSONArray jsonArray = result.optJSONArray("person_info");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONArray detectJsonArray = jsonArray.getJSONObject(i).optJSONArray("detectlog");
                                    // Only the first detectlog entry of each person becomes a row;
                                    // people with no entries are skipped.
                                    if (detectJsonArray != null && detectJsonArray.length() > 0) {
                                        JSONObject detectObject = detectJsonArray.getJSONObject(0);
                                        int logId = detectObject.optInt("detectlog_id");
                                        int faceId = detectObject.optInt("face_id");
                                        int featureId = detectObject.optInt("feature_id");
                                        int faceType = detectObject.optInt("face_type");
                                        String timeStr = detectObject.optString("time");
                                        String faceImg = detectObject.optString("oss_url");
                                        VisitorInfo info = new VisitorInfo();
                                        info.setDateTime(timeStr);
                                        info.setLogId(logId);
                                        info.setFaceId(faceId);
                                        info.setFaceType(faceType);
                                        info.setFeatureId(featureId);
                                        info.setOssUrl(faceImg);
                                        list.add(info);
                                    }
                                }
                            }
                        }
                    } else {
                        iVisitorView.onFailed(ErrorMsgManager.getString(mContext, rc));
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    iVisitorView.onFailed(ErrorMsgManager.getString(mContext, -1));
                }
                // Runs after both success and failure, so the view ends its loading state and
                // shows whatever rows were collected.
                iVisitorView.setAdapter(list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ThrowableExtension.printStackTrace(throwable);
                iVisitorView.onFailed(ErrorMsgManager.getString(mContext, -1));
            }
        }));
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * Stores the adapter's selection in AddVisitorActivity's static field whether or not it is
     * empty, then returns true only when nothing is selected.
     */
    public boolean examine() {
        List<VisitorInfo> selectInfo = iVisitorView.getAdapter().getSelectInfo();
        AddVisitorActivity.visitorInfoList = selectInfo;
        if (selectInfo.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public void callback(String item) {
        mHour = 0;
        if (item == null) {
            item = mContext.getString(R.string.no_remark);
            mHour = 0;
        } else {
            String[] condition = item.split(":");
            mHour = Integer.parseInt(condition[0]);
        }

        Calendar calendar = Calendar.getInstance();
        String str_start = String.format("%04d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), mHour, 0, 0);
        String str_end = String.format("%04d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), mHour > 0 ? mHour : 23, 59, 59);

        // When the view has a calendar day, its year, moth and day replace today's date; moth is
        // written as it is, without the +1 applied to Calendar.MONTH above.
        CalendarBean calendarBean = iVisitorView.getCalendarBean();
        if (calendarBean != null) {
            str_start = String.format("%04d-%02d-%02d %02d:%02d:%02d", calendarBean.year,
                    calendarBean.moth, calendarBean.day, mHour, 0, 0);
            str_end = String.format("%04d-%02d-%02d %02d:%02d:%02d", calendarBean.year,
                    calendarBean.moth, calendarBean.day, mHour > 0 ? mHour : 23, 59, 59);
        }
        setStartTime(str_start);
        setEndTime(str_end);
        iVisitorView.getTimeTv().setText(item);

        // A new range starts from page 1, so onRefresh replaces the old rows instead of appending
        // to them.
        startPage = 1;
        onRefresh();
    }

    public int getHour() {
        return mHour;
    }
}
