package com.veldevel.sanlink.manager.model.biz;

/**
 * One request for a group's QR code, sent with a seq and returning an int.
 */
public interface IGroupQRCode {
    /**
     * 请求群二维码
     * @param groupId
     * @param seq
     * @return
     */
    int createGroupQRCode(int groupId, long seq);
}
