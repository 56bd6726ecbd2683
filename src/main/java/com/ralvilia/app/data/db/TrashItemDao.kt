package com.ralvilia.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TrashItemDao {

    @Insert
    suspend fun insertAll(items: List<TrashItemEntity>)

    /** 最近删除的在前。 */
    @Query("SELECT * FROM trash_item ORDER BY deletedAt DESC")
    fun observeAll(): Flow<List<TrashItemEntity>>

    @Query("DELETE FROM trash_item WHERE uriString = :uriString")
    suspend fun deleteByUri(uriString: String)
}
