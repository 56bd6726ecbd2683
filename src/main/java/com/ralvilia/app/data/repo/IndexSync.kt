package com.ralvilia.app.data.repo

import com.ralvilia.app.data.db.AssetCheap
import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.mediastore.MediaStorePhoto

/** 索引增量导入 diff 的纯逻辑实现，与仓库 I/O 解耦。**/
object IndexSync {

    /**
     * 将当前 MediaStore 枚举结果与 DB 快照做 diff，产出 upsert/删除集合。
     *
     * 规则：
     * - MediaStore 新增/变更（按 id 比对 dateModified+sizeBytes 或 DB 缺失）→ upsert
     * - DB 有但 MediaStore 无 → 删除
     * - 未变更项不进入 upsert
     */
    fun diff(
        dbSnapshot: List<AssetCheap>,
        photos: List<MediaStorePhoto>,
    ): SyncDiff {
        // If the snapshot repeats an id, the last entry wins.
        val dbById = dbSnapshot.associateBy { it.id }
        // upsert：MediaStore 枚举里有且 DB 缺失或 (dateModified, sizeBytes) 不一致
        val upsert = photos
            .filter { photo ->
                val cheap = dbById[photo.id]
                // Only dateModified and sizeBytes count as change; an edit leaving both equal is
                // not upserted.
                cheap == null ||
                    cheap.dateModified != photo.dateModified ||
                    cheap.sizeBytes != photo.sizeBytes
            }
            .map { it.toEntity() }
        // delete：DB 有但 MediaStore 枚举里无
        val photoIds = photos.mapTo(HashSet(photos.size * 2)) { it.id }
        // An empty photos list marks every indexed row for deletion.
        val deletes = dbSnapshot
            .filter { it.id !in photoIds }
            .map { it.id }
        return SyncDiff(upsert, deletes)
    }
}
