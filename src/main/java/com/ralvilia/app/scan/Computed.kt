package com.ralvilia.app.scan

/** 单图计算产物：感知哈希 + 清晰度（均源自同一份 256×256 缩略图）。 */
data class Computed(val phash: Long, val sharpness: Double)
