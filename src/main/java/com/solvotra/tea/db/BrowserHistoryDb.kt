/*
 * Keeps a SQLite table of viewed goods keyed by goods_id, with the visit time in milliseconds for
 * ordering and a yyyy-MM-dd day string. insert writes with CONFLICT_REPLACE, so a revisit swaps
 * the old row for one with a newer time, and history reads rows newest first. A single helper is
 * shared through getInstance.
 */
package com.solvotra.tea.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.solvotra.tea.entity.GoodsDetailEntity
import com.solvotra.tea.entity.HistoryEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Browsing history, one row per goods; a repeated visit replaces the row with a newer time.
 */
class BrowserHistoryDb private constructor(context: Context) :
        SQLiteOpenHelper(context, "browser_history.db", null, 1) {

    companion object {
        private const val TABLE = "history"
        private var ins: BrowserHistoryDb? = null
        fun getInstance(context: Context): BrowserHistoryDb {
            if (ins == null) {
                // applicationContext keeps the shared helper from holding on to an Activity.
                ins = BrowserHistoryDb(context.applicationContext)
            }
            return ins!!
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Runs when the database file is first opened for reading or writing. goods_id as primary
        // key is what lets the replace in insert remove duplicate visits.
        db.execSQL("CREATE TABLE $TABLE (goods_id TEXT PRIMARY KEY, goods_name TEXT, app_price TEXT, " +
                "img_url TEXT, date TEXT, current INTEGER, sold_num TEXT, comment_count TEXT)")
    }

    /**
     * With version 1, there is no older schema to migrate.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun insert(detail: GoodsDetailEntity?) {
        // A null detail or a null goods_info stores nothing.
        val info = detail?.goods_info ?: return
        val now = System.currentTimeMillis()
        val values = ContentValues()
        values.put("goods_id", info.goods_id)
        values.put("goods_name", info.goods_name)
        values.put("app_price", info.app_price)
        values.put("img_url", info.goods_img)
        // The day string uses the device time zone, while current keeps exact milliseconds for
        // sorting.
        values.put("date", SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(now)))
        values.put("current", now)
        values.put("sold_num", info.sold_num)
        values.put("comment_count", detail.comment_count)
        // Visit A at 100, B at 200, then A at 300: A's row is replaced, so history lists A (300)
        // before B (200).
        writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Newest first. */
    val history: ArrayList<HistoryEntity>
        get() {
            val list = ArrayList<HistoryEntity>()
            // Null arguments select all rows and columns; an empty table yields an empty list.
            val cursor = readableDatabase.query(TABLE, null, null, null, null, null, "current DESC")
            while (cursor.moveToNext()) {
                val item = HistoryEntity()
                item.goods_id = cursor.getString(cursor.getColumnIndex("goods_id"))
                item.goods_name = cursor.getString(cursor.getColumnIndex("goods_name"))
                item.app_price = cursor.getString(cursor.getColumnIndex("app_price"))
                item.img_url = cursor.getString(cursor.getColumnIndex("img_url"))
                item.date = cursor.getString(cursor.getColumnIndex("date"))
                item.current = cursor.getLong(cursor.getColumnIndex("current"))
                item.sold_num = cursor.getString(cursor.getColumnIndex("sold_num"))
                item.comment_count = cursor.getString(cursor.getColumnIndex("comment_count"))
                list.add(item)
            }
            cursor.close()
            return list
        }

    fun delete(goodsId: String?) {
        writableDatabase.delete(TABLE, "goods_id = ?", arrayOf(goodsId))
    }

    fun clear() {
        writableDatabase.delete(TABLE, null, null)
    }
}
