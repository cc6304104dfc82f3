/*
 * Holds what every detail header shares: the host activity, the comment panel it attaches to, the
 * item and member ids it queries with, and the loading popup. Callers set the ids through the
 * setters before a subclass loads.
 */
package app.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.util.ResponseBean;
import com.lxj.xpopup.impl.LoadingPopupView;

import app.comment.CommentPanel;

public class DetailBase {
    public Activity activity;
    public CommentPanel container;
    public BaseActivity baseActivity;
    public Context context;
    public View detailView;
    public int itemId;
    public LoadingPopupView loadingPopup;
    public String memberId;
    public DataListener listener;

    public DetailBase(Activity context, CommentPanel container) {
        this.context = context;
        this.activity = context;
        // The activity must be a BaseActivity or this cast throws ClassCastException; its loading
        // popup is read once, here.
        this.baseActivity = (BaseActivity) context;
        this.container = container;
        this.loadingPopup = baseActivity.loading;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public void setMemberId(String cmId) {
        this.memberId = cmId;
    }

    public interface DataListener {
        void onData(ResponseBean responseBean);
    }
}
