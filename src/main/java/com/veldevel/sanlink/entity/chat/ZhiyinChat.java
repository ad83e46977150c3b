/*
 * Chat entry that holds one Zhiyin object beside the BaseChat data; with either constructor it
 * stays null until setZhiyin is called.
 */
package com.veldevel.sanlink.entity.chat;

import com.veldevel.sanlink.entity.Zhiyin;

/**
 * ZhiyinChat
 */
public class ZhiyinChat extends BaseChat {
    private Zhiyin zhiyin;

    public Zhiyin getZhiyin() {
        return zhiyin;
    }

    public void setZhiyin(Zhiyin zhiyin) {
        this.zhiyin = zhiyin;
    }

    public ZhiyinChat(BaseChat chat) {
        super(chat);
    }

    public ZhiyinChat(){
    }
}
