package com.veldevel.sanlink.manager.model.biz;

/**
 * Reception mapping requests toward desUserId. The wait and refuse requests both carry an
 * errorCode and an appId.
 */
public interface IReceptionReason {
    /**
     * 接待映射求列表求
     * @param groupId
     * @param seq
     */
    int receptionMapListRequest(  int desUserId ,int groupId,long seq);

    /**
     * 发起接待映射列表请求
     * @param desUserId
     * @param receivingUserId
     * @param seq
     */
    int receptionMapSelecetRequest(  int desUserId ,int receivingUserId,int mode,String appId,long seq);

    /**
     * 要求对方等待
     * @param desUserId
     * @param errorCode
     * @param seq
     */
    int receptionWaitRequest( int desUserId,int errorCode,String appId,long seq);
    /**
     * 拒绝被接待
     * @param desUserId
     * @param errorCode
     * @param seq
     */
    int receptionRefuseRequest( int desUserId,int errorCode,String appId,long seq);
}
