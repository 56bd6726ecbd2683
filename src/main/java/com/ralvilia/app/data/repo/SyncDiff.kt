/*
 * Pairs the entities to write with the ids to delete; isEmpty needs both lists empty.
 */
package com.ralvilia.app.data.repo

import com.ralvilia.app.data.db.AssetEntity

/**
 * 同步差量：需要写入的 entity 与需要删除的 id。
 */
data class SyncDiff(
    val toUpsert: List<AssetEntity>,
    val toDeleteIds: List<Long>,
) {
    val isEmpty: Boolean get() = toUpsert.isEmpty() && toDeleteIds.isEmpty()
}
