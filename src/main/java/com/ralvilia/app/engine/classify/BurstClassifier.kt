/*
 * Groups photos into bursts by capture time. Once sorted, neighbours no more than a gap apart form
 * a run, and each run that reaches the minimum size gets one shared key.
 */
package com.ralvilia.app.engine.classify

/**
 * 连拍判定。规则：按拍摄时间排序后，相邻间隔 <= [maxGapMillis] ms 且数量 >= [minSize] 视为一次连拍。
 * 连续段由 [assignBurstKeys] 合并（同段共享同一 burst_key）。
 */
object BurstClassifier {

    const val MAX_GAP_MILLIS: Long = 1000L
    const val MIN_GROUP_SIZE: Int = 2

    /**
     * 按拍摄时间排序后分段，返回与输入 [takenAtMillis] 同序的 burst_key；
     * 不属于连拍的为 null。
     */
    fun assignBurstKeys(
        takenAtMillis: List<Long>,
        maxGapMillis: Long = MAX_GAP_MILLIS,
        minSize: Int = MIN_GROUP_SIZE,
    ): List<Long?> {
        if (takenAtMillis.isEmpty()) return emptyList()
        // Sorting indices instead of values lets the keys be written back in input order.
        val indices = takenAtMillis.indices.sortedBy { takenAtMillis[it] }
        val outByIndex = arrayOfNulls<Long>(takenAtMillis.size)
        var runStart = 0
        for (i in 1..indices.size) {
            // The i == size case closes the final run. A gap exactly equal to maxGapMillis does
            // not break a run.
            val isBreak = i == indices.size || (takenAtMillis[indices[i]] - takenAtMillis[indices[i - 1]] > maxGapMillis)
            if (isBreak) {
                if (i - runStart >= minSize) {
                    // 段内最早拍摄时间按秒取整作为 key
                    val k = (takenAtMillis[indices[runStart]] / 1000L) * 1000L
                    // 仅当「连拍」成立时共享同一 key
                    for (j in runStart until i) {
                        outByIndex[indices[j]] = k
                    }
                }
                runStart = i
            }
        }
        return outByIndex.toList()
    }
}
