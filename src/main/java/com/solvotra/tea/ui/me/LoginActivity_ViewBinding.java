package com.solvotra.tea.ui.me;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.tea.R;

/**
 * Binds the click handlers of the login screen (LoginActivity); unbind may be called only once.
 */
public final class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View tvGetCodeView;

  private View tvLoginView;

  private View ivWeixinView;

  private View tvUserProtocolView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_get_code, "method 'sendSms'");
    tvGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendSms();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'login'");
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_weixin, "method 'weixinLogin'");
    ivWeixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.weixinLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_protocol, "method 'userAgreen'");
    tvUserProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userAgreen();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvGetCodeView.setOnClickListener(null);
    tvGetCodeView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    ivWeixinView.setOnClickListener(null);
    ivWeixinView = null;
    tvUserProtocolView.setOnClickListener(null);
    tvUserProtocolView = null;
  }
}
