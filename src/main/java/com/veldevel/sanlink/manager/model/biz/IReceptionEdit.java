package com.veldevel.sanlink.manager.model.biz;

import java.util.List;

/**
 * Reception guide phrase requests, each sent with a seq and returning an int result.
 */
public interface IReceptionEdit {
    /**
     * 获取接待引导语列表请求
     *
     * @param seq
     */
    int getReceptionReplys(long seq);
    /**
     * 添加接待引导语请求
     *
     * @param type
     * @param replyInfo
     * @param seq
     */
   int addReceptionReplyInfo(int type, String replyInfo,long seq);

    /**
     * 编辑接待引导语请求
     *
     * @param type
     * @param replySeq
     * @param replyInfo
     * @param seq
     */
    int  editReceptionReplyInfo(int type, int replySeq,String replyInfo,long seq);

    /**
     * 删除接待引导语请求
     *
     * @param replyInfoId
     * @param seq
     */
    int deleteReceptionReplyInfo(List<Integer> replyInfoId, long seq);

}
