/*
 * Base class for screens bound to a host activity: the constructor stores the activity as context,
 * as activity and, cast to BaseActivity, as callback. findView looks a view up in the activity
 * first, then in rootView.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.example.threelibrary.BaseActivity;

public abstract class BaseScreen {

    public Context context;

    public BaseActivity callback;

    public Activity activity;

    public View rootView;

    public String tag = "__";//界面的唯一表示

    public BaseScreen(Activity activity) {

        this.context = activity;
        this.activity = activity;
        // The cast throws ClassCastException unless the activity is a BaseActivity, so every
        // screen must be hosted by one.
        this.callback = (BaseActivity) activity;
    }

    /**
     * 先在 Activity 中查找，找不到再到 rootView 中查找
     */
    protected <T extends View> T findView(int resId) {
        if (activity.findViewById(resId) != null) {
            return activity.findViewById(resId);
        }
        if (rootView != null) {
            return rootView.findViewById(resId);
        }
        return null;

    }


    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * First load of the screen; SquarePresenter overrides it.
     */
    public void start() {
    }
}
