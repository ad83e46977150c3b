/*
 * A store of ErrorBean records: add one, query all, delete all and count them; add and
 * deleteAllError return long results.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.ErrorBean;

import java.util.List;

public interface IError {
    long add(ErrorBean errorBean);

    List<ErrorBean> query();
    /**
     * 清空错误日志
     * @return
     */
    long deleteAllError();

    /***
     * 查询数据库错误数量
     * @return
     */
    int count();
}
