package com.example.threelibrary.model;

/**
 * Small notice handed from a list/comment screen to its host: callBackType says what happened
 * (e.g. 2002 open the comment list, 2004 first page empty, 2005 a page was loaded). T is the item
 * type of the screen that sends it.
 */
public class CommenCallBackBean<T> {
    private int callBackType;

    public int getCallBackType() {
        return callBackType;
    }

    public void setCallBackType(int callBackType) {
        this.callBackType = callBackType;
    }
}
