package com.example.threelibrary.model;

/**
 * Upload token for Qiniu (qiniuToken).
 */
public class QiniuBean {
    private String token;

    public String getToken() {
        return token;
    }
}
