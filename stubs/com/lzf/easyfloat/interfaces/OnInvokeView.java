/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), not the real library: receives the float window's
 * inflated layout once, to set it up.
 */
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
