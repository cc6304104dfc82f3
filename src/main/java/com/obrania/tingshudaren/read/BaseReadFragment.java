/*
 * Base fragment that inflates the subclass layout, caches the host activity, context and inflater,
 * and returns the view produced by xUtils injection. Once the view exists, onViewCreated calls
 * initViews, initListeners and initData in that order; activity is set in onAttach and cleared in
 * onDetach.
 */
package com.obrania.tingshudaren.read;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.xutils.x;

abstract public class BaseReadFragment extends Fragment {

    abstract public int getLayoutId();

    protected View rootView;

    abstract public void initViews();

    abstract public void initData();

    abstract public void initListeners();

    public FragmentActivity getHostActivity() {

        return super.getActivity();
    }

    protected Context context;

    protected LayoutInflater inflater;

    protected FragmentActivity activity;

    @Override
    public void onAttach(Activity getHostActivity) {
        super.onAttach(getHostActivity);
        activity = (FragmentActivity) getHostActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView holds its own inflation of getLayoutId; the view handed back to the framework
        // is the one that inject returns.
        rootView = inflater.inflate(getLayoutId(), container, false);
        activity = getHostActivity();
        context = activity;
        this.inflater = inflater;

        View view = x.view().inject(this, inflater, container);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, activity is null, so code that runs later must not rely on it.
        activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
        initData();
    }
}
