/*
 * Binds SearchableActivity's two views in ButterKnife's binding form. et_search is looked up as a
 * required view of type EditText. tv_cancel is looked up, stored and given a debouncing click
 * listener that calls getEvent, which finishes the activity. unbind leaves both fields and the
 * listener in place.
 */
package com.obrania.tingshudaren.jiaotang;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obrania.tingshudaren.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchableActivity_ViewBinding implements Unbinder {

    public SearchableActivity_ViewBinding(SearchableActivity target, View source) {
        target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
        // findRequiredView fails with this description text when the id is not in source. castView
        // then checks that the view is a TextView.
        target.tv_cancel = Utils.castView(Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'getEvent'"), R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
        target.tv_cancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.getEvent(view);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
