/*
 * Hosts one fragment, chosen by the integer "Frame_Key" in the launch bundle. That same bundle,
 * with mId and frame added, becomes the fragment's arguments. Codes listed here map to fragments
 * directly, and any other code is resolved through getForFragment. A code neither path resolves
 * shows a toast and leaves the container empty.
 */
package com.obrania.tingshudaren;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.MessageFragment;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;

import app.recentphotos.AlbumPhotoFragment;
import app.recentphotos.PhotoCategoryFragment;
import app.jalmerio.TextReadFragment;
import app.ui.BookSheetFragment;
import app.visitor.ToMeVisitorFragment;
import app.visitor.VisitorListFragment;

public class ForFrameActivity extends BaseActivity {
    /**
     * The launch bundle's mId, or null when the bundle has none.
     */
    public String frameMId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_frame);
        Minit(this, true);

        // With no paramBundle, no fragment is added and the screen stays empty.
        if (paramBundle != null) {
            // The toolbar is shown only when a title is given and showFrameTitle is absent.
            if (paramBundle.getString("showFrameTitle") == null && paramBundle.getString("title") != null) {
                findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                TrStatic.initToolbar(this, R.id.toolbar, true, paramBundle.getString("title"));
            }

            // getInt returns 0 when Frame_Key is missing. No code below matches 0, so it falls
            // through to getForFragment.
            int android_frame = paramBundle.getInt("Frame_Key");
            frameMId = paramBundle.getString("mId");

            // bundle is the same object as paramBundle, not a copy, so every put below also
            // changes paramBundle.
            Bundle bundle = paramBundle;
            bundle.putString("mId", frameMId);
            bundle.putInt("frame", android_frame);
            Fragment fragment_new = null;

            // Codes are tested one after another with no else, and each code appears once. 2004
            // and 2012 both give square.SquareFragment.
            if (2004 == android_frame) {
                fragment_new = new square.SquareFragment();
            }
            if (2005 == android_frame) {
                fragment_new = new app.square.CategoryFragment();
            }
            if (2006 == android_frame) {
                fragment_new = new MessageFragment();
            }
            if (2007 == android_frame) {
                // Re-putting values from the same bundle leaves them as they were, except that a
                // missing CategoryId or remenType becomes an explicit 0.
                bundle.putString("intent_String_tabName", "tabName");
                bundle.putInt("CategoryId", paramBundle.getInt("CategoryId"));
                bundle.putString("category", paramBundle.getString("category"));
                bundle.putInt("remenType", paramBundle.getInt("remenType"));
                bundle.putString("haokanAdId", paramBundle.getString("haokanAdId"));
                // The video category fragment is obtained from the application's navigator rather
                // than built here.
                fragment_new = AppApplication.instance.navigator.getVideoCategoryFragment();
            }
            if (2013 == android_frame) {
                fragment_new = new VisitorListFragment();
            }
            if (2014 == android_frame) {
                fragment_new = new ToMeVisitorFragment();
            }
            if (2009 == android_frame) {
                fragment_new = new PhotoCategoryFragment();
            }
            if (2010 == android_frame) {
                // albumMId prefers a non-blank mId and otherwise keeps the bundle's own albumMId.
                // For example, with mId absent and albumMId "a1" it stays "a1", while mId "m7"
                // makes it "m7".
                if (StringUtils.isBlank(paramBundle.getString("mId"))) {
                    bundle.putString("albumMId", paramBundle.getString("albumMId"));
                } else {
                    bundle.putString("albumMId", paramBundle.getString("mId"));
                }
                fragment_new = new AlbumPhotoFragment();
            }
            if (2012 == android_frame) {
                fragment_new = new square.SquareFragment();
            }
            if (2032 == android_frame) {
                fragment_new = new BookSheetFragment();
            }
            if (2034 == android_frame) {
                fragment_new = new TextReadFragment();
            }
            if (2015 == android_frame) {
                fragment_new = new app.square2.SquareFragment();
            }

            if (fragment_new == null) {
                // Codes not handled above go to getForFragment with the prepared bundle.
                fragment_new = getForFragment(android_frame, bundle);
            }

            if (fragment_new == null) {
                TrStatic.showToast("缺少页面，请联系管理员");
                return;
            }

            // After recreation the fragment manager restores the earlier fragment. Adding again
            // would put a second copy in the container, so a fragment is attached only on first
            // creation.
            if (savedInstanceState == null) {
                fragment_new.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment_new).commit();
            }
        }

    }

    /**
     * Nothing is done for any flag. The override only satisfies the base class.
     */
    @Override
    public void dobusiness(final Context mContext, int flag) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
