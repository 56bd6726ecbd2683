/*
 * Formats counts and byte sizes for display with US locale, so separators don't follow the device.
 */
package com.ralvilia.app.ui

import java.util.Locale

/** 数字/体积的展示格式 */
object Format {
    fun count(n: Int): String = String.format(Locale.US, "%,d", n)

    fun bytes(bytes: Long): String {
        if (bytes <= 0) return "0 MB"
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        // The largest unit reaching 1 wins: 1536 bytes gives 1.5 KB.
        return when {
            gb >= 1.0 -> String.format(Locale.US, "%.1f GB", gb)
            mb >= 1.0 -> String.format(Locale.US, "%.1f MB", mb)
            else -> String.format(Locale.US, "%.1f KB", kb)
        }
    }
}
