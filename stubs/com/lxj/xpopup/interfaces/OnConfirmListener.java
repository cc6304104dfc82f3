/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: called when the confirm button of a
 * confirm popup is pressed.
 */
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
