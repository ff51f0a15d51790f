// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout), written from its callers (not the library's code):
// a scrollable strip with a text tab for each page title of a ViewPager; a tap selects the page, the selected tab is
// green and bold with a line under it.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * setViewPager must come before setCurrentTab. It detaches from any earlier pager and rebuilds the
 * tabs, which share spare width by equal weight. Selecting a tab recentres it on a later post and
 * redraws the indicator, which is 2 dp tall and sits under the middle half of the tab. Scroll
 * offsets are ignored, so unlike the library's indicator, this one jumps between tabs instead of
 * sliding.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final int SELECTED_COLOR = 0xFF0BA816;
    private static final int NORMAL_COLOR = 0xFF666666;
    private final LinearLayout strip;
    private final Paint indicator = new Paint();
    private final float density;
    private ViewPager pager;
    private int current;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        indicator.setColor(SELECTED_COLOR);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) (15 * density);
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(index));
            strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        select(pager.getCurrentItem());
    }

    public void setCurrentTab(int index, boolean smoothScroll) {
        pager.setCurrentItem(index, smoothScroll);
        select(index);
    }

    private void select(int index) {
        current = index;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
        View tab = strip.getChildAt(index);
        if (tab != null) {
            post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = strip.getChildAt(current);
        if (tab != null) {
            float inset = tab.getWidth() / 4f;
            canvas.drawRect(tab.getLeft() + inset, getHeight() - 2 * density, tab.getRight() - inset, getHeight(), indicator);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
