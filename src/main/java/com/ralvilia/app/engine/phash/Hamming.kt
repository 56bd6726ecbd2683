package com.ralvilia.app.engine.phash

/**
 * 两个 pHash 指纹之间的海明距离（相异 bit 数），范围 0..64。
 */
object Hamming {
    /**
     * XOR leaves a 1 exactly where the bits differ. For example, 0b1010 vs 0b0110 gives 2.
     */
    fun distance(a: Long, b: Long): Int = (a xor b).countOneBits()
}
