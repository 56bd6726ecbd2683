package com.ralvilia.app.engine.quality

/**
 * 清晰度。纯 JVM。
 *
 * 对灰度数组输出 Laplacian 方差，方差越低越模糊。
 */
object Sharpness {

    /**
     * 模糊判定门槛：方差低于此值 → 模糊。
     * 临时值；恒定区域的方差为 0，5 为纯色/极平坦图像留出裕量。
     */
    const val PROVISIONAL_BLUR_THRESHOLD = 5.0

    /**
     * 灰度数组空间的拉普拉斯方差（3×3 四邻域核，忽略边框像素）。
     * @param gray 行主序灰度数组，长度必须等于 width*height
     * @param width 宽（像素）
     * @param height 高（像素）
     * @return 方差；恒定区域为 0
     */
    fun laplacianVariance(gray: IntArray, width: Int, height: Int): Double {
        require(gray.size == width * height) { "灰度数组大小 ${gray.size} 与尺寸 ${width}×$height 不符" }
        require(width >= 3 && height >= 3) { "拉普拉斯核 3×3，图像至少 3×3" }
        var sum = 0.0
        var sumSq = 0.0
        var count = 0
        for (y in 1 until height - 1) {
            var idx = y * width + 1
            for (x in 1 until width - 1) {
                // Four-neighbour Laplacian: left + right + up + down minus 4 × centre. A flat
                // patch gives 0; a lone 255 among zeros gives -1020.
                val v = gray[idx - 1] + gray[idx + 1] +
                    gray[idx - width] + gray[idx + width] -
                    4 * gray[idx]
                sum += v
                sumSq += v.toDouble() * v
                count++
                idx++
            }
        }
        // count is (width-2)*(height-2), at least 1 after the 3×3 check, so this never divides by
        // zero.
        val mean = sum / count
        // Variance is mean of squares minus squared mean.
        return sumSq / count - mean * mean
    }
}
