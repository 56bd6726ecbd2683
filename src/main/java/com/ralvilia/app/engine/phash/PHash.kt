package com.ralvilia.app.engine.phash

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * 64 位感知哈希（Perceptual Hash）：手写标准 DCT-II 的实现。
 *
 * 流程：
 *  1. 输入：64×64 灰度图像素矩阵（调用方负责把原图缩放好）。
 *  2. 先沿列、再沿行各做一次一维 DCT-II，只取低频的前 8 个系数，
 *     得到 8×8 的低频系数块。
 *  3. 取 64 个低频系数排序后的中间值（索引 32），逐个与之比较：大于则记 1，否则记 0，
 *     拼成最终的 64-bit 哈希。
 */
object PHash {
    const val SIZE = 64
    const val GRAY_VALUES = SIZE * SIZE

    // 保留的低频系数个数（每个方向）
    private const val DCT_SIZE = 8

    /** ITU-R BT.601 亮度公式，四舍五入到整数。 */
    fun luminance(r: Int, g: Int, b: Int): Int = (r * 0.299 + g * 0.587 + b * 0.114 + 0.5).toInt()

    /**
     * @param gray 长度必须为 [GRAY_VALUES] 的行主序灰度数组(index = y*SIZE + x)
     */
    fun compute(gray: IntArray): Long {
        require(gray.size == GRAY_VALUES) { "pHash 输入必须是 64×64 灰度图（4096 个值），实际 ${gray.size}" }

        // X[y][x]，Double 便于和预计算的 DCT 基底相乘累加
        val matrix = Array(SIZE) { y -> DoubleArray(SIZE) { x -> gray[y * SIZE + x].toDouble() } }

        // 沿列做一维 DCT：colDct[k][x] = Σ_y BASIS[k][y] * matrix[y][x]，只取前 8 个低频值。
        val colDct = Array(DCT_SIZE) { DoubleArray(SIZE) }
        // Only the first 8 frequencies of the column pass are computed, since the row pass reads
        // no others.
        for (k in 0 until DCT_SIZE) {
            for (x in 0 until SIZE) {
                var sum = 0.0
                val basis = BASIS[k]
                for (y in 0 until SIZE) sum += basis[y] * matrix[y][x]
                colDct[k][x] = sum
            }
        }

        // 再沿行做一维 DCT，取前 8×8 低频块
        val coeffs = DoubleArray(DCT_SIZE * DCT_SIZE)
        for (u in 0 until DCT_SIZE) {
            for (v in 0 until DCT_SIZE) {
                var sum = 0.0
                val basis = BASIS[v]
                for (x in 0 until SIZE) sum += colDct[u][x] * basis[x]
                // The block is row-major: u is the vertical frequency and v the horizontal, and
                // bit i of the hash comes from coeffs[i].
                coeffs[u * DCT_SIZE + v] = sum
            }
        }

        val sorted = coeffs.sorted()
        // This is the upper of the two middle values. With the strict > below, at most 31 bits can
        // be set.
        val median = sorted[coeffs.size / 2] // 64 个中的中间值（索引 32）

        var hash = 0L
        // SIZE equals DCT_SIZE*DCT_SIZE, so this loop visits every coefficient once.
        for (i in 0 until SIZE) {
            if (coeffs[i] > median) hash = hash or (1L shl i)
        }
        return hash
    }

    // BASIS[k][n] = s(k) * cos((2n+1)*PI*k / (2*SIZE))，s(0) = 1/8，其余为 √2/8（正交 DCT-II 归一化）
    private val BASIS: Array<DoubleArray> = Array(DCT_SIZE) { k ->
        val scale = if (k == 0) 0.125 else sqrt(2.0) / 8.0
        // The table is built once when the object initialises and is reused by every compute call.
        DoubleArray(SIZE) { n ->
            cos((2 * n + 1) * PI * k / (2.0 * SIZE)) * scale
        }
    }
}
