/*
 * Binds the cart screen's tv_check view to CartFragment.checkOrCancelAll through a debouncing
 * click listener, and clears that listener and both references on unbind.
 */
package com.solvotra.tea.ui.cart;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.beiyeji.R;

/**
 * Description: 购物车页面
 */
public final class CartFragment_ViewBinding implements Unbinder {
  private CartFragment target;

  private View tvCheckView;

  @UiThread
  public CartFragment_ViewBinding(final CartFragment target, View source) {
    this.target = target;

    View view;
    // Throws if tv_check is missing from source; the quoted text names the method in that error.
    view = Utils.findRequiredView(source, R.id.tv_check, "method 'checkOrCancelAll'");
    tvCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.checkOrCancelAll();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call fails here instead of dereferencing the already-cleared view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvCheckView.setOnClickListener(null);
    tvCheckView = null;
  }
}
