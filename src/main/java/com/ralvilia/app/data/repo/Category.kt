/*
 * Lists four cleanup categories, each pairing a route name with a display title.
 */
package com.ralvilia.app.data.repo

enum class Category(
    val routeName: String,
    val title: String,
) {
    DUPLICATES("duplicates", "重复照片"),
    BLUR("blur", "模糊照片"),
    SCREENSHOTS("screenshots", "截图"),
    BURSTS("bursts", "连拍"),
}
