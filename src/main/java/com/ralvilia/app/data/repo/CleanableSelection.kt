/*
 * Turns the full photo index into the list of photos that a category would delete. select picks
 * the rule by category: duplicates come from group rows marked not kept, blur from a sharpness
 * threshold, and screenshots from a flag. Bursts go through selectBurstExtras, which
 * StatsCalculator also calls. Every branch returns its result sorted by ascending id.
 */
package com.ralvilia.app.data.repo

import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.db.DupGroupEntity

/** 删除集合筛选的纯函数实现。**/
object CleanableSelection {

    /**
     * 按分类筛选将被删除的 [AssetEntity] 列表。
     *
     * @param category 分类（决定筛选规则）
     * @param assets 全量照片索引
     * @param groups 重复组列表，[DupGroupEntity.keep] 为 false 的 assetId 是重复删除目标
     * @param blurThreshold 模糊阈值，清晰度低于此值视为模糊（仅 BLUR 分类使用）
     * @return 该分类下将被删除的照片列表
     */
    fun select(
        category: Category,
        assets: List<AssetEntity>,
        groups: List<DupGroupEntity>,
        blurThreshold: Double,
    ): List<AssetEntity> {
        return when (category) {
            Category.DUPLICATES -> {
                // The set removes repeated assetIds. Ids that have no matching asset are dropped
                // by the filter below.
                val removableIds = groups.asSequence()
                    .filter { !it.keep }
                    .map { it.assetId }
                    .toSet()
                assets.filter { it.id in removableIds }.sortedBy { it.id }
            }
            Category.BLUR -> {
                // Assets without a sharpness score never count as blurry. The test is strict, so a
                // score equal to the threshold is kept.
                assets.filter { it.sharpness != null && it.sharpness < blurThreshold }
                    .sortedBy { it.id }
            }
            Category.SCREENSHOTS -> {
                assets.filter { it.isScreenshot }.sortedBy { it.id }
            }
            Category.BURSTS -> selectBurstExtras(assets)
        }
    }

    /**
     * 每个有连拍标识的组内：按清晰度优先、大小次之选出保留者，其余为删除集合（**清扫 extras**）。
     *
     * @return 所有组的"extras"（非保留者）拼接，按 id 升序
     */
    fun selectBurstExtras(assets: List<AssetEntity>): List<AssetEntity> {
        val groups = assets.filter { it.burstKey != null }.groupBy { it.burstKey }
        val removable = mutableListOf<AssetEntity>()
        for ((_, members) in groups) {
            // groupBy never yields empty groups, but a single-photo burst has nothing to remove.
            if (members.size < 2) continue
            // Highest sharpness wins, null ranks lowest, and sizeBytes breaks ties. For example,
            // members with 0.8/2MB, 0.8/3MB and null/9MB keep the 3MB one.
            val keep = members.maxWith(
                compareBy<AssetEntity>(
                    { it.sharpness ?: Double.NEGATIVE_INFINITY },
                    { it.sizeBytes },
                ),
            )
            removable += members.filter { it.id != keep.id }
        }
        return removable.sortedBy { it.id }
    }
}
