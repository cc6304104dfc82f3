package com.obrania.tingshudaren.jiaotang;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obrania.tingshudaren.R;

import g1.b_2;
import g1.c_2;

/**
 * Binds SelectAreaActivity's views by id and sends clicks on search and title_left to getEvent.
 */
public class SelectAreaActivity_ViewBinding implements Unbinder {
    public SelectAreaActivity_ViewBinding(final SelectAreaActivity target, View source) {
        View view;

        // The view found here is both stored in the field and given the click listener, so both
        // refer to the same object.
        view = c_2.b(source, R.id.search, "field 'search' and method 'getEvent'");
        target.search = c_2.a(view, R.id.search, "field 'search'", LinearLayout.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View clicked) {
                target.getEvent(clicked);
            }
        });

        // The two text views are only bound, with no click handling.
        target.title_text = c_2.c(source, R.id.title_text, "field 'title_text'", TextView.class);

        view = c_2.b(source, R.id.title_left, "field 'title_left' and method 'getEvent'");
        target.title_left = c_2.a(view, R.id.title_left, "field 'title_left'", LinearLayout.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View clicked) {
                target.getEvent(clicked);
            }
        });

        target.title_left_tv = c_2.c(source, R.id.title_left_tv, "field 'title_left_tv'", TextView.class);
    }
}
