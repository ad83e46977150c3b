/*
 * Presenter for the life screen that keeps the context and the ILifeView given at construction.
 * LifeFragment passes action 174 JniResponse objects to queryPermissionResponse, whose body is
 * empty.
 */
package com.veldevel.sanlink.app.main.life;

import android.content.Context;

import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.view.ILifeView;
import com.veldevel.sanlink.entity.JniResponse;

public class LifePresenter extends BasePresenter {

    private static final String TAG = "-->LifePresenter";
    private ILifeView mLifeView;

    public LifePresenter(Context context, ILifeView lifeView) {
        super(context);
        mContext = context;
        mLifeView = lifeView;
    }

    public void queryPermissionResponse(JniResponse resp){
    }
}
