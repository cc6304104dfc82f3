/*
 * Looks up seven views by id in the given source view and stores each one in the matching public
 * field of BookInfoActivity, checking its type. A missing or mistyped view makes
 * findRequiredViewAsType throw, naming the field in the message. This must run before
 * BookInfoActivity uses those fields.
 */
package com.obrania.tingshudaren.read;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrania.tingshudaren.R;

public class BookInfoActivity_ViewBinding implements Unbinder {
    public BookInfoActivity_ViewBinding(BookInfoActivity target, View source) {
        target.tv_title = Utils.findRequiredViewAsType(source,R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_author = Utils.findRequiredViewAsType(source,R.id.tv_author, "field 'tv_author'", TextView.class);
        target.tv_describe = Utils.findRequiredViewAsType(source, R.id.tv_describe, "field 'tv_describe'", TextView.class);
        target.fl_add_bookcase = Utils.findRequiredViewAsType(source,R.id.fl_add_bookcase, "field 'fl_add_bookcase'", FrameLayout.class);
        target.fl_add_bookcased = Utils.findRequiredViewAsType(source, R.id.fl_add_bookcased, "field 'fl_add_bookcased'", FrameLayout.class);
        target.fl_open_book = Utils.findRequiredViewAsType(source, R.id.fl_open_book, "field 'fl_open_book'", FrameLayout.class);
        target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    }

    /**
     * Leaves the bound fields set; nothing is released.
     */
    @Override
    public void unbind() {
    }
}
