/*
 * Base class for fragments: a subclass builds its layout in initView by calling setContentLayout
 * or setContentView, which store the root view. The final onCreateView first saves the inflater
 * and container so setContentLayout can inflate against them, then returns the stored root, or
 * Fragment's default view when none was set. The find helpers search under that root and give null
 * when there is none. onDestroyView clears the root, container and inflater and unregisters from
 * EventBus only if eventBusRegistered is true; events arrive in onEventMessage.
 */
package com.example.threelibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allen.library.SuperTextView;
import com.example.threelibrary.util.MessageBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

abstract class BaseFragment extends Fragment {
    protected LayoutInflater layoutInflater;
    private ViewGroup container;
    private View rootView;
    public boolean eventBusRegistered = false;
    private Context appContext;

    /**
     * 初始化视图
     *
     * @param savedInstanceState Bundle
     */

    protected void initView(Bundle savedInstanceState) {
    }

    /**
     * 初始化数据
     */
    public void initData() {
    }

    /**
     * 初始化数据并保存应用上下文
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before appContext is assigned and before any view exists, so getAppContext
        // returns null inside it.
        initData();
        this.appContext = this.getActivity().getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 设置布局
     */
    public void setContentLayout(int layoutRes) {
        // Works only from initView onward, while layoutInflater is set; attachToRoot is false, so
        // the container only supplies layout params.
        setContentView((ViewGroup) layoutInflater.inflate(layoutRes, container, false));
    }

    /**
     * 设置布局
     *
     * @param view
     */
    public void setContentView(View view) {
        this.rootView = view;
    }

    /**
     * getRootView
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 根据id 获取控件
     *
     * @return
     */
    public TextView findTextView(int id) {
        if (rootView != null) {
            return (TextView) rootView.findViewById(id);
        } else
            return null;
    }

    /**
     * findImageView
     *
     * @param id
     * @return
     */
    public ImageView findImageView(int id) {
        return findViewT(id);
    }


    public SuperTextView findSuperTextView(int id) {
        if (rootView != null) {
            return (SuperTextView) rootView.findViewById(id);
        } else
            return null;
    }

    public View findView(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        } else
            return null;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the caller assigns the result.
     */
    public <T extends View> T findViewT(int id) {
        if (rootView != null) {
            return (T) rootView.findViewById(id);
        } else
            return null;
    }

    /**
     * 保存 inflater 和容器，返回设置好的根布局
     *
     * @param savedInstanceState
     */
    @SuppressLint("LongLogTag")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.container = container;
        initView(savedInstanceState);

        // A subclass that sets no root falls back to Fragment's own onCreateView.
        if (rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these means a recreated view goes through initView again and inflates a fresh
        // root.
        this.rootView = null;
        this.container = null;
        this.layoutInflater = null;
        // This class never registers itself, so the flag has to be set by whatever registered the
        // fragment, or the fragment stays registered.
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(MessageBean message) {
        onEventMessage(message);
    }

    public void onEventMessage(MessageBean message){
    }

    public Context getAppContext() {
        return appContext;
    }
}
