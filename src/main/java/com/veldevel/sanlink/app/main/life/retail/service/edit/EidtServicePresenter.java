/*
 * Presenter for the service text editor. saveData validates the view's text and either shows the
 * hint message or passes the text to submitContent; it makes no network call itself. bindData
 * posts a bind request on an IO thread and, on the main thread, clears the loading dialog whether
 * the request succeeds or fails, ignoring the response body. Its subscription is added to the base
 * class's mDisposable.
 */
package com.veldevel.sanlink.app.main.life.retail.service.edit;

import com.veldevel.sanlink.util.ServerHost;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EidtServicePresenter extends BasePresenter {
    private IEditServiceView iEditServiceView;

    public EidtServicePresenter(Context context, IEditServiceView iBindServiceView) {
        super(context);
        this.iEditServiceView = iBindServiceView;
    }


    public void bindData(final int id) {
        iEditServiceView.showLoading();
        // Flowable.just(1) only starts the chain; because of subscribeOn below, the mapping runs
        // the blocking HTTP post on Schedulers.io.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            @SuppressLint("DefaultLocale")
            public String apply(Integer integer) throws Exception {
                // For id 7 this yields the string "[7]", which JSONObject stores as a quoted
                // string value, not as a JSON array.
                String serviceIds= String.format("[%d]",id);
                String url = ServerHost.of("http://203.0.113.10/retailsys/public/operate_retail_service_bind");
                Map<String, Object> map = new HashMap<>();
                map.put("action", "add");
                map.put("cons_type", "2");
                map.put("cons_content", LifeConstant.CURRENT_ROBOT_ACCOUNT);
                map.put("bind_service_id", serviceIds);
                JSONObject object = new JSONObject(map);
                String result = Util.sendHttpPost(url, object.toString());
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                iEditServiceView.hideLoading();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                iEditServiceView.hideLoading();
            }
        }));
    }
    public void saveData() {
        String content=iEditServiceView.getContent();
        // Empty or whitespace-only text, e.g. "   ", stops here with the hint message and leaves
        // the screen open.
        if(TextUtils.isEmpty(content.trim())){
            iEditServiceView.showMsg(R.string.retail_products_service_welcome_hint);
            return;
        }
        iEditServiceView.submitContent(content);

    }
}
