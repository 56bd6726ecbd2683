/*
 * Turns one face's centre and eye distance into a 5:7 crop box inside the image, with no stored
 * state. Invalid input, or a result that misses the face centre, throws IllegalArgumentException.
 */
package com.ralvilia.app.ui.tools.idphoto

import kotlin.math.min

/**
 * 纯函数：给定原图尺寸、人脸中心、眼距，计算 5:7 的裁剪框。
 *
 * 规则：
 *  - 头宽 = 3·眼距
 *  - 裁剪框宽 = 3·头宽，高 = 宽·7/5
 *  - 若裁剪框比图片大，等比缩小；宽取 5 的倍数
 *  - 裁剪框相对人脸中心上移 0.15·头宽，使人脸在框内略偏下
 *  - 若裁剪框超出图片边界，平移到边界内
 */
object IdPhotoCrop {
    const val HEAD_TO_EYES = 3.0f
    const val WIDTH_TO_HEAD = 3.0f
    const val FACE_VERTICAL_OFFSET = 0.15f

    fun computeRect(
        imageWidth: Int,
        imageHeight: Int,
        faceCenterX: Float,
        faceCenterY: Float,
        eyesDistance: Float,
    ): CropRect {
        require(imageWidth >= 5 && imageHeight >= 7) { "图片尺寸过小" }
        require(eyesDistance > 0) { "眼距必须为正" }

        // 原始裁剪框（5:7）
        val desiredHead = eyesDistance * HEAD_TO_EYES
        val desiredW = (WIDTH_TO_HEAD * desiredHead).toInt().coerceAtLeast(1)
        val desiredH = desiredW * 7 / 5
        // 若裁剪框比图片还大，按图片约束等比缩小到图片宽高内
        val availW = imageWidth.toDouble()
        val availH = imageHeight.toDouble()
        // Example: eye distance 100 gives a desired box of 900×1260. In an 800×1000 image, scale =
        // min(1, 0.889, 0.794) = 0.794, so outW = 714, w = 710 and h = 994.
        val scale = min(1.0, min(availW / desiredW, availH / desiredH))
        // 最小宽度为 5
        val outW = (desiredW * scale).toInt().coerceAtLeast(5)
        // 保证宽高比仍然 = 5:7（取整后重新算），先以 outW 为准
        val w = outW - outW % 5  // 保证 /5 可以让 h = w*7/5 为整数
        val h = w * 7 / 5

        // 中心
        val cx = faceCenterX.coerceIn(0f, imageWidth.toFloat())
        val cy = faceCenterY.coerceIn(0f, imageHeight.toFloat())

        val left = (cx - w / 2f).toInt().coerceIn(0, (imageWidth - w))
        // The upward shift uses the unscaled head size, not the shrunk box. Clamping then keeps
        // the box inside the image.
        val top = (cy - FACE_VERTICAL_OFFSET * desiredHead - h / 2f).toInt().coerceIn(0, (imageHeight - h))

        val rect = CropRect(left, top, w, h)
        // 保底：确保脸部中心在框里
        require(rect.contains(cx, cy)) { "裁剪框未包含脸部中心: rect=$rect face=($cx,$cy)" }
        return rect
    }
}
