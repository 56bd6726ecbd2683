package com.ralvilia.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 扫描批次（表名 scan_run）。state：0 = 运行中，1 = 完成，2 = 取消。
 */
@Entity(tableName = "scan_run")
data class ScanRunEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val startedAt: Long,
    val finishedAt: Long?,
    val state: Int,
    val total: Int,
    val done: Int,
    val version: Int
)
