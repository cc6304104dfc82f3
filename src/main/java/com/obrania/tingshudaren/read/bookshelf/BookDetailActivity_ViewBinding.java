/*
 * Assigns the activity's ifl_content field from the source view; findRequiredViewAsType fails when
 * that view is missing or is not a FrameLayout, and unbind leaves the field unchanged.
 */
package com.obrania.tingshudaren.read.bookshelf;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.obrania.tingshudaren.R;

import butterknife.internal.Utils;

public class BookDetailActivity_ViewBinding implements Unbinder {
  public BookDetailActivity_ViewBinding(BookDetailActivity target, View source) {
    target.ifl_content = Utils.findRequiredViewAsType(source, R.id.ifl_content, "field 'ifl_content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}
