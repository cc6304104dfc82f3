/*
 * Chainable holder for a message, an integer code and a data object; each getter returns what the
 * setter of the same name stored, and each setter returns this.
 */
package com.example.threelibrary.util;

public class ResponseBean {
    /**
     * Holds the text set by setMessage and returned by getMessage.
     */
    private String data = "";
    private Integer message = 0;
    private Object code = null;

    public Object getData() {
        return this.code;
    }

    public String getMessage() {
        return this.data;
    }

    public Integer getCode() {
        return this.message;
    }

    public ResponseBean setData(Object data) {
        this.code = data;
        return this;
    }

    public ResponseBean setMessage(String msg) {
        this.data = msg;
        return this;
    }

    public ResponseBean setCode(Integer code) {
        this.message = code;
        return this;
    }
}
