/*
 * Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator), not the real library: the bar
 * an indicator draws under the selected tab; it follows the tabs while the pager moves.
 */
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    /** Drawn at the bar's size and place. */
    View getSlideView();

    int getHeight(int tabHeight);

    int getWidth(int tabWidth);
}
