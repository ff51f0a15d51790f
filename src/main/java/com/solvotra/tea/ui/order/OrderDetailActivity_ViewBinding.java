/*
 * Connects the order detail screen's pay view to pay and its service view to goService through
 * debouncing click listeners, found under a root view; unbind clears them once.
 */
package com.solvotra.tea.ui.order;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.beiyeji.R;

public final class OrderDetailActivity_ViewBinding implements Unbinder {
  private OrderDetailActivity target;

  private View tvPay;

  private View tvService;

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    // Defaults the search root to the decor view, which holds the layout only after it has been
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailActivity_ViewBinding(final OrderDetailActivity target, View source) {
    this.target = target;

    View view;
    tvPay = Utils.findRequiredView(source, R.id.tv_pay, "method 'pay'");
    view = tvPay;
    // The debouncing listener ignores clicks that arrive before the main thread next processes its
    // queue, so a fast double tap calls pay once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pay();
      }
    });
    tvService = Utils.findRequiredView(source, com.solvotra.tea.R.id.tv_service, "method 'goService'");
    view = tvService;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goService();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvPay.setOnClickListener(null);
    tvPay = null;
    tvService.setOnClickListener(null);
    tvService = null;
  }
}
