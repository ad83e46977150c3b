/*
 * Delegates storage of FunctionBean records to FunctionDBManager. query lists the records, count
 * reports the row total, add inserts one and returns the manager's long result, and deleteAllError
 * clears records through deleteAllFunctionRecord.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.sanlink.entity.FunctionBean;
import com.veldevel.sanlink.manager.db.FunctionDBManager;
import com.veldevel.sanlink.manager.model.biz.IFunction;

import java.util.List;

public class FunctionImp extends Base implements IFunction {
    private FunctionDBManager mFunctionDBManager;

    /**
     * No Context is kept; it is used only to fetch the manager.
     */
    public FunctionImp(Context context) {
        mFunctionDBManager = FunctionDBManager.getInstance(context);
    }

    @Override
    public List<FunctionBean> query() {
        return mFunctionDBManager.query();
    }

    @Override
    public int count() {
        return mFunctionDBManager.getCount();
    }

    @Override
    public long add(FunctionBean functionBean) {
        return mFunctionDBManager.add(functionBean);
    }

    @Override
    public long deleteAllError() {
        return mFunctionDBManager.deleteAllFunctionRecord();
    }
}
