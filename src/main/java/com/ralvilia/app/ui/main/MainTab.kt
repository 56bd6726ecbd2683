package com.ralvilia.app.ui.main

/**
 * 底部 Tab，按声明顺序显示：相册 / 清理 / 创作 / 工具。
 */
enum class MainTab(val route: String, val label: String) {
    ALBUM("album", "相册"),
    CLEANUP("cleanup", "清理"),
    CREATE("create", "创作"),
    TOOLS("tools", "工具"),
}
