package com.ralvilia.app.ui.detail

import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.db.DupGroupEntity

/** Joins duplicate-group rows with their assets into display groups. */
internal object DuplicateGroups {

    fun build(groups: List<DupGroupEntity>, assets: List<AssetEntity>): List<DuplicateGroupView> {
        val byId = assets.associateBy { it.id }
        return groups.groupBy { it.groupId }
            .mapNotNull { (groupId, rows) ->
                val members = rows.mapNotNull { byId[it.assetId] }
                // Rows whose asset isn't loaded are skipped; fewer than two left means no group.
                if (members.size < 2) return@mapNotNull null
                // Without a marked keep row, keep the sharpest member, then the largest.
                val keep = rows.firstOrNull { it.keep }?.let { byId[it.assetId] }
                    ?: members.maxWith(compareBy({ it.sharpness ?: Double.NEGATIVE_INFINITY }, { it.sizeBytes }))
                DuplicateGroupView(groupId, keep, members.filter { it.id != keep.id }.sortedBy { it.id })
            }
            .sortedBy { it.keep.takenAtMillis }
    }
}
