package com.example.threelibrary.model;

import java.util.List;

/**
 * Envelope of every server response: {"typeCode": int, "msg": string, "data": object|array,
 * "createTime": long}. ResultParser fills data (object endpoints) or dataList (list endpoints)
 * with the typed payload.
 */
public class ResultBean<T> {
    private int typeCode;
    private String msg;
    private T data;
    private List<T> dataList;
    private long createTime;

    public int getTypeCode() {
        return typeCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public long getCreateTime() {
        return createTime;
    }
}
