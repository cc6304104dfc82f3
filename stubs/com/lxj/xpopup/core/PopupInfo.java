/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: the options an XPopup.Builder
 * collects and hands to the popup it builds.
 */
package com.lxj.xpopup.core;

import android.view.View;

public class PopupInfo {
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean hasShadowBg = true;
    public Boolean autoDismiss = true;
    public boolean isDestroyOnDismiss = false;
    public boolean enableDrag = true;
    public boolean isDarkTheme = false;
    public View atView;
}
