/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib), not the real library; made with its
 * activity as context. It is not put into the activity's view tree, so there is no edge-swipe
 * gesture (setEnableGesture only records the wish). scrollToFinishActivity slides the activity's
 * content out to the right and then finishes the activity.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private boolean enableGesture = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
    }

    public void scrollToFinishActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final Activity target = (Activity) context;
        View content = target.findViewById(android.R.id.content);
        if (content == null || content.getWidth() == 0) {
            target.finish();
            return;
        }
        content.animate().translationX(content.getWidth()).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                target.finish();
            }
        }).start();
    }
}
