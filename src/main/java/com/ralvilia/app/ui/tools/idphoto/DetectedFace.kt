package com.ralvilia.app.ui.tools.idphoto

/** 单张脸的检测结果。 */
data class DetectedFace(
    /** 脸部中心 X */
    val centerX: Float,
    /** 脸部中心 Y */
    val centerY: Float,
    /** 两眼间距 */
    val eyesDistance: Float,
    /** 置信度 */
    val confidence: Float,
)
