/*
 * Stand-in for Baidu speech's EventListener (com.baidu.speech), which no registry serves: gets
 * the recogniser's events ("asr.ready", "asr.partial", "asr.finish") with their JSON parameters.
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
