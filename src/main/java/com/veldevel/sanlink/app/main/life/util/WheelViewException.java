/*
 * Unchecked exception for the wheel view; its four constructors simply pass their arguments to
 * RuntimeException.
 */
package com.veldevel.sanlink.app.main.life.util;

/**
   * 描述:自定义异常信息类
   */
public class WheelViewException extends RuntimeException{
    public WheelViewException() {
        super();
    }

    public WheelViewException(String message) {
        super(message);
    }

    public WheelViewException(String message, Throwable cause) {
        super(message, cause);
    }

    public WheelViewException(Throwable cause) {
        super(cause);
    }
}
