/*
 * Shrinks a row-major gray array to a target×target grid by averaging each factorX×factorY block
 * and rounding the result; width and height must both divide evenly by target.
 */
package com.ralvilia.app.engine.imaging

/**
 * 纯函数式的灰度图整除缩放（框均值），缩放到 target×target 的正方形。
 *
 * 刻意不做成 [android.graphics.Bitmap] 扩展函数——这样 pHash 的「感知层算法」
 * 就能脱离 Android 运行时、用 JVM 单测直接验证。
 *
 * 仅支持整除缩放（width%target==0 且 height%target==0），不做任意尺寸的双线性插值。
 */
object GrayDownscale {

    /**
     * @param gray 行主序灰度值数组，长度 width*height
     * @return 长度 target*target 的缩放后灰度数组（每块均值四舍五入）
     */
    fun downscale(gray: IntArray, width: Int, height: Int, target: Int): IntArray {
        require(gray.size == width * height) { "灰度数组大小 ${gray.size} 与尺寸 ${width}×${height} 不符" }
        // A target of 0 throws ArithmeticException from the modulo before this message is built.
        require(width % target == 0 && height % target == 0) {
            "只支持整除缩放，${width}×${height} → $target 不可整除"
        }

        val factorX = width / target
        val factorY = height / target
        val out = IntArray(target * target)

        for (y in 0 until target) {
            for (x in 0 until target) {
                var sum = 0
                for (dy in 0 until factorY) {
                    // idx starts at the block's left pixel on source row y*factorY+dy and steps
                    // right factorX times.
                    var idx = (y * factorY + dy) * width + x * factorX
                    for (dx in 0 until factorX) {
                        sum += gray[idx]
                        idx++
                    }
                }
                // Adding half the block area before integer division rounds to nearest, e.g. a 2×2
                // block summing 10 gives (10+2)/4 = 3.
                out[y * target + x] = (sum + factorX * factorY / 2) / (factorX * factorY)
            }
        }
        return out
    }
}
