/*
 * Loads a paged course list over HTTP on an IO thread, parses the JSON reply into ChapterCatalog
 * items and hands the accumulated list to the IClassesListView on the main thread. Refresh, type
 * selection and keyword search reset to page 1 and go through queryClassFromServer, onLoad
 * requests the next page, and processClass clears the shared list only on page 1 so later pages
 * append. A free-course purchase chains localBuy, processBuyResult and queryCourseState, and that
 * reply updates the matching adapter row. handResponse is a separate reply path for SettingParams
 * results, routed by QUERY_CLASSES and QUERY_CLASSES_STATUS.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import com.veldevel.sanlink.util.ServerHost;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.text.TextUtils;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.kindergarten.TeacherHelperActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesListPresenter extends BasePresenter {
    /**
     * Type codes compared with SettingParams.getType() in handResponse and isNoError to pick
     * handleClassList or handleClassStatus.
     */
    public static final int QUERY_CLASSES = 2099328;
    public static final int QUERY_CLASSES_STATUS = 2099332;
    /**
     * Total course count from the last reply, used only to clamp mCurrentPage to the last possible
     * page.
     */
    private int mTotalCount = 0;
    /**
     * One-based page number sent to the server with a fixed page size of 20.
     */
    private int mCurrentPage = 1;
    private int mPageSize = 20;
    /**
     * One list instance shared by processClass and handleClassList and passed to the view on every
     * update.
     */
    private List<ChapterCatalog> classesInfoList = new ArrayList<>();
    private boolean isQueryMore = false;
    /**
     * search_type sent with each list request; getMySelfCourse uses 1 and getNeedPaidCourse uses
     * 3.
     */
    private int mCurrentType = 1;
    private IClassesListView classesListView;
    /**
     * Lets processClass fall back to the view's queryAllCourse once, when the first type-1 reply
     * is empty.
     */
    private boolean isFirst = true;
    /**
     * Search keyword; while empty the loading dialog is shown and no keyword parameter is sent.
     */
    private String keyWord = "";

    public ClassesListPresenter(Context mContext, IClassesListView iClassesListView) {
        super(mContext);
        this.classesListView = iClassesListView;
    }

    /**
     * 刷新
     */
    public void onRefresh() {
        // Page 1 makes processClass replace the list instead of appending to it.
        mCurrentPage = 1;
        isQueryMore = false;
        selectFromType();
    }

    public int getCurrentType() {
        return mCurrentType;
    }

    /**
     * When true, processCourse opens TeacherHelperActivity for the confirmed course and then
     * clears the flag, so it opens at most once per set.
     */
    private boolean needOpen = false;

    public boolean isNeedOpen() {
        return needOpen;
    }

    public void setNeedOpen(boolean needOpen) {
        this.needOpen = needOpen;
    }

    /**
     * Records page and type before the request so processClass and the error handler see them; the
     * disposable goes into mDisposable.
     */
    private void queryClassFromServer(final int type, final int page) {
        mCurrentPage = page;
        mCurrentType = type;

        // A keyword search runs without the loading dialog.
        if (TextUtils.isEmpty(keyWord)) {
            classesListView.showLoadding();
        }
        // Observable.just(1) only starts the chain; map ignores the value and does the blocking
        // GET on an IO thread.
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        String token = NetApi.getInstance().getToken();
                        // The base address depends on the app store id; two ids switch to other
                        // bases.
                        String ip = ServerHost.of("https://courseware-api.example:8201");
                        int appId = AndroidUtil.getAppStore(mContext);
                        if (appId == 102105344) {
                            ip = ServerHost.of("http://203.0.113.10:22280/sbzj/public");
                        } else if (appId == 102170880) {
                            ip = ServerHost.of("http://10.10.19.200/sbzj/public");
                        }
                        // With type 1 and page 2 the query ends with
                        // search_type=1&page=2&pagesize=20.
                        String url = String.format("%s/index/courseware/getTypeCourseList?uid=%d&token=%s&app_id=%d&search_type=%d&page=%d&pagesize=%d", ip, Constant.UID, token, appId, type, page, mPageSize);
                        // Optional category filter read from the activity's static
                        // currentClassInfo; a class id of -1 adds no filter.
                        if (ClassesListActivity.currentClassInfo != null) {
                            int classId = ClassesListActivity.currentClassInfo.getClassId();
                            if (classId != -1) {
                                url = url + "&type_id=";
                                url = url + classId;
                            }
                        }
                        // The keyword is trimmed and URL-encoded as UTF-8; a whitespace-only
                        // keyword adds nothing.
                        if (!TextUtils.isEmpty(keyWord.trim())) {
                            url = url + "&keyword=";
                            url = url + URLEncoder.encode(keyWord.trim(), "UTF-8");
                        }
                        byte[] bytes = Util.httpGet(url);
                        // An RxJava 2 map that returns null fails the stream, so an empty body
                        // reaches the error consumer, not processClass.
                        return bytes != null ? new String(bytes) : null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        classesListView.hideLoadding();
                        processClass(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        classesListView.hideLoadding();
                        classesListView.showMsg(R.string.error_msg_410010);
                        // Steps the page back so the next onLoad asks for the same page again;
                        // page 3 failing leaves 2, and Math.max keeps page 1 at 1.
                        mCurrentPage = Math.max(1, page - 1);
                        classesListView.stopRefreshAndLoad();
                    }
                }));
    }

    private void processClass(String s) {
        // Page 1 replaces the list; any higher page appends to it.
        if (mCurrentPage == 1) {
            classesInfoList.clear();
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            mTotalCount = jsonObject.optInt("course_count", 0);
            // Last page number as total/20 + 1: 45 courses give 3, and 40 also give 3.
            int all = ((mTotalCount / mPageSize) + 1);
            if (mCurrentPage > all) {
                mCurrentPage = all;
            }
            int rc = jsonObject.optInt("rc");
            String err = jsonObject.optString("error_reason");
            if (0 == rc) {
                JSONArray classList = jsonObject.optJSONArray("course_list");
                // A reply without course_list returns before setListAdapter, so the view keeps its
                // current list.
                if (classList == null) {
                    return;
                }
                int length = classList.length();
                // An empty first reply for type 1 asks the view to query all courses once and
                // skips the adapter update.
                if (mCurrentType == 1 && length == 0 && isFirst()) {
                    classesListView.queryAllCourse();
                    setFirst(false);
                    return;
                }
                setFirst(false);
                for (int i = 0; i < length; i++) {
                    JSONObject info = classList.getJSONObject(i);
                    int id = info.optInt("course_id");
                    int goods_id = info.optInt("goods_id");
                    int status = info.optInt("course_status");
                    int durcation = info.optInt("course_time");
                    int buy_status = info.optInt("buy_status");
                    int size = info.optInt("course_size");
                    // course_price is divided by 100, so 1990 becomes 19.9.
                    double price = info.optDouble("course_price", 0) * 1.0 / 100;
                    String author = info.optString("author_name");
                    String title = info.optString("course_name");
                    String typeTitle = info.optString("type_name");
                    String summary = info.optString("course_desc");
                    // State is 1 when buy_status is 1, otherwise 2 for a zero price and 3 for a
                    // non-zero price.
                    int state = price == 0 ? 2 : 3;
                    if (buy_status == 1) {
                        state = 1;
                    }
                    ChapterCatalog cc = new ChapterCatalog();
                    cc.setId(id);
                    cc.setGoods_id(goods_id);
                    cc.setBuy(buy_status == 1);
                    cc.setPrice(price);
                    cc.setTitle(title);
                    cc.setTypeText(typeTitle);
                    cc.setDurcation(durcation);
                    cc.setSize(size);
                    cc.setState(state);
                    cc.setAuthor(author);
                    cc.setDescription(summary);
                    // Bought courses show the teaching label; others show the price, e.g. ¥19.90.
                    if (cc.isBuy()) {
                        cc.setRightDescription(mContext.getString(R.string.baby_teacher_course_teaching));
                    } else {
                        cc.setRightDescription(String.format("¥%.2f", price));
                    }
                    classesInfoList.add(cc);
                }
            } else {
                {
                    // A non-zero rc shows the server's error_reason, then still falls through to
                    // setListAdapter with the unchanged list.
                    classesListView.showMsg(err);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // A parse failure stops the refresh and load indicators and still passes the current
            // list to the view.
            classesListView.stopRefreshAndLoad();
        }

        classesListView.setListAdapter(classesInfoList);
    }

    /**
     * 处理返回的数据
     */
    public void handResponse(JniResponse response) {
        classesListView.hideLoadding();
        if (response == null) {
            return;
        }

        Object reqObj = this.getObject(response.getSeq());
        if (reqObj == null) return;
        int cmd = response.getCmd();

        int result = response.getResult();
        if (result != 0) {
            classesListView.stopRefreshAndLoad();
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
            return;
        }


        Object obj = response.getObj();
        if (obj instanceof SettingParams) {
            SettingParams res = (SettingParams) obj;
            // isNoError returns true on success, so a false value here means the error was already
            // shown.
            boolean hasError = isNoError(res);
            if (!hasError) {
                classesListView.stopRefreshAndLoad();
                return;
            }
            int type = res.getType();
            if (type == QUERY_CLASSES) {
                handleClassList(res);
            } else if (type == QUERY_CLASSES_STATUS) {
                handleClassStatus(res);
            }
        }
    }

    /**
     * Reads the data object's course_id and passes it to the adapter as the current id; a
     * course_status of 4 passes -1 instead.
     */
    private void handleClassStatus(SettingParams res) {
        String params = res.getParams();
        try {
            JSONObject jsonObject1 = new JSONObject(params);
            JSONObject jsonObject = jsonObject1.getJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            int record_enabled = jsonObject.optInt("record_enabled");
            int class_enabled = jsonObject.optInt("class_enabled");
            int id = jsonObject.optInt("course_id");
            int course_status = jsonObject.optInt("course_status");
            int course_chapter_id = jsonObject.optInt("course_chapter_id");
            String title = jsonObject.optString("course_title");
            if (course_status == 4) {
                id = -1;
            }
            ChapterCatalogAdapter adapter = classesListView.getAdapter();
            if (adapter != null) {
                adapter.setCurrentId(id);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 是否有错误信息
     */
    public boolean isNoError(SettingParams res) {
        if (res != null) {
            String params = res.getParams();
            try {
                JSONObject jsonObject = new JSONObject(params);
                int result = jsonObject.optInt("result", 1);
                if (result != LifeConstant.CMD_RET_SUCCESS && result != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                    if (res.getType() == QUERY_CLASSES) {
                        classesListView.setListAdapter(new ArrayList());
                    }
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    /**
     * Replaces the whole list on every reply, with no paging append, building items from data_list
     * with only id, title and the teaching label. A missing data_list returns after the list is
     * cleared but before the view is updated.
     */
    private void handleClassList(SettingParams res) {
        String params = res.getParams();
        classesInfoList.clear();
        try {
            JSONObject jsonObject = new JSONObject(params);
            mTotalCount = jsonObject.optInt("total_count", 0);
            // Same clamp as processClass, based on total_count.
            int all = ((mTotalCount / mPageSize) + 1);
            if (mCurrentPage > all) {
                mCurrentPage = all;
            }


            JSONArray dataList = jsonObject.optJSONArray("data_list");
            if (dataList == null) {
                return;
            }
            for (int i = 0; i < dataList.length(); i++) {
                JSONObject info = dataList.getJSONObject(i);
                int id = info.optInt("id");
                String title = info.optString("title");

                ChapterCatalog cc = new ChapterCatalog();
                cc.setId(id);
                cc.setRightDescription(mContext.getString(R.string.baby_teacher_course_teaching));
                cc.setTitle(title);
                classesInfoList.add(cc);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        classesListView.setListAdapter(classesInfoList);
    }

    /**
     * 加载
     */
    public void onLoad() {
        // The page moves forward before the request; the error handler steps it back if the
        // request fails.
        mCurrentPage = mCurrentPage + 1;//加载更多
        queryClassFromServer(mCurrentType, mCurrentPage);
    }

    public void selectFromType() {
        mCurrentPage = 1;
        // Clears the list at once; processClass clears it again on page 1.
        classesInfoList.clear();
        queryClassFromServer(mCurrentType, mCurrentPage);
    }

    /**
     * 获取已有课程
     */
    public void getMySelfCourse() {
        classesListView.setListAdapter(new ArrayList());
        queryClassFromServer(1, 1);
    }

    /**
     * Same as getMySelfCourse but for search_type 3.
     */
    public void getNeedPaidCourse() {
        classesListView.setListAdapter(new ArrayList());
        queryClassFromServer(3, 1);
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Asks the server to buy the free course courseId, then confirms the result through
     * processBuyResult.
     */
    public void localBuy(int courseId) {
        classesListView.showLoadding();
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        String token = NetApi.getInstance().getToken();
                        String ip = ServerHost.of("https://courseware-api.example:8201");
                        int appId = AndroidUtil.getAppStore(mContext);
                        if (appId == 102105344) {
                            ip = ServerHost.of("http://203.0.113.10:22280/sbzj/public");
                        } else if (appId == 102170880) {
                            ip = ServerHost.of("http://10.10.19.200/sbzj/public");
                        }
                        String url = String.format("%s/index/courseware/buyFreeCourse?uid=%d&token=%s&app_id=%d&course_id=%d", ip, Constant.UID, token, appId, courseId);
                        byte[] bytes = Util.httpGet(url);
                        return bytes != null ? new String(bytes) : null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        classesListView.hideLoadding();
                        processBuyResult(s, courseId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        classesListView.hideLoadding();
                        classesListView.showMsg(R.string.error_msg_410010);
                    }
                }));
    }

    /**
     * A zero rc re-reads the course detail instead of marking the row locally; any other rc shows
     * error_reason.
     */
    private void processBuyResult(String result, int courseId) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int rc = jsonObject.optInt("rc");
            String err = jsonObject.optString("error_reason");
            if (rc != 0) {
                classesListView.showMsg(err);
            } else {
                queryCourseState(courseId);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Fetches the detail of currentBuyId with search_type 1; its success path goes to
     * processCourse, which ends by calling the view's onSuccess.
     */
    public void queryCourseState(int currentBuyId) {
        classesListView.showLoadding();
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer id) throws Exception {
                        String token = NetApi.getInstance().getToken();
                        String ip = ServerHost.of("https://courseware-api.example:8201");
                        int appId = AndroidUtil.getAppStore(mContext);
                        if (appId == 102105344) {
                            ip = ServerHost.of("http://203.0.113.10:22280/sbzj/public");
                        } else if (appId == 102170880) {
                            ip = ServerHost.of("http://10.10.19.200/sbzj/public");
                        }
                        String url = String.format("%s/index/Courseware/getCourseDetail?uid=%d&token=%s&app_id=%d&course_id=%d&search_type=1", ip, Constant.UID, token, appId, currentBuyId);
                        byte[] bytes = Util.httpGet(url);
                        return bytes != null ? new String(bytes) : null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        processCourse(s, currentBuyId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        classesListView.hideLoadding();
                        classesListView.showMsg(R.string.error_msg_410010);
                    }
                }));
    }

    /**
     * Looks through the adapter rows for courseId and, only when course_buy_status is 1, marks the
     * row bought with price 0, state 1 and the teaching label. The view's onSuccess runs on every
     * path, including a non-zero rc or a parse failure.
     */
    private void processCourse(String result, int courseId) {
        List tempList = new ArrayList();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            int rc = jsonObject.optInt("rc");
            if (rc == 0) {
                JSONObject data = jsonObject.optJSONObject("courseware_detail");
                if (data != null) {
                    int course_buy_status = data.optInt("course_buy_status");
                    ChapterCatalogAdapter adapter = classesListView.getAdapter();
                    if (adapter != null) {
                        int count = adapter.getCount();
                        for (int i = 0; i < count; i++) {
                            ChapterCatalog chapterCatalog = adapter.get(i);
                            if (chapterCatalog.getId() == courseId && course_buy_status == 1) {
                                chapterCatalog.setBuy(course_buy_status == 1);
                                chapterCatalog.setPrice(0);
                                chapterCatalog.setState(1);
                                chapterCatalog.setRightDescription(mContext.getString(R.string.baby_teacher_course_teaching));
                                if (isNeedOpen()) {
                                    // The price passed here is the 0 just set on the row.
                                    TeacherHelperActivity.startActivity(mContext,courseId, chapterCatalog.getTitle(), chapterCatalog.getPrice(), chapterCatalog.getGoods_id());
                                    setNeedOpen(false);
                                }
                            }
                        }
                        // Refreshes the adapter once after the loop, whether or not a row matched.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        classesListView.onSuccess();
    }

    /**
     * Stores the keyword and reloads from page 1; an empty name ends the search.
     */
    public void queryCourseList(String name) {
        keyWord = name;
        onRefresh();
    }

}
