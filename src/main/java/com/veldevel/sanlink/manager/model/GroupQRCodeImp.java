/*
 * Sends a group QR code creation request through the inherited mNetApi and returns its int result;
 * nothing is stored locally.
 */
package com.veldevel.sanlink.manager.model;

import com.veldevel.sanlink.manager.model.biz.IGroupQRCode;

/**
 * 群二维码的imp
 */
public class GroupQRCodeImp extends Base implements IGroupQRCode{


    @Override
    public int createGroupQRCode(int groupId, long msgId) {
        return mNetApi.createGroupQRCode(groupId, msgId);
    }
}
