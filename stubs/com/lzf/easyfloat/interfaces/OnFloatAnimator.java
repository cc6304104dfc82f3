/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), not the real library: an enter/exit animation for a
 * float window. The stand-in shows and removes floats without animation, so it is only a type.
 */
package com.lzf.easyfloat.interfaces;

public interface OnFloatAnimator {
}
