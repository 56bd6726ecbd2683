/*
 * Holds one image row read from MediaStore and converts it into the database package's
 * AssetEntity.
 */
package com.ralvilia.app.data.mediastore

import com.ralvilia.app.data.db.AssetEntity

/**
 * MediaStore 候选照片。
 */
data class MediaStorePhoto(
    val id: Long,
    val displayName: String,
    val takenAtMillis: Long, // DATE_TAKEN，回退到 DATE_ADDED*1000
    val sizeBytes: Long,
    val width: Int,
    val height: Int,
    val relativePath: String?, // API 29+，否则为 null
    val dataPath: String?, // 文件路径（_data）
    val isScreenshot: Boolean,
    val dateModified: Long,
    val latitude: Double? = null,
    val longitude: Double? = null
) {
    /**
     * Arguments are positional: dataPath, latitude and longitude are not carried over, and the
     * three nulls and two zeros fill the remaining constructor slots.
     */
    fun toEntity(): AssetEntity = AssetEntity(
        id,
        displayName,
        takenAtMillis,
        sizeBytes,
        width,
        height,
        relativePath,
        isScreenshot,
        null,
        null,
        null,
        dateModified,
        0,
        0
    )
}
