/*
 * Persists strings as files under cacheDir/ACache. get creates the directory if needed, and put
 * overwrites a key's whole file.
 */
package com.common.dxlib.utils

import android.content.Context
import java.io.File

/**
 * 字符串缓存, 每个 key 一个文件, 放在应用的缓存目录, 重启后仍在
 */
class ACache private constructor(private val dir: File) {

    companion object {
        fun get(context: Context): ACache {
            val dir = File(context.cacheDir, "ACache")
            dir.mkdirs()
            return ACache(dir)
        }
    }

    /**
     * The file name is the key's hash code, so "abc" is stored as 96354; negative hashes keep
     * their minus sign.
     */
    private fun file(key: String) = File(dir, key.hashCode().toString())

    /** value 为 null 时删除 */
    fun put(key: String, value: String?) {
        if (value == null) file(key).delete() else file(key).writeText(value)
    }

    fun getAsString(key: String): String? {
        val f = file(key)
        return if (f.exists()) f.readText() else null
    }
}
