package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.HttpResponse;
import com.veldevel.sanlink.entity.ResponseListener;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.ZhiyinResult;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.entity.chat.ZhiyinChat;

import java.util.List;

/**
 * Zhiyin conversation model. No method takes a uid, because the implementation fixes it. In
 * getTextChat, true for the flag makes the current user the sender. getZhiyinChat returns null for
 * a null or empty result list. Its zhiyinLoaded flag sets the read state, and the four-argument
 * form passes true. For zhiyinRequest, a null chat sends only the uid; otherwise the chat text
 * goes with it.
 */
public interface IZhiyin {
    /**
     * 获取会话
     *
     * @param roomId   对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     */
    Session getSession(int roomId, int roomType);


    /**
     * 智音聊天获取
     *
     * @param roomId           对应roomid（好友id群聊id）
     * @param roomType         0单聊，1群聊
     * @param message
     * @param toSelf
     * @return
     */
    TextChat getTextChat(int roomId, int roomType, String message, boolean toSelf);

    /**
     * 知音聊天返回获取
     *
     * @param roomId           对应roomid（好友id群聊id）
     * @param roomType         0单聊，1群聊
     * @param zhiyinBodys      知音聊天数据
     * @param message
     * @return
     */
    ZhiyinChat getZhiyinChat(int roomId, int roomType, List<ZhiyinResult> zhiyinBodys, String message);

    /**
     * 知音聊天返回获取
     *
     * @param roomId           对应roomid（好友id群聊id）
     * @param roomType         0单聊，1群聊
     * @param zhiyinBodys      知音聊天数据
     * @param message
     * @param zhiyinLoaded     是否已读
     * @return
     */
    ZhiyinChat getZhiyinChat(int roomId, int roomType, List<ZhiyinResult> zhiyinBodys, String message, boolean zhiyinLoaded);

    /**
     * 修改聊天
     *
     * @param baseChat
     * @return
     */
    long update(BaseChat baseChat);


    /**
     * 通过房间获取
     *
     * @param roomId   对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     * @return
     */
    List<BaseChat> queryByRoomId(int roomId, int roomType, int count);


    /**
     * @param roomId 对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     * @param id
     * @param next
     * @return
     */
    List<BaseChat> queryById(int roomId, int roomType, long id, boolean next);

    /**
     * @param roomId 对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     * @param type 指令发送类型
     * @return
     */
    List<BaseChat> queryChatByType(int roomId, int roomType, int type);

    /**
     * @param roomId 对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     * @param s   缓存内容
     * @return
     */
    boolean updateDrafts(int roomId, int roomType, String s);

    /**
     * 根据内容获取消息
     *
     * @param roomId           对应roomid（好友id群聊id）
     * @param roomType         0单聊，1群聊
     * @param content          消息内容
     * @return
     */
    BaseChat queryChatByContent(int roomId, int roomType, String content);

    /**
     * 移除指定消息
     *
     * @param baseChat         消息对象
     */
    void remove(TextChat baseChat);

    /**
     * 设置消息已读
     *
     * @param roomId           对应roomid（好友id群聊id）
     * @param roomType         0单聊，1群聊
     * @return
     */
    boolean updateAllRead(int roomId, int roomType);

    /**
     * 知音请求
     *
     * @param chat                知音内容
     * @param listener            请求返回监听
     */
    void zhiyinRequest(TextChat chat, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener);
}
