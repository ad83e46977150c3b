/*
 * Holds process-wide sequence state in one instance, created lazily by the holder class on the
 * first getInstance call. It has three public long counters and two concurrent maps that callers
 * read and write directly.
 */
package com.veldevel.lib.util;

import java.util.concurrent.ConcurrentHashMap;

public class SeqManager {

    public long mFaceCmdSeq;
    public long mQueryRobotStatus; // 查询更新机器人状态序列号
    public long mHeadResetSeq;

    public ConcurrentHashMap<Long, String> mMoveCmdSeq = new ConcurrentHashMap<>();// 移动序列号
    public ConcurrentHashMap<String, Object> mSeqMap = new ConcurrentHashMap<>();

    public static SeqManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        public final static SeqManager INSTANCE = new SeqManager();
    }
}
