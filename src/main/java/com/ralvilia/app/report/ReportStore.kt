/*
 * Stores report bitmaps as PNG files named report_ plus a timestamp in a caller-given directory,
 * trimming older report files before each write.
 */
package com.ralvilia.app.report

import android.graphics.Bitmap
import java.io.File

/**
 * 报告图落地文件管理：写入调用方传入的目录，写入前只留最近 [MAX_KEPT] 份旧报告。
 */
object ReportStore {

    const val MAX_KEPT = 2
    private const val PREFIX = "report_"

    /** 仅留最近 [keep] 份 report_*，其余删除；不是目录时无操作。 */
    fun prune(dir: File, keep: Int = MAX_KEPT) {
        if (!dir.isDirectory) return
        val files = dir.listFiles()?.filter { it.name.startsWith(PREFIX) } ?: return
        if (files.size <= keep) return
        // Files with the oldest modification times are deleted first.
        files.sortedBy { it.lastModified() }.dropLast(keep).forEach { it.delete() }
    }

    /** 清理旧文件，把 bitmap 写成 png，返回新文件。 */
    fun save(dir: File, bitmap: Bitmap, now: Long = System.currentTimeMillis()): File {
        dir.mkdirs()
        // Pruning runs before the write, so up to MAX_KEPT + 1 report files remain afterward.
        prune(dir)
        val file = File(dir, "$PREFIX$now.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
