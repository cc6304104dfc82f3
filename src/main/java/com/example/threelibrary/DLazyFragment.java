package com.example.threelibrary;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.shizhefei.fragment.LazyFragment;

/**
 * Lazily built fragment on ViewPagerIndicator's LazyFragment: getPreviewLayout shows until the
 * page is first shown, then onCreateViewLazy builds the content with setContentView. Keeps the
 * activity it is attached to in {@link #activity}.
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
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
