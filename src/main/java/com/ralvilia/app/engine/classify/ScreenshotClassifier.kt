/*
 * Flags an image as a screenshot when its relative path or data path names a screenshot folder, or
 * its file name starts with a known prefix, all case-insensitively.
 */
package com.ralvilia.app.engine.classify

/**
 * 截屏判定。规则：
 *  1. RELATIVE_PATH 包含 "screenshot"，或 DATA 包含 "/screenshots/"（大小写不敏感）
 *  2. 文件名以截屏前缀开头（大小写不敏感）
 */
object ScreenshotClassifier {

    private val SCREENSHOT_KEYWORDS = listOf("screenshot", "截屏", "屏幕截图")

    fun isScreenshot(relativePath: String?, dataPath: String?, displayName: String): Boolean {
        // A null path skips its check.
        if (relativePath?.contains("screenshot", ignoreCase = true) == true) return true
        if (dataPath?.contains("/screenshots/", ignoreCase = true) == true) return true
        // 文件名以截屏前缀开头
        if (SCREENSHOT_KEYWORDS.any { displayName.startsWith(it, ignoreCase = true) }) return true
        return false
    }
}
