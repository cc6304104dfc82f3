package com.example.threelibrary.util;

public class MessageBean {
    private String data = "";
    private Integer message = 0;
    private Object code = null;

    /**
     * msg is what getMessage returns, while getCode stays 0 and getData null until set. Setters
     * return this for chaining.
     */
    public MessageBean(String msg) {
        this.data = msg;
    }

    public Object getData() {
        return this.code;
    }

    public String getMessage() {
        return this.data;
    }

    public Integer getCode() {
        return this.message;
    }

    public MessageBean setData(Object data) {
        this.code = data;
        return this;
    }

    public MessageBean setMessage(String msg) {
        this.data = msg;
        return this;
    }

    public MessageBean setCode(Integer code) {
        this.message = code;
        return this;
    }

    public MessageBean() {
    }
}
