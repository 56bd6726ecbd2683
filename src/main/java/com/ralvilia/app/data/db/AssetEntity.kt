package com.ralvilia.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 媒体资产实体（表名 asset）。
 */
@Entity(tableName = "asset")
data class AssetEntity(
    /** 媒体 id，主键。 */
    @PrimaryKey val id: Long,
    /** 显示名。 */
    val displayName: String,
    /** 拍摄时间（毫秒）。 */
    val takenAtMillis: Long,
    /** 文件大小（字节）。 */
    val sizeBytes: Long,
    /** 宽。 */
    val width: Int,
    /** 高。 */
    val height: Int,
    /** 相对路径。 */
    val relativePath: String?,
    /** 是否为截图。 */
    val isScreenshot: Boolean,
    /** 连拍分组键，可空。 */
    val burstKey: Long?,
    /** 64 位感知哈希。 */
    val phash: Long?,
    /** 清晰度分数。 */
    val sharpness: Double?,
    /** 修改时间。 */
    val dateModified: Long,
    /** 扫描算法版本号。 */
    val scanVersion: Int,
    /** 扫描状态，见 [AssetScanStatus]。 */
    val status: Int
)
