/*
 * Room interface for the dup_group table, where each row links an asset to a duplicate group with
 * a keep flag. Inserts skip rows whose (groupId, assetId) key already exists. Reads are ordered by
 * groupId. setKeep and deletes match rows by assetId across all groups.
 */
package com.ralvilia.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DupGroupDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(groups: List<DupGroupEntity>)

    @Query("SELECT * FROM dup_group ORDER BY groupId")
    fun observeAll(): Flow<List<DupGroupEntity>>

    @Query("SELECT * FROM dup_group WHERE groupId = :groupId")
    suspend fun byGroup(groupId: Long): List<DupGroupEntity>

    /** 设定某成员的保留标记。 */
    @Query("UPDATE dup_group SET keep = :keep WHERE assetId = :assetId")
    suspend fun setKeep(assetId: Long, keep: Boolean)

    /** 按 assetId 批量删除对应行。 */
    @Query("DELETE FROM dup_group WHERE assetId IN (:assetIds)")
    suspend fun deleteByAssetIds(assetIds: List<Long>)

    /** 清空本表。 */
    @Query("DELETE FROM dup_group")
    suspend fun clear()
}
