package com.solvotra.tea.ui.me;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.tea.R;

/**
 * Binds the click handlers of the profile screen (InfoActivity); unbind may be called only once.
 */
public final class InfoActivity_ViewBinding implements Unbinder {
  private InfoActivity target;

  private View infoNickTvView;

  private View infoBirthTvView;

  private View infoPhoneTvView;

  private View infoSexTvView;

  private View infoUserImgRlView;

  private View infoAccountTvView;

  @UiThread
  public InfoActivity_ViewBinding(InfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InfoActivity_ViewBinding(final InfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.info_nick_tv, "method 'setNickName'");
    infoNickTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setNickName();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_birth_tv, "method 'setBirthday'");
    infoBirthTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBirthday();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_phone_tv, "method 'bindPhone'");
    infoPhoneTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bindPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_sex_tv, "method 'setSex'");
    infoSexTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSex();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_user_img_rl, "method 'setAvtar'");
    infoUserImgRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAvtar();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_account_tv, "method 'account'");
    infoAccountTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.account();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    infoNickTvView.setOnClickListener(null);
    infoNickTvView = null;
    infoBirthTvView.setOnClickListener(null);
    infoBirthTvView = null;
    infoPhoneTvView.setOnClickListener(null);
    infoPhoneTvView = null;
    infoSexTvView.setOnClickListener(null);
    infoSexTvView = null;
    infoUserImgRlView.setOnClickListener(null);
    infoUserImgRlView = null;
    infoAccountTvView.setOnClickListener(null);
    infoAccountTvView = null;
  }
}
