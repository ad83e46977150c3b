/*
 * Manages notices. query, update and updateAllRead go to NoticeDBManager. beFriendResponse builds
 * a ResponseBeFriend answer from a stored notice and sends it through mNetApi.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.net.ResponseBeFriend;
import com.veldevel.sanlink.entity.Notice;
import com.veldevel.sanlink.manager.db.NoticeDBManager;
import com.veldevel.sanlink.manager.model.biz.INotice;

import java.util.List;

public class NoticeImp extends Base implements INotice {
    private NoticeDBManager mNoticeDBManager;

    public NoticeImp(Context context) {
        mNoticeDBManager = NoticeDBManager.getInstance(context);
    }

    @Override
    public List<Notice> query() {
        return mNoticeDBManager.query();
    }

    @Override
    public int beFriendResponse(Notice notice, long msgId) {
        // A null notice returns -1 without any network call.
        if (notice == null) {
            return -1;
        }
        ResponseBeFriend response = new ResponseBeFriend();
        // All five payload fields come from the notice. The notice's own msg id goes into the
        // payload, while the msgId parameter goes to the call.
        response.setAsk_uid(notice.getFromId());
        response.setDev_uid(notice.getDevId());
        response.setMsg_id(notice.getMsgId());
        response.setType(notice.getType());
        response.setPermission(notice.getPermission());
        return mNetApi.onResponseBeFriend(response, msgId);
    }

    @Override
    public long update(Notice notice) {
        return mNoticeDBManager.update(notice);
    }

    @Override
    public long updateAllRead() {
        return mNoticeDBManager.updateAllRead();
    }
}
