/*
 * Hosts a CategoryTabsFragment inside fragment_container after the usual layout and base setup.
 * The activity itself loads no data and does no work in dobusiness.
 */
package com.obrania.tingshudaren.video;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obrania.tingshudaren.LocationBaseActivity;
import com.obrania.tingshudaren.R;

import app.tabs.CategoryTabsFragment;

public class VideoCategoryActivity extends LocationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_category);
        Minit(this);
        Resources res = this.getResources();

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment, and adding another here would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.add(R.id.fragment_container, new CategoryTabsFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void dobusiness(Context mContext, int UPDATE_UI) {

    }
}
