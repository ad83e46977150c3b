/*
 * Friend settings as request/response pairs: deleteFriend and setRemark take a seq and return an
 * int, and each has a Response method that returns nothing.
 */
package com.veldevel.sanlink.manager.model.biz;

public interface IFriendSetting {

    /**
     * 删除好友请求
     *
     * @param uid
     * @param seq
     * @return
     */
    int deleteFriend(int uid, long seq);

    void deleteFriendResponse(int uid);

    int setRemark(int remarkname, String remark, long seq);

    void setRemarkResponse(int remarkname, String remark, boolean setRemarkResult);
}
