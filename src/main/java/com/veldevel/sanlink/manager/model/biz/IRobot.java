package com.veldevel.sanlink.manager.model.biz;

/**
 * Robot video and movement control. onOpenVideo returns long, while the others return int.
 */
public interface IRobot {

    /**
     * 请求开启视频
     *
     * @param uid
     * @param noAckImg
     * @param noAckVideo
     * @param noAckAudio
     * @return
     */
    long onOpenVideo(int uid, int noAckImg, int noAckVideo, int noAckAudio);

    /**
     * 开启关闭视频主视
     *
     * @param seq
     */
    int onCloseVideo(long seq);

    /**
     * 实现切换视频流
     * @param seq
     * @param mode
     * @return
     */
    int onChangeVideoStream(long seq, int mode);

    /**
     * 控制机器人移动
     * @param direction
     * @param speed
     * @param seq
     * @return
     */
    int onRobotMove(int direction, int type,int speed,float degree ,long seq);
}
