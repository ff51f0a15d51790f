/*
 * Binds five views on the product detail screen, covering add to cart, buy, favourite, cart and
 * online service, to matching GoodsDetailActivity methods, each through a debouncing listener that
 * drops rapid repeat taps. unbind reverses every binding and must be called at most once.
 */
package com.solvotra.tea.ui.goods;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.tea.R;

/**
 * Description: 产品详情
 */
public final class GoodsDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind and used as the already-unbound flag.
   */
  private GoodsDetailActivity target;

  private View tvAddCartView;

  private View tvGoBuyView;

  private View tvFavView;

  private View tvCartView;

  private View tvServiceView;

  @UiThread
  public GoodsDetailActivity_ViewBinding(GoodsDetailActivity target) {
    // Uses the window decor view as the search root, so the activity's content view must be set
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoodsDetailActivity_ViewBinding(final GoodsDetailActivity target, View source) {
    this.target = target;

    View view;
    // This view uses com.solvotra.tea.R, while the next two use com.solvotra.beiyeji.R; each id must
    // exist in the resource class it names, or the build fails.
    view = Utils.findRequiredView(source, R.id.tv_add_cart, "method 'addCart'");
    tvAddCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addCart();
      }
    });
    // findRequiredView throws if the id is not found under source, naming the target method in the
    // message.
    view = Utils.findRequiredView(source, com.solvotra.beiyeji.R.id.tv_goBuy, "method 'buy'");
    tvGoBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buy();
      }
    });
    view = Utils.findRequiredView(source, com.solvotra.beiyeji.R.id.tv_fav, "method 'fav'");
    tvFavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fav();
      }
    });
    // Back to com.solvotra.tea.R for the cart and service views.
    view = Utils.findRequiredView(source, R.id.tv_cart, "method 'goCart'");
    tvCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goCart();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_service, "method 'goOnlineService'");
    tvServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goOnlineService();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws, because the view fields below are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvAddCartView.setOnClickListener(null);
    tvAddCartView = null;
    tvGoBuyView.setOnClickListener(null);
    tvGoBuyView = null;
    tvFavView.setOnClickListener(null);
    tvFavView = null;
    tvCartView.setOnClickListener(null);
    tvCartView = null;
    tvServiceView.setOnClickListener(null);
    tvServiceView = null;
  }
}
