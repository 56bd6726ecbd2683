package com.ralvilia.app.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements ScanRunDao with direct SQL; every prepared statement is closed in finally.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ScanRunDao_Impl(
  private val __db: RoomDatabase,
) : ScanRunDao {
  // id is AUTOINCREMENT: nullif binds 0 as NULL, so SQLite assigns the next id.
  private val __insertAdapterOfScanRunEntity: EntityInsertAdapter<ScanRunEntity> = object :
      EntityInsertAdapter<ScanRunEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `scan_run` (`id`,`startedAt`,`finishedAt`,`state`,`total`,`done`,`version`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ScanRunEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.startedAt)
      val _tmpFinishedAt: Long? = entity.finishedAt
      if (_tmpFinishedAt == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpFinishedAt)
      }
      statement.bindLong(4, entity.state.toLong())
      statement.bindLong(5, entity.total.toLong())
      statement.bindLong(6, entity.done.toLong())
      statement.bindLong(7, entity.version.toLong())
    }
  }

  public override suspend fun insert(run: ScanRunEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfScanRunEntity.insertAndReturnId(_connection, run)
  }

  public override suspend fun updateProgress(
    id: Long,
    done: Int,
    total: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("UPDATE scan_run SET done = ?, total = ? WHERE id = ?")
    try {
      _stmt.bindLong(1, done.toLong())
      _stmt.bindLong(2, total.toLong())
      _stmt.bindLong(3, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun finish(
    id: Long,
    state: Int,
    finishedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("UPDATE scan_run SET state = ?, finishedAt = ? WHERE id = ?")
    try {
      _stmt.bindLong(1, state.toLong())
      _stmt.bindLong(2, finishedAt)
      _stmt.bindLong(3, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override fun observeLatest(): Flow<ScanRunEntity?> {
    val _sql: String = "SELECT * FROM scan_run ORDER BY startedAt DESC LIMIT 1"
    // Re-runs the query whenever scan_run is invalidated.
    return createFlow(__db, false, arrayOf("scan_run")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readLatest(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getLatest(): ScanRunEntity? {
    val _sql: String = "SELECT * FROM scan_run ORDER BY startedAt DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readLatest(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun cancelStale(
    now: Long,
    running: Int,
    cancelled: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE scan_run SET state = ?, finishedAt = ? WHERE state = ?")
    try {
      _stmt.bindLong(1, cancelled.toLong())
      _stmt.bindLong(2, now)
      _stmt.bindLong(3, running.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM scan_run")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /** Reads the single row of a LIMIT 1 query, or null when the table is empty. */
  private fun readLatest(_stmt: SQLiteStatement): ScanRunEntity? {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
    val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
    val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
    val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
    val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
    val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
    if (!_stmt.step()) return null
    return ScanRunEntity(
      id = _stmt.getLong(_columnIndexOfId),
      startedAt = _stmt.getLong(_columnIndexOfStartedAt),
      finishedAt = if (_stmt.isNull(_columnIndexOfFinishedAt)) null else _stmt.getLong(_columnIndexOfFinishedAt),
      state = _stmt.getLong(_columnIndexOfState).toInt(),
      total = _stmt.getLong(_columnIndexOfTotal).toInt(),
      done = _stmt.getLong(_columnIndexOfDone).toInt(),
      version = _stmt.getLong(_columnIndexOfVersion).toInt(),
    )
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
