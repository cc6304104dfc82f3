package com.example.threelibrary.model;

import java.util.Map;

/**
 * Target of a push message or banner click: the fully qualified Activity class name and the
 * extras to start it with (keys ending in "_int" are put as int extras by the callers).
 */
public class UmengMsg {
    private String activity;
    private Map<String, String> bundle;

    public String getActivity() {
        return activity;
    }

    public Map<String, String> getBundle() {
        return bundle;
    }
}
