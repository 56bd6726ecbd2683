/*
 * Holds navigation routes: the constants with placeholders are patterns for registering
 * destinations, and the matching functions fill them in for navigating.
 */
package com.ralvilia.app.ui

import com.ralvilia.app.data.repo.Category

/** 路由常量 */
object Routes {
    const val WELCOME = "welcome"
    const val PERMISSION = "permission"
    const val MAIN = "main"
    const val SCAN_PATTERN = "scan?rescan={rescan}"
    fun scan(rescan: Boolean = false) = "scan?rescan=$rescan"
    const val DETAIL_PATTERN = "detail/{category}?auto={auto}"
    /**
     * The category goes in by its routeName, and autoSelect defaults to false.
     */
    fun detail(category: Category, autoSelect: Boolean = false) =
        "detail/${category.routeName}?auto=$autoSelect"
    const val TRASH = "trash"   // 回收站
    const val VIDEOS = "videos"      // 视频
    const val ID_PHOTO = "idphoto"   // 证件照
}
