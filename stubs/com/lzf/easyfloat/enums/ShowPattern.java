/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), not the real library: where a float window shows —
 * only on the activity that created it, or on every activity of the app.
 */
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    CURRENT_ACTIVITY,
    ALL_TIME
}
