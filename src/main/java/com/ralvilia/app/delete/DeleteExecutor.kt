package com.ralvilia.app.delete

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.db.RalviLiaDatabase
import com.ralvilia.app.data.db.TrashItemEntity

/**
 * 删除执行器：将 AssetEntity 集合写入 [TrashItemEntity]，
 * 并从 asset 与重复组数据中移除。
 */
class DeleteExecutor(private val db: RalviLiaDatabase) {

    /**
     * 将 [assets] 记入 Trash 后，再从本地主表删除，返回**可释放的字节数**。
     */
    suspend fun execute(assets: List<AssetEntity>): Long {
        // An empty list touches no table and frees nothing.
        if (assets.isEmpty()) return 0L
        // Every trash row in one batch shares this timestamp.
        val now = System.currentTimeMillis()
        val trashItemDao = db.trashItemDao()
        // uriString is built the same way as contentUris, so trash rows match the URIs sent to the
        // system request.
        val trashItems = assets.map { a ->
            TrashItemEntity(
                id = 0L,
                uriString = ContentUris
                    .withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a.id)
                    .toString(),
                displayName = a.displayName,
                sizeBytes = a.sizeBytes,
                deletedAt = now,
            )
        }
        trashItemDao.insertAll(trashItems)
        // 先删 asset 记录，再按 assetId 清理重复组数据
        db.assetDao().deleteByIds(assets.map { it.id })
        db.dupGroupDao().deleteByAssetIds(assets.map { it.id })
        // Sum of the input sizes, e.g. 2_000_000 + 3_000_000 bytes gives 5_000_000.
        return assets.sumOf { it.sizeBytes }
    }

    /**
     * MediaStore URI 列表，传给系统 [MediaStore.createDeleteRequest]。
     */
    fun contentUris(assets: List<AssetEntity>): List<Uri> =
        assets.map { ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.id) }
}
