/*
 * Carries a message, an integer code and an arbitrary data payload; the fields start as an empty
 * string, 0 and null, and each setter returns the same bean so calls can be chained.
 */
package com.example.threelibrary.util;

public class MessageBean {
    private String message = "";
    private Integer code = 0;
    private Object data = null;

    public MessageBean(String msg) {
        this.message = msg;
    }

    public Object getData() {
        return this.data;
    }

    public String getMessage() {
        return this.message;
    }

    public Integer getCode() {
        return this.code;
    }

    public MessageBean setData(Object data) {
        this.data = data;
        return this;
    }

    public MessageBean setMessage(String msg) {
        this.message = msg;
        return this;
    }

    public MessageBean setCode(Integer code) {
        this.code = code;
        return this;
    }

    public MessageBean() {
    }
}
