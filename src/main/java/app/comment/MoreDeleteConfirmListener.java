/*
 * When the owner confirms the delete prompt, this schedules a DelayedDeleteRunnable 200 ms later
 * on the xUtils task handler rather than deleting inside the popup callback.
 */
package app.comment;

import org.xutils.x;

import com.lxj.xpopup.interfaces.OnConfirmListener;

class MoreDeleteConfirmListener implements OnConfirmListener {
    final MoreItemSelectListener itemSelectListener;

    MoreDeleteConfirmListener(MoreItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    public void onConfirm() {
        x.task().postDelayed(new DelayedDeleteRunnable(this), 200L);
    }
}
