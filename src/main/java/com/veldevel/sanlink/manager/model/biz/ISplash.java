/*
 * A single chat-data migration step whose boolean result reports the outcome.
 */
package com.veldevel.sanlink.manager.model.biz;

public interface ISplash {
    /**
     * chat数据迁移
     *
     * @return
     */
    boolean oldToNewForChat();
}
