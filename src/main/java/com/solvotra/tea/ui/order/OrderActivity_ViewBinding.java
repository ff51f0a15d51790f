/*
 * Connects three views of the order screen to the activity: both the bonus text and its icon call
 * showBonus, and the commit view calls commit. Each view is looked up once under a root view and
 * gets a debouncing click listener. unbind removes the listeners and drops all references, and may
 * run only once.
 */
package com.solvotra.tea.ui.order;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.beiyeji.R;

public final class OrderActivity_ViewBinding implements Unbinder {
  private OrderActivity target;

  private View tvBonus;

  private View tvBonusIcon;

  private View tvCommit;

  @UiThread
  public OrderActivity_ViewBinding(OrderActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set or the required
    // lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderActivity_ViewBinding(final OrderActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the root; the quoted text names the handler in that error.
    tvBonus = Utils.findRequiredView(source, R.id.tv_bonus, "method 'showBonus'");
    view = tvBonus;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showBonus();
      }
    });
    tvBonusIcon = Utils.findRequiredView(source, com.solvotra.tea.R.id.tv_bonus_icon, "method 'showBonus'");
    view = tvBonusIcon;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showBonus();
      }
    });
    tvCommit = Utils.findRequiredView(source, com.solvotra.tea.R.id.tv_commit, "method 'commit'");
    view = tvCommit;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.commit();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target marks an earlier unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvBonus.setOnClickListener(null);
    tvBonus = null;
    tvBonusIcon.setOnClickListener(null);
    tvBonusIcon = null;
    tvCommit.setOnClickListener(null);
    tvCommit = null;
  }
}
