/*
 * Answers search-page queries by passing a keyword and a result limit straight to the friend and
 * chat database managers, one method per source, holding no state beyond the two managers fetched
 * from the context at construction.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.model.biz.ISearch;

import java.util.List;

/**
 * 搜索页实现类
 */
public class SearchImp extends Base implements ISearch {


    private FriendDBManager mFriendDBManager;
    private ChatDBManager mChatDBManager;

    public SearchImp(Context context) {
        mFriendDBManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    @Override
    public List<UserInfo> getListByFriend(String key, int limit) {
        return mFriendDBManager.queryByKey(key,limit);
    }

    @Override
    public List<BaseChat> getListByChat(String key, int limit) {
        return mChatDBManager.queryByKey(key,limit);
    }

}
