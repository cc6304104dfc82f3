/*
 * Shows the download list screen. After loading its layout and running the base-class setup, the
 * activity leaves all list behaviour to the hosted fragment, and its business hook and event
 * handler do no further work.
 */
package com.example.threelibrary.downList;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.util.MessageBean;

import org.greenrobot.eventbus.Subscribe;

import app.download.DownloadListFragment;

/**
 * Hosts a single DownloadListFragment inside R.id.fragment_container. The transaction is built and
 * committed only when onCreate runs without saved state.
 */
public class DownCategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_item_category);

        Minit(this);
        Resources res = getResources();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment by itself, so adding
        // another here would stack a second list in the same container.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment downloadFragment = new DownloadListFragment();
            fragmentTransaction.add(R.id.fragment_container, downloadFragment);
            fragmentTransaction.commit();
        }


    }

    @Override
    public void dobusiness(Context mContext, int position) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Subscribe
    public void onEvent(MessageBean event) {
        // Reading the message has no effect, so an incoming event changes nothing on this screen.
        event.getMessage();
    }


}
