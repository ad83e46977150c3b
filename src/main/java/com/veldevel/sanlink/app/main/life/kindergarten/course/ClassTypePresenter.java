/*
 * Loads the course types for ClassTypeActivity. onRefresh shows the loading dialog and performs an
 * HTTP GET carrying the user id, token and app id on the io scheduler. The body is delivered on
 * the main thread to processClass. processClass turns the JSON into ClassesInfo items behind a
 * leading all-types entry and passes them to setAdapter. A failed request hides the dialog, shows
 * error_msg_410010 and sets an empty list.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import com.veldevel.sanlink.util.ServerHost;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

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

/**
 * 课程类型
 */

public class ClassTypePresenter extends BasePresenter {
    private IClassesTypeView iClassesTypeView;

    public ClassTypePresenter(Context context, IClassesTypeView iClassesTypeView) {
        super(context);
        this.iClassesTypeView = iClassesTypeView;
    }

    public void onRefresh() {
        iClassesTypeView.showLoadding();
        // Observable.just(1) only starts the chain. The value is ignored, and the map does the
        // network work on the io thread chosen by subscribeOn.
        mDisposable.add(Observable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                String token = NetApi.getInstance().getToken();
                int    appId = NetApi.getInstance().getAppId();
                String tmp   = String.format("uid=%d&token=%s", Constant.UID, token);

                String url = String.format(ServerHost.of("http://203.0.113.10:22280/sbzj/public/index/courseware/getCourseWareType?uid=%d&token=%s&app_id=%d"),
                        Constant.UID, token, appId);

                byte[] bytes = Util.httpGet(url);

                // A null body makes map return null, which RxJava 2 turns into an error. Such a
                // response ends in the error consumer below, not in processClass.
                return (bytes != null) ? new String(bytes) : null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                iClassesTypeView.hideLoadding();
                processClass(s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                iClassesTypeView.hideLoadding();
                iClassesTypeView.showMsg(R.string.error_msg_410010);
                iClassesTypeView.setAdapter(new ArrayList<ClassesInfo>());
            }
        }));
    }

    private void processClass(String methodResult) {
        List<ClassesInfo> list = new ArrayList<>();
        ClassesInfo classesInfo = new ClassesInfo();
        // The -1 entry offers every type at once and keeps the list non-empty even when parsing
        // adds nothing.
        classesInfo.setClassId(-1);
        classesInfo.setClassTitle(mContext.getString(R.string.baby_teacher_course_all_type));
        list.add(classesInfo);
        try {
            JSONObject jsonObject = new JSONObject(methodResult);
            // optInt gives 0 when rc is missing, so a response without rc counts as success.
            int         returnCode  = jsonObject.optInt("rc");
            String      errorReason = jsonObject.optString("error_reason");

            if (returnCode == 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("type_list");
                if (jsonArray != null) {
                    // For example, {"rc":0,"type_list":[{"id":2,"name":"Art"}]} yields the
                    // all-types entry followed by id 2 titled Art. A missing type_list leaves only
                    // the all-types entry.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws if an element is not an object. Entries added
                        // before that point stay, and the list is still shown after the catch.
                        JSONObject object = jsonArray.getJSONObject(i);

                        int    id   = object.optInt("id");
                        String name = object.optString("name");

                        ClassesInfo classesInfo1 = new ClassesInfo();
                        classesInfo1.setClassId(id);
                        classesInfo1.setClassTitle(name);
                        list.add(classesInfo1);
                    }
                }
            } else {
                iClassesTypeView.showMsg(errorReason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            iClassesTypeView.showMsg(R.string.error_msg_410010);
        }

        iClassesTypeView.setAdapter(list);
    }
}
