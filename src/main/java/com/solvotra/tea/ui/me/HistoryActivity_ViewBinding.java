package com.solvotra.tea.ui.me;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.tea.R;

/**
 * Binds the click handlers of the browsing history screen (HistoryActivity); unbind may be called only once.
 */
public final class HistoryActivity_ViewBinding implements Unbinder {
  private HistoryActivity target;

  private View tvDeleteView;

  @UiThread
  public HistoryActivity_ViewBinding(HistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'deleteAll'");
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteAll();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
  }
}
