/*
 * Room access interface for the asset table. Inserts replace rows by primary key. List reads come
 * newest first by takenAtMillis, either once or as a live Flow. Scanning code fetches rows that
 * are pending or marked failed, then writes hash, sharpness, version and status back per id.
 */
package com.ralvilia.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AssetDao {

    /**
     * REPLACE removes any existing row with the same id and inserts the new one, so every column
     * is overwritten, including scan results.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(asset: AssetEntity)

    /**
     * Same replace rule applied to each item of the list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(assets: List<AssetEntity>)

    /**
     * Room re-runs this query and emits a fresh list whenever the asset table changes.
     */
    @Query("SELECT * FROM asset ORDER BY takenAtMillis DESC")
    fun observeAll(): Flow<List<AssetEntity>>

    /**
     * One-shot form of observeAll, with the same ordering.
     */
    @Query("SELECT * FROM asset ORDER BY takenAtMillis DESC")
    suspend fun getAll(): List<AssetEntity>

    /** 取尚未扫描（或上次失败过，待重试）的条目。 */
    @Query("SELECT * FROM asset WHERE status = 0 OR status = :failedStatus")
    suspend fun pendingForScan(failedStatus: Int): List<AssetEntity>

    /** 回填单条的扫描结果。 */
    @Query("UPDATE asset SET phash = :phash, sharpness = :sharpness, scanVersion = :scanVersion, status = :status WHERE id = :id")
    suspend fun updateScanResult(id: Long, phash: Long?, sharpness: Double?, scanVersion: Int, status: Int)

    /** 写入 burstKey。 */
    @Query("UPDATE asset SET burstKey = :burstKey WHERE id = :id")
    suspend fun setBurstKey(id: Long, burstKey: Long)

    /**
     * Ids not present in the table are ignored.
     */
    @Query("DELETE FROM asset WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /** 清空本表。 */
    @Query("DELETE FROM asset")
    suspend fun clear()

    /** 轻量快照：id、dateModified、sizeBytes。 */
    @Query("SELECT id, dateModified, sizeBytes FROM asset")
    suspend fun cheapSnapshot(): List<AssetCheap>
}
