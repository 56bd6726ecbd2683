package com.ralvilia.app.ui.detail

import com.ralvilia.app.data.db.AssetEntity

/** [keep] is the protected canonical; [removable] the rest. */
data class DuplicateGroupView(
    val groupId: Long,
    val keep: AssetEntity,
    val removable: List<AssetEntity>,
) {
    /**
     * keep always comes first, followed by removable in its given order.
     */
    val members: List<AssetEntity> get() = listOf(keep) + removable
}
