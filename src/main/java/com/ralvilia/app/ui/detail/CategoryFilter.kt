/*
 * Maps a Category to a filtered, sorted subset of the given assets, and each branch reads only the
 * fields it needs. The when expression has no else branch, so adding a Category constant requires
 * a new branch here.
 */
package com.ralvilia.app.ui.detail

import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.db.DupGroupEntity
import com.ralvilia.app.data.repo.Category

/**
 * 纯函数：按分类从「全量资产 + 该分组的去重结果」挑出属于此分类的资产（无 Android/DB 依赖）。
 *
 * - [Category.DUPLICATES]：取 keep=false 的删除建议，并按 assetId 升序。
 * - [Category.BLUR]：sharpness 非空且 < [blurThreshold]（严格小于），升序。
 * - [Category.SCREENSHOTS]：截图分桶（[AssetEntity.isScreenshot]），按 assetId 升序。
 * - [Category.BURSTS]：连拍分桶（burstKey 非空），按 burstKey 簇聚组 + takenAtMillis 升序。
 */
object CategoryFilter {
    fun select(
        category: Category,
        assets: List<AssetEntity>,
        groups: List<DupGroupEntity>,
        blurThreshold: Double,
    ): List<AssetEntity> = when (category) {
        Category.DUPLICATES -> {
            // Groups are reduced to a set of assetIds, so repeated entries count once. Ids with no
            // matching asset are dropped silently. Example: groups (1, keep), (2, drop), (3, drop)
            // with assets 1–3 gives [2, 3].
            val removableIds = groups.asSequence().filter { !it.keep }.map { it.assetId }.toSet()
            assets.filter { it.id in removableIds }.sortedBy { it.id }
        }
        // Assets with null sharpness never count as blurry, and a sharpness equal to the threshold
        // is excluded.
        Category.BLUR -> assets
            .filter { it.sharpness != null && it.sharpness < blurThreshold }
            .sortedBy { it.sharpness }
        Category.SCREENSHOTS -> assets.filter { it.isScreenshot }.sortedBy { it.id }
        // Null keys are filtered out before sorting. Shots in the same burst are ordered by
        // capture time, and ties keep their input order because sortedWith is stable.
        Category.BURSTS -> assets
            .filter { it.burstKey != null }
            .sortedWith(compareBy({ it.burstKey }, { it.takenAtMillis }))
    }
}
