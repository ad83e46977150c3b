/*
 * Notice storage (query, update one, mark all read) and a seq-tagged friend response that takes a
 * Notice.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.Notice;

import java.util.List;

public interface INotice {

    List<Notice> query();

    long update(Notice notice);

    long updateAllRead();

    int beFriendResponse(Notice notice, long seq);
}
