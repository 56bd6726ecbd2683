/*
 * Builds the cleanup page's ScanStats from the photo index, the duplicate group rows and the blur
 * threshold. The blur and screenshot filters repeat those in CleanableSelection.select. Burst
 * extras come straight from selectBurstExtras. potentialFreeBytes sums only the duplicate, blur
 * and screenshot bytes, leaving out bursts.
 */
package com.ralvilia.app.data.repo

import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.db.DupGroupEntity

/** 统计的纯函数实现。**/
object StatsCalculator {

    /**
     * 从照片、重复组、模糊阈值计算整理页统计数据。
     *
     * @param assets 全量照片索引
     * @param groups 重复组列表（[DupGroupEntity.keep] 为 false 的 assetId = 重复删除目标）
     * @param blurThreshold 模糊阈值（清晰度低于此值计入模糊）
     * @return [ScanStats]
     */
    fun compute(
        assets: List<AssetEntity>,
        groups: List<DupGroupEntity>,
        blurThreshold: Double,
    ): ScanStats {
        // 按 id 索引照片大小，供重复删除目标查找字节数。
        val sizeById = assets.associate { it.id to it.sizeBytes }
        // This counts group rows, not distinct assets. An assetId that is missing from the index
        // adds to the count but contributes 0 bytes.
        val removableDup = groups.filter { !it.keep }
        val duplicateRemovableBytes = removableDup.sumOf { sizeById[it.assetId] ?: 0L }

        val blurIds = assets.filter { it.sharpness != null && it.sharpness < blurThreshold }
        val blurBytes = blurIds.sumOf { it.sizeBytes }

        val shotIds = assets.filter { it.isScreenshot }
        val screenshotBytes = shotIds.sumOf { it.sizeBytes }

        // Counts distinct burst keys, including single-photo bursts. For example, keys A, A, B
        // give 2 groups but only 1 extra.
        val burstGroups = assets.mapNotNull { it.burstKey }.toSet().size
        // 连拍可释放 = 各组 extras（非保留者）之和。
        val burstExtras = CleanableSelection.selectBurstExtras(assets)
        val burstRemovableBytes = burstExtras.sumOf { it.sizeBytes }

        // An asset that is both blurry and a screenshot has its bytes added twice in
        // potentialFreeBytes.
        return ScanStats(
            duplicateRemovable = removableDup.size,
            blur = blurIds.size,
            screenshot = shotIds.size,
            burstGroups = burstGroups,
            potentialFreeBytes = duplicateRemovableBytes + blurBytes + screenshotBytes,
            indexedBytes = assets.sumOf { it.sizeBytes },
            duplicateRemovableBytes = duplicateRemovableBytes,
            blurBytes = blurBytes,
            screenshotBytes = screenshotBytes,
            burstRemovable = burstExtras.size,
            burstRemovableBytes = burstRemovableBytes,
        )
    }
}
