/*
 * Handles the admin row's delete button. Admin users get a confirm popup that names the poster and
 * the summary, and only confirming it deletes. Other users delete at once. The confirm path goes
 * through DeleteSquareConfirmListener, which reads this listener's presenter and square back.
 */
package app.comment;

import android.view.Gravity;
import android.view.View;

import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;

import org.xutils.x;

class DeleteClickListener implements View.OnClickListener {
    final SquarePresenter presenter;
    final SquareBean square;

    DeleteClickListener(SquarePresenter presenter, SquareBean square) {
        this.presenter = presenter;
        this.square = square;
    }

    @Override
    public void onClick(View view) {
        TrStatic.showToast("点击了");
        // The admin check runs at click time, not at bind time, so it follows the login state at
        // the moment of the tap.
        if (TrStatic.isAdminUser()) {
            ConfirmPopupView show = new XPopup.Builder(presenter.activity)
                    .asConfirm("温馨提醒", "确定删除\"" + square.getNickname() + "\"发布内容为\"" + square.getSummary() + "\"的圈子", "取消", "确定", new DeleteSquareConfirmListener(this), new OnCancelListener() {
                @Override
                public void onCancel() {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 200L);
                }
            }, false);
            // Alignment is set on the built view before show(), so the popup is first drawn
            // left-aligned.
            show.getContentTextView().setGravity(Gravity.LEFT);
            show.show();
        } else {
            presenter.deleteSquare(square);
        }
    }
}
