package com.ralvilia.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 系统回收站的"虚拟记录"：
 * 记录通过本 App 删除的文件及其删除时间。
 */
@Entity(tableName = "trash_item")
data class TrashItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val uriString: String,
    val displayName: String,
    val sizeBytes: Long,
    val deletedAt: Long // millis
)
