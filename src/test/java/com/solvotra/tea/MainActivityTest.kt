package com.solvotra.tea

import com.solvotra.tea.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : ShopRun() {
    @Test
    fun launchShowsFiveTabsAndHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("home data") { screenTexts(activity).size > 10 }
        val texts = screenTexts(activity)
        println(texts)
        assertTrue(texts.containsAll(listOf("首页", "类目", "茶文", "购物车", "我的")))
    }
}
