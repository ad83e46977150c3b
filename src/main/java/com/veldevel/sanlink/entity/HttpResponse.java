package com.veldevel.sanlink.entity;

/**
 * A reply of an HTTP server (the Zhiyin server) as Gson reads it: result 0 means success, data holds the payload.
 */
public class HttpResponse<T> {
    private int result;
    private String msg;
    private T data;


    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
