/*
 * Declares the Room queries on scan_run: insert adds a run and returns its row id, and
 * updateProgress and finish change that run by id. The most recent run by startedAt can be read
 * once or observed as a Flow that re-emits after writes to the table.
 */
package com.ralvilia.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ScanRunDao {

    @Insert
    suspend fun insert(run: ScanRunEntity): Long

    /**
     * If no row has this id, nothing changes and no error is raised.
     */
    @Query("UPDATE scan_run SET done = :done, total = :total WHERE id = :id")
    suspend fun updateProgress(id: Long, done: Int, total: Int)

    @Query("UPDATE scan_run SET state = :state, finishedAt = :finishedAt WHERE id = :id")
    suspend fun finish(id: Long, state: Int, finishedAt: Long)

    /**
     * Emits null when the table is empty; rows with equal startedAt have no defined order, so any
     * one of them may come back.
     */
    @Query("SELECT * FROM scan_run ORDER BY startedAt DESC LIMIT 1")
    fun observeLatest(): Flow<ScanRunEntity?>

    @Query("SELECT * FROM scan_run ORDER BY startedAt DESC LIMIT 1")
    suspend fun getLatest(): ScanRunEntity?

    /** 清理异常中断的 run（仍为 RUNNING 的标记为 CANCELLED） */
    @Query("UPDATE scan_run SET state = :cancelled, finishedAt = :now WHERE state = :running")
    suspend fun cancelStale(now: Long, running: Int, cancelled: Int)

    @Query("DELETE FROM scan_run")
    suspend fun clear()
}
