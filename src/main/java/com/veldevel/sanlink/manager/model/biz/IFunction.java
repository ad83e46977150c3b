/*
 * A store of FunctionBean records with add, query, count and a delete-all method named
 * deleteAllError.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.FunctionBean;

import java.util.List;

public interface IFunction {
    long add(FunctionBean bean);

    List<FunctionBean> query();
    /**
     * 清空功能日志
     * @return
     */
    long deleteAllError();

    /***
     * 查询功能数量
     * @return
     */
    int count();
}
