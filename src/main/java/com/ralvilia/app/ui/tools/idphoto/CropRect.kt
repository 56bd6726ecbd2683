package com.ralvilia.app.ui.tools.idphoto

/** 原图坐标系下的裁剪框（左上角 + 宽高，像素）。 */
data class CropRect(val x: Int, val y: Int, val width: Int, val height: Int) {
    /** 点是否落在框内（含边界）。 */
    fun contains(px: Float, py: Float): Boolean =
        px >= x && px <= x + width && py >= y && py <= y + height
}
