/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), not the real library: where a dragged float window
 * settles — RESULT_HORIZONTAL moves it to the nearer left or right edge when released.
 */
package com.lzf.easyfloat.enums;

public enum SidePattern {
    RESULT_HORIZONTAL
}
