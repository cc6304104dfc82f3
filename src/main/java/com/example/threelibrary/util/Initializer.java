package com.example.threelibrary.util;

/**
 * Setup step MyApplication runs after initApp. Nothing in this build needs work at that point
 * (SDK setup waits for privacy consent in initSdk), so init has none to do.
 */
public class Initializer {
    public void init() {
    }
}
