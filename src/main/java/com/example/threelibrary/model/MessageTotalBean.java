package com.example.threelibrary.model;

/**
 * Number of unread notices (unReadNoticeNumbers).
 */
public class MessageTotalBean {
    private int total;

    public int getTotal() {
        return total;
    }
}
