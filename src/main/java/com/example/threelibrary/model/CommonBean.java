package com.example.threelibrary.model;

/**
 * SuperBean that also carries the visitor counters of a page (total visitors and today's
 * visitors, as the server sends them); callers use it as a plain SuperBean too.
 */
public class CommonBean extends SuperBean {
    private String visitor_total;
    private String visitor_totay_today;

    public String getVisitor_total() {
        return visitor_total;
    }

    public String getVisitor_totay_today() {
        return visitor_totay_today;
    }
}
