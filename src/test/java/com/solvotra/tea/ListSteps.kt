/*
 * Shared Robolectric steps for the tests: launching the main screen, finding tabs and list rows,
 * tapping, pulling a list up and checking the screen a tap started. tap ends by running the main
 * looper, so the work a click posts has happened when it returns.
 */
package com.solvotra.tea

import android.app.Activity
import android.content.Intent
import android.os.*
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.*
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solvotra.tea.ui.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Steps shared by the tests. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * setup() takes the activity through create, start, resume and visible, so its views exist on
 * return.
 */
fun launchMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

/**
 * Both !! throw if the index has no tab or the tab has no custom view; callers tap the parent, the
 * tab view itself.
 */
fun tab(main: Activity, i: Int): View = main.findViewById<TabLayout>(R.id.tab_home).getTabAt(i)!!.customView!!

fun tap(v: View) = v.performClick().also { idle() }

/**
 * Only rows the list has laid out have a view holder; for any other position the !! throws.
 */
fun row(rv: RecyclerView, pos: Int): View = rv.findViewHolderForAdapterPosition(pos)!!.itemView

/**
 * The list must sit directly in a SmartRefreshLayout. It is scrolled far to its end, then a 400 px
 * upward drag (y 400 to 0, one timestamp) goes to the refresh layout.
 */
fun pullUp(rv: RecyclerView) {
    rv.scrollBy(0, 100000)
    val t = SystemClock.uptimeMillis()
    val srl = rv.parent as SmartRefreshLayout
    srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 400f, 0))
    srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, 0f, 0))
}

/**
 * nextStartedActivity takes the intent off the shadow, so each started screen is checked once. An
 * empty key skips the extra check; with a key, a null value asserts the extra is absent.
 */
fun assertOpened(from: Activity, screen: Class<*>, key: String = "", value: String? = null): Intent {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(screen.name, intent?.component?.className)
    if (key != "") assertEquals(value, intent.getStringExtra(key))
    return intent
}
