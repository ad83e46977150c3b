package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for the Xiaomi push SDK's logger interface (the SDK is not served): the app hands one
 * to Logger.setLogger to receive the SDK's log lines.
 */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String message, Throwable t);

    void log(String message);
}
