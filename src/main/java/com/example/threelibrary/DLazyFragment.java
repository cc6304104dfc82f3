package com.example.threelibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.example.threelibrary.util.MessageBean;
import com.shizhefei.fragment.LazyFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lazily built fragment on ViewPagerIndicator's LazyFragment: getPreviewLayout shows until the
 * page is first shown, then onCreateViewLazy builds the content with setContentView. Keeps the
 * activity it is attached to in {@link #activity}. While its content is built it receives the
 * app's events (MessageBean) in {@link #onEvent}.
 */
public class DLazyFragment extends LazyFragment {
    /**
     * The activity this fragment is attached to; null while detached.
     */
    public Activity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroyViewLazy() {
        EventBus.getDefault().unregister(this);
        super.onDestroyViewLazy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBean event) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
