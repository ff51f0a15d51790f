/*
 * Opens the main screen's category tab against the shop server and checks its four-category list,
 * which has no 全部 entry. A row opens the goods list for its link_url. The search box ignores a
 * blank query and opens the search screen for a real one.
 */
package com.solvotra.tea

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.solvotra.tea.ui.goods.*
import com.solvotra.tea.ui.home.CategoryFragment
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CategoryFragmentTest : ShopRun() {
    @Test
    fun categoriesAndSearch() {
        val activity = launchMain().get()
        tap(tab(activity, 1).parent as View)
        val view = activity.supportFragmentManager.fragments.first { it is CategoryFragment }.view!!
        val list = view.findViewById<RecyclerView>(R.id.rv_category)
        waitFor("categories") { list.childCount > 0 }
        assertEquals(4, list.adapter!!.itemCount)
        assertTrue(texts(list).containsAll(listOf("绿茶", "GREEN TEA", "白茶")))
        assertFalse(texts(list).contains("全部"))
        row(list, 1).performClick()
        assertOpened(activity, GoodsListActivity::class.java, "link_url", "2")

        val search = view.findViewById<EditText>(R.id.edt_search)
        search.setText("   ")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Whitespace-only input counts as empty, so no activity starts.
        assertNull(shadowOf(activity).nextStartedActivity)
        search.setText("龙井")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertOpened(activity, SearchGoodsListActivity::class.java, "searchKey", "龙井")
    }
}
