/*
 * Model layer for the error-record screen: a thin pass-through to the error database manager that
 * lists, counts, adds and deletes all stored error records, with the managers' results returned
 * unchanged.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.sanlink.entity.ErrorBean;
import com.veldevel.sanlink.manager.db.ErrorDBManager;
import com.veldevel.sanlink.manager.model.biz.IError;

import java.util.List;

/**
 * 类说明：异常页面模型实现层
 */
public class ErrorImp extends Base implements IError {

    private ErrorDBManager mErrorDBManager;

    public ErrorImp(Context mContext) {
        mErrorDBManager = ErrorDBManager.getInstance(mContext);
    }

    @Override
    public List<ErrorBean> query() {
        return mErrorDBManager.query();
    }

    @Override
    public int count() {
        return mErrorDBManager.getCount();
    }

    @Override
    public long add(ErrorBean errorBean) {
        return mErrorDBManager.add(errorBean);
    }

    @Override
    public long deleteAllError() {
        return mErrorDBManager.deleteAllErrorRecord();
    }
}
