/*
 * A membership row; the composite key lets one asset sit in several groups, once each.
 */
package com.ralvilia.app.data.db

import androidx.room.Entity

@Entity(tableName = "dup_group", primaryKeys = ["groupId", "assetId"])
data class DupGroupEntity(
    val groupId: Long,
    val assetId: Long,
    val keep: Boolean
)
