/*
 * Connects the order result screen's three views to the activity: pay to pay, go-order to goOrder
 * and go-home to goHome. Each is a required view found under a root view and gets a debouncing
 * click listener. unbind clears the listeners and references, once only.
 */
package com.solvotra.tea.ui.order;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.beiyeji.R;

public final class OrderResultActivity_ViewBinding implements Unbinder {
  private OrderResultActivity target;

  private View tvPay;

  private View tvGoOrder;

  private View tvGoHome;

  @UiThread
  public OrderResultActivity_ViewBinding(OrderResultActivity target) {
    // Searches from the decor view, so it must be called after the layout is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderResultActivity_ViewBinding(final OrderResultActivity target, View source) {
    this.target = target;

    View view;
    // A missing id throws here, naming the pay handler in the message.
    tvPay = Utils.findRequiredView(source, R.id.tv_pay, "method 'pay'");
    view = tvPay;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pay();
      }
    });
    tvGoOrder = Utils.findRequiredView(source, com.solvotra.tea.R.id.tv_go_order, "method 'goOrder'");
    view = tvGoOrder;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goOrder();
      }
    });
    tvGoHome = Utils.findRequiredView(source, com.solvotra.tea.R.id.tv_go_home, "method 'goHome'");
    view = tvGoHome;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHome();
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvPay.setOnClickListener(null);
    tvPay = null;
    tvGoOrder.setOnClickListener(null);
    tvGoOrder = null;
    tvGoHome.setOnClickListener(null);
    tvGoHome = null;
  }
}
