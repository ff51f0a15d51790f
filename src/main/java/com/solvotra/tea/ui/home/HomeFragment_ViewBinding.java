/*
 * Binds three "more" links on the home screen to HomeFragment navigation methods. Both
 * tv_recommend_more and tv_goods_more open the goods list through goGoodsMore, while tv_topic_more
 * calls goArticleMore. unbind detaches all three listeners.
 */
package com.solvotra.tea.ui.home;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvotra.tea.R;

/**
 * Description: 主页
 */
public final class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View tvRecommendMoreView;

  private View tvGoodsMoreView;

  private View tvTopicMoreView;

  /**
   * Only a fragment constructor exists, because the caller must pass its inflated root view as
   * source.
   */
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // The recommend and goods links share one handler, so changing goGoodsMore affects both.
    view = Utils.findRequiredView(source, R.id.tv_recommend_more, "method 'goGoodsMore'");
    tvRecommendMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goGoodsMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_goods_more, "method 'goGoodsMore'");
    tvGoodsMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goGoodsMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_topic_more, "method 'goArticleMore'");
    tvTopicMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goArticleMore();
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the bound flag, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its field is nulled, so views that outlive the fragment hold
    // no reference to it.
    tvRecommendMoreView.setOnClickListener(null);
    tvRecommendMoreView = null;
    tvGoodsMoreView.setOnClickListener(null);
    tvGoodsMoreView = null;
    tvTopicMoreView.setOnClickListener(null);
    tvTopicMoreView = null;
  }
}
