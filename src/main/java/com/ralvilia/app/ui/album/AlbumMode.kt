/*
 * Lists the album view modes, each carrying a display label.
 */
package com.ralvilia.app.ui.album

enum class AlbumMode(val label: String) {
    ALL("全部"),
    YEAR("年份"),
    LOCATION("地点"),
    PEOPLE("人物"),
}
