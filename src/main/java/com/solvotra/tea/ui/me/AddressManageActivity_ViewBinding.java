package com.solvotra.tea.ui.me;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.tea.R;

/**
 * Binds the click handlers of the address list screen (AddressManageActivity); unbind may be called only once.
 */
public final class AddressManageActivity_ViewBinding implements Unbinder {
  private AddressManageActivity target;

  private View tvSubmitView;

  @UiThread
  public AddressManageActivity_ViewBinding(AddressManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressManageActivity_ViewBinding(final AddressManageActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'goAddAddress'");
    tvSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goAddAddress();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;
  }
}
