package com.pririzo.tracklib.network;

/**
 * The servers' reply: {"code": 0, "msg": "...", "data": ...}; code 0 is success.
 */
public class Result<T> {
    protected int code;
    protected String msg;
    protected T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
