package com.solvotra.tea.ui.me;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.tea.R;

/**
 * Binds the click handlers of the address edit screen (AddressActivity); unbind may be called only once.
 */
public final class AddressActivity_ViewBinding implements Unbinder {
  private AddressActivity target;

  private View tvAddressView;

  private View btnCommitView;

  @UiThread
  public AddressActivity_ViewBinding(AddressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressActivity_ViewBinding(final AddressActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_address, "method 'setAddress'");
    tvAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_commit, "method 'commit'");
    btnCommitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commit();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvAddressView.setOnClickListener(null);
    tvAddressView = null;
    btnCommitView.setOnClickListener(null);
    btnCommitView = null;
  }
}
