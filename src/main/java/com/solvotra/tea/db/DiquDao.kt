/*
 * Each lookup opens diqu.db read-only, selects region_id and region_name ordered by region_id, and
 * builds AreaBeans. It closes the cursor and the database before returning.
 */
package com.solvotra.tea.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.solvotra.tea.entity.AreaBean
import java.io.File

/**
 * Reads the region table of diqu.db (copied by MainActivity into filesDir):
 * region(region_id, parent_id, region_name, region_type); provinces have region_type 1.
 */
object DiquDao {
    @JvmStatic
    fun getProvince(context: Context): List<AreaBean> = query(context, "region_type = 1", null)

    @JvmStatic
    fun getCity(context: Context, id: Int): List<AreaBean> = query(context, "parent_id = ?", id)

    /**
     * Same query as getCity: both list the regions whose parent_id is id.
     */
    @JvmStatic
    fun getCountry(context: Context, id: Int): List<AreaBean> = query(context, "parent_id = ?", id)

    private fun query(context: Context, where: String, parentId: Int?): List<AreaBean> {
        val list = ArrayList<AreaBean>()
        val path = File(context.filesDir, "diqu.db").path
        val db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
        val cursor = db.query("region", arrayOf("region_id", "region_name"), where,
                parentId?.let { arrayOf(it.toString()) }, null, null, "region_id")
        while (cursor.moveToNext()) {
            list.add(AreaBean(cursor.getInt(0), cursor.getString(1)))
        }
        cursor.close()
        db.close()
        return list
    }
}
