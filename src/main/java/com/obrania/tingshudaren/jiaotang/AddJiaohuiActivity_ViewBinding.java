/*
 * Wires AddJiaohuiActivity's view in ButterKnife's binding form. The constructor finds the
 * required jiaotang_area_tv in source, stores it in the target's field, and routes its clicks to
 * getEvent through a debouncing listener. unbind leaves the field and the listener in place.
 */
package com.obrania.tingshudaren.jiaotang;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obrania.tingshudaren.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddJiaohuiActivity_ViewBinding implements Unbinder {
  public AddJiaohuiActivity_ViewBinding(AddJiaohuiActivity target, View source) {
    // findRequiredView fails with this description text when the id is not in source.
    target.jiaotang_area_tv = Utils.castView(Utils.findRequiredView(source,R.id.jiaotang_area_tv, "field 'jiaotang_area_tv' and method 'getEvent'"), R.id.jiaotang_area_tv, "field 'jiaotang_area_tv'", TextView.class);
    target.jiaotang_area_tv.setOnClickListener(new DebouncingOnClickListener() {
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
