/*
 * Binds the coupon screen's tv_get view to GetBonusActivity.get with a debouncing click listener,
 * and removes the listener on unbind.
 */
package com.solvotra.tea.ui.home;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.beiyeji.R;

/**
 * Description: 领取优惠券页面
 */
public final class GetBonusActivity_ViewBinding implements Unbinder {
  private GetBonusActivity target;

  private View tvGetView;

  @UiThread
  public GetBonusActivity_ViewBinding(GetBonusActivity target) {
    // Searches from the window decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetBonusActivity_ViewBinding(final GetBonusActivity target, View source) {
    this.target = target;

    View view;
    // A missing tv_get makes findRequiredView throw, naming 'get' in the message.
    view = Utils.findRequiredView(source, R.id.tv_get, "method 'get'");
    tvGetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.get();
      }
    });
  }

  @Override
  public void unbind() {
    // Refuses a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvGetView.setOnClickListener(null);
    tvGetView = null;
  }
}
