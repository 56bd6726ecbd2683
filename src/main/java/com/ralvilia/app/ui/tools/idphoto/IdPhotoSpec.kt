/*
 * Lists ID photo sizes with display labels and output pixel dimensions.
 */
package com.ralvilia.app.ui.tools.idphoto

/**
 * 证件照规格，宽高为像素尺寸。
 */
enum class IdPhotoSpec(val label: String, val widthPx: Int, val heightPx: Int) {
    ONE_INCH("一寸（25×35mm）", 295, 413),
    TWO_INCH("二寸（35×49mm）", 413, 579),
}
