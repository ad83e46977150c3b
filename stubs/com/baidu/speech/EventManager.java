/*
 * Stand-in for Baidu speech's EventManager (com.baidu.speech), which no registry serves: the
 * app sends it commands ("asr.start", "asr.stop") and listens to its events.
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
