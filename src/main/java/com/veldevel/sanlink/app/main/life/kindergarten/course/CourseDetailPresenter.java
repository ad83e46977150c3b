/*
 * Loads one course's details off the main thread, fills the detail view's text, preview cards and
 * buttons, and sends the main button to the lesson screen, a free-purchase request or the payment
 * screen. getCourse fetches JSON on an io thread, and processClass parses it on the main thread,
 * storing course_price, goods_id and isBuy. BuyOrOpen, freeTrial and processBuyResult read those
 * fields, so until a detail load succeeds they see the defaults (false and 0). Every request is
 * added to mDisposable from the base presenter. A successful free purchase re-runs getCourse and
 * opens the lesson screen.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import com.veldevel.sanlink.util.ServerHost;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.kindergarten.TeacherHelperActivity;
import com.veldevel.sanlink.app.main.life.robottheader.CardItem;
import com.veldevel.sanlink.app.main.me.wxpay.PayActivity;
import com.veldevel.sanlink.app.main.me.wxpay.RobotItemInfo;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//课程详情界面
public class CourseDetailPresenter extends BasePresenter {
    /**
     * Supplies the course id and widgets and receives loading state, messages and the card list.
     */
    private ICourseDetailView iCourseDetailView;
    /**
     * Price in currency units, after processClass divides the server value by 100. BuyOrOpen reads
     * it to choose the free or the paid path.
     */
    private double course_price;
    /**
     * True only when the last parsed detail had course_buy_status equal to 1. It drives the button
     * label, trial visibility and BuyOrOpen.
     */
    private boolean isBuy = false;
    /**
     * Goods id from the last parsed detail, passed on to the lesson and payment screens.
     */
    private int goods_id;
    private int[] defaultImags;

    public CourseDetailPresenter(Context context, ICourseDetailView iCourseDetailView) {
        super(context);
        int[] imgs = new int[]{R.mipmap.morentupian, R.mipmap.morentupian, R.mipmap.morenshipin, R.mipmap.morenshipin};
        defaultImags = imgs;
        this.iCourseDetailView = iCourseDetailView;
    }

    /**
     * Shows loading, builds the detail URL from the uid, token, app-store value and course id,
     * downloads it on an io thread, then hands the text to processClass on the main thread.
     */
    public void getCourse() {
        iCourseDetailView.showLoadding();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        // Returning null from map makes RxJava 2 signal a NullPointerException, so
                        // an empty download ends in the error consumer, not in processClass.
                        byte[] buffer = null;
                        int uid = Constant.UID;
                        String hostUrl = ServerHost.of("https://api.example:8201");
                        String token = NetApi.getInstance().getToken();
                        int app_store = AndroidUtil.getAppStore(mContext);
                        // Two particular app-store values switch to another host. Any other value
                        // keeps the default host.
                        if (app_store == 102105344) {
                            hostUrl = ServerHost.of("http://203.0.113.10:22280/sbzj/public");
                        } else if (app_store == 102170880) {
                            hostUrl = ServerHost.of("http://10.10.19.200/sbzj/public");
                        }
                        // Unlike getCourseState, this request sends the app-store value as app_id
                        // and adds search_type=1.
                        String courseDetail = String
                                .format("%s/index/Courseware/getCourseDetail?uid=%d&token=%s&app_id=%d&course_id=%d&search_type=1",
                                        hostUrl,uid,token,app_store,iCourseDetailView.getCourseId());
                        buffer = Util.httpGet(courseDetail);
                        if (buffer != null)
                            return new String(buffer);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String json) throws Exception {
                        iCourseDetailView.hideLoadding();
                        processClass(json);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure, network or null body, ends loading and shows the same
                        // generic error string.
                        iCourseDetailView.hideLoadding();
                        iCourseDetailView.showMsg(R.string.error_msg_410010);
                    }
                }));
    }

    //获取课程的购买状态
    public void getCourseState(){
        // Queries the same detail endpoint on a fixed host, with NetApi's app id in place of the
        // app-store value, and passes the reply to processCourseState.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        byte[] buffer = null;
                        int uid = Constant.UID;
                        String hostUrl = ServerHost.of("http://203.0.113.10:22280/sbzj/public");
                        String token = NetApi.getInstance().getToken();
                        int app_id = NetApi.getInstance().getAppId();
                        String courseDetail = String
                            .format("%s/index/courseware/getCourseDetail?uid=%d&token=%s&app_id=%d&course_id=%d",
                                    hostUrl,uid,token,app_id,iCourseDetailView.getCourseId());
                        buffer = Util.httpGet(courseDetail);
                        if (buffer != null)
                            return new String(buffer);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String json) throws Exception {
                        iCourseDetailView.hideLoadding();
                        processCourseState(json);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iCourseDetailView.hideLoadding();
                        iCourseDetailView.showMsg(R.string.error_msg_410010);
                    }
                }));
    }

    /**
     * Parses the state reply. A nonzero rc is turned into text by ErrorMsgManager, unlike
     * processClass, which shows the server's error_reason.
     */
    private void processCourseState(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 when rc is absent, so a reply without rc takes the success branch.
            int rc = jsonObject.optInt("rc");
            if (rc != 0) {
                String errorMsg = ErrorMsgManager.getString(mContext, rc);
                iCourseDetailView.showMsg(errorMsg);
            } else {
                JSONObject courseware_detail = jsonObject.optJSONObject("courseware_detail");
                if (courseware_detail != null) {
                    int courseStatus = courseware_detail.optInt("course_buy_status");
                    int goodsID = courseware_detail.optInt("goods_id");
                }
            }
        } catch (JSONException e) {
            // Parse failures here are only logged; no message reaches the user.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Parses the detail JSON into labels, preview cards, price, goods id and buy state. Whatever
     * branch runs, including a parse failure, it ends by passing the list to setAdapter.
     */
    private void processClass(String json) {
        iCourseDetailView.hideLoadding();
        // Filled from the preview fields. It stays empty when rc is nonzero or courseware_detail
        // is absent.
        List<CardItem> mList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            int rc = jsonObject.optInt("rc");
            // error_reason is read before rc is checked and is shown only when rc is nonzero.
            String errorMsg = jsonObject.optString("error_reason");
            if (rc != 0) {
                iCourseDetailView.showMsg(errorMsg);
            } else {
                JSONObject courseware_detail = jsonObject.optJSONObject("courseware_detail");
                if (courseware_detail != null) {
                    String course_name = courseware_detail.optString("course_name");
                    String author_name = courseware_detail.optString("author_name");
                    String course_desc = courseware_detail.optString("course_desc");
                    iCourseDetailView.getCourseTitle().setText(course_name);
                    iCourseDetailView.getSummaryView().setText(course_desc);
                    // The server value is divided by 100, so 1990 becomes 19.9 and is shown later
                    // as ¥19.90.
                    course_price = courseware_detail.optDouble("course_price");
                    course_price = course_price * 1.0 / 100.0;
                    int course_time = courseware_detail.optInt("course_time");
                    // Integer division turns seconds into whole minutes: 150 gives 2, and 59 gives
                    // 0, which is raised to 1 further down.
                    course_time = course_time / 60;
                    // Size is in bytes. The label divides it by 1024 twice with one decimal, so
                    // 5242880 shows as 5.0M.
                    int course_size = courseware_detail.optInt("course_size");
                    // A free_page above zero shows the trial button, but only while the course is
                    // not bought.
                    int is_trial = courseware_detail.optInt("free_page");
                    String type_name = courseware_detail.optString("type_name");
                    //作者、大小
                    iCourseDetailView.getSizeView().setText(String.format("%s:%s   %s:%.1fM", mContext.getString(R.string.baby_teacher_course_author), author_name,
                            mContext.getString(R.string.baby_teacher_course_size), course_size * 1.0 / 1024 / 1024));
                    //描述
                    if (course_time <= 0){
                        //小于1分钟的，按1分钟处理
                        course_time = 1;
                    }
                    // Type name plus the duration resource formatted with the minute count.
                    iCourseDetailView.getDscriptionView().setText(String.format("%s:%s %s",mContext.getString(R.string.baby_teacher_course_type_title),type_name
                            ,mContext.getString(R.string.baby_teacher_course_duration,course_time)));
                    //附件处理
                    String course_prev1 = courseware_detail.optString("course_prev1");
                    String course_prev2 = courseware_detail.optString("course_prev2");
                    String course_prev3 = courseware_detail.optString("course_prev3");
                    String course_prev4 = courseware_detail.optString("course_prev4");
                    String course_prev5 = courseware_detail.optString("course_prev5");
                    // isBuy and goods_id change only here, so a reply with an error rc leaves the
                    // previous values in place.
                    int courseStatus = courseware_detail.optInt("course_buy_status");
                    goods_id = courseware_detail.optInt("goods_id");
                    isBuy = courseStatus == 1;
                    // Five preview slots. Empty strings and the literal text "null" are skipped,
                    // and each remaining URL becomes a card with the first placeholder image and
                    // no play icon.
                    String[] attrs = new String[]{course_prev1, course_prev2, course_prev3, course_prev4, course_prev5};
                    for (String str : attrs) {
                        if (TextUtils.isEmpty(str) || "null".equals(str))
                            continue;
                        ClassItemInfo itemInfo = new ClassItemInfo();
                        itemInfo.setItemId(0);
                        itemInfo.setTitle("");
                        itemInfo.setText("");
                        itemInfo.setMediaUrl(str);
                        CardItem cardItem = new CardItem("", defaultImags[0], 0);
                        cardItem.setShowPlay(false);
                        cardItem.setObject(itemInfo);
                        mList.add(cardItem);
                    }
                    // Keeps at least one card, with an empty media URL, so the view always gets a
                    // placeholder.
                    if (mList.isEmpty()) {
                        ClassItemInfo itemInfo = new ClassItemInfo();
                        itemInfo.setItemId(0);
                        itemInfo.setTitle("");
                        itemInfo.setText("");
                        itemInfo.setMediaUrl("");
                        CardItem cardItem = new CardItem("", defaultImags[0], 0);
                        cardItem.setShowPlay(false);
                        cardItem.setObject(itemInfo);
                        mList.add(cardItem);
                    }
                    //试听
                    iCourseDetailView.getTrialButtonView().setVisibility(is_trial > 0 && !isBuy ? View.VISIBLE : View.GONE);
                    //购买
                    if (isBuy) {
                        // A bought course gets the fixed action label; otherwise the price is put
                        // into the buy label.
                        iCourseDetailView.getButtonView().setText(R.string.baby_teacher_course_conduct);
                    } else {
                        // Two decimals after the yuan sign, for example 19.9 gives "¥19.90".
                        String badge = String.format("\u00A5%.2f", course_price);
                        iCourseDetailView.getButtonView().setText(mContext.getString(R.string.baby_teacher_course_buy_some, badge));
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // On a parse error the generic message is shown, then setAdapter below still runs with
            // whatever cards were collected.
            iCourseDetailView.showMsg(R.string.error_msg_410010);
        }
        // Reached on every path, so the view always receives a list, possibly empty.
        iCourseDetailView.setAdapter(mList);
    }

    /**
     * Reflects the most recent successful detail parse.
     */
    public boolean isBuy() {
        return isBuy;
    }

    /**
     * Bought courses open the lesson screen with the title now shown. Otherwise the course id goes
     * into ClassesListActivity.currentBuyId, and the price decides between localBuy and the
     * payment screen.
     */
    public void BuyOrOpen() {
        if (isBuy) {
            //去上课
            TeacherHelperActivity.startActivity(mContext, iCourseDetailView.getCourseId(),
                    iCourseDetailView.getCourseTitle().getText().toString(), course_price, goods_id);
        } else {
            //购买去
            ClassesListActivity.currentBuyId = iCourseDetailView.getCourseId();
            // Zero or negative prices take the free path, for example 0.0 calls localBuy.
            if (course_price <= 0) {
                //免费课程直接购买
                localBuy();
            } else {
                //为付费课程
                PayActivity.robotItemInfoList.clear();
                // The shared static list was just cleared, so it holds only this single entry when
                // the payment screen opens.
                RobotItemInfo info = new RobotItemInfo();
                // Looks up the user for LifeConstant.CURRENT_UID. If none is found, the entry is
                // added without a device id or user info.
                UserInfo userInfo = UserInfoDBManager.getInstance(mContext).queryByUid(LifeConstant.CURRENT_UID);
                if (userInfo != null) {
                    info.setDevid(userInfo.getAccount());
                    info.setUserInfo(userInfo);
                }
                PayActivity.robotItemInfoList.add(info);
                // The payment screen gets goods_id and the price in currency units, not the
                // server's hundredths.
                PayActivity.startActivity(mContext, goods_id, course_price);
            }
        }
    }


    /**
     * Requests buyFreeCourse with the same host choice and parameters as getCourse, then passes
     * the reply to processBuyResult on the main thread.
     */
    private void localBuy() {
        iCourseDetailView.showLoadding();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        byte[] buffer = null;
                        String hostUrl = ServerHost.of("https://api.example:8201");
                        int uid = Constant.UID;
                        String token = NetApi.getInstance().getToken();
                        int app_store = AndroidUtil.getAppStore(mContext);
                        if (app_store == 102105344) {
                            hostUrl = ServerHost.of("http://203.0.113.10:22280/sbzj/public");
                        } else if (app_store == 102170880) {
                            hostUrl = ServerHost.of("http://10.10.19.200/sbzj/public");
                        }
                        String courseDetail = String
                                .format("%s/index/courseware/buyFreeCourse?uid=%d&token=%s&app_id=%d&course_id=%d", hostUrl, uid, token,app_store, iCourseDetailView.getCourseId());
                        buffer = Util.httpGet(courseDetail);
                        if (buffer != null)
                            return new String(buffer);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String json) throws Exception {
                        iCourseDetailView.hideLoadding();
                        processBuyResult(json);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        iCourseDetailView.hideLoadding();
                        iCourseDetailView.showMsg(R.string.error_msg_410010);
                    }
                }));
    }

    /**
     * On rc 0 it starts a detail reload and opens the lesson screen at once. Since getCourse is
     * asynchronous, the lesson screen gets the title, price and goods id from before the reload.
     */
    private void processBuyResult(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int rc = jsonObject.optInt("rc");
            String errorMsg = jsonObject.optString("error_reason");
            if (rc != 0) {
                // A failed purchase shows the server's error_reason and leaves the state
                // unchanged.
                iCourseDetailView.showMsg(errorMsg);
            } else {
                getCourse();
                TeacherHelperActivity.startActivity(mContext, iCourseDetailView.getCourseId(),
                        iCourseDetailView.getCourseTitle().getText().toString(), course_price, goods_id);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            iCourseDetailView.showMsg(R.string.error_msg_410010);
        }
    }

    //去试听
    public void freeTrial() {
        // Opens the lesson screen whatever the buy state. processClass shows the trial button only
        // for unbought courses with free pages.
        TeacherHelperActivity.startActivity(mContext, iCourseDetailView.getCourseId(),
                iCourseDetailView.getCourseTitle().getText().toString(), course_price, goods_id);
    }
}
