/*
 * Connects SelectAreaActivity's views to its fields. Each id is looked up in source and cast to
 * its declared type. Clicks on search and title_left are routed to getEvent through Butter Knife's
 * DebouncingOnClickListener, which ignores a quick repeat click. unbind is empty, so the fields
 * and listeners stay attached.
 */
package com.obrania.tingshudaren.jiaotang;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obrania.tingshudaren.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectAreaActivity_ViewBinding implements Unbinder {
    public SelectAreaActivity_ViewBinding(final SelectAreaActivity target, View source) {
        View view;

        // findRequiredView throws if the layout lacks the id; the description string names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'getEvent'");
        target.search = Utils.castView(view, R.id.search, "field 'search'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.getEvent(clicked);
            }
        });

        target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);

        view = Utils.findRequiredView(source, R.id.title_left, "field 'title_left' and method 'getEvent'");
        target.title_left = Utils.castView(view, R.id.title_left, "field 'title_left'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.getEvent(clicked);
            }
        });

        target.title_left_tv = Utils.findRequiredViewAsType(source, R.id.title_left_tv, "field 'title_left_tv'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
