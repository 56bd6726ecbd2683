/*
 * Implements DupGroupDao on the Room database with prepared SQLite statements. Each method gets a
 * connection from performSuspending or createFlow. It prepares its SQL, binds arguments by 1-based
 * index, steps the statement and closes it in a finally block. The keep flag is stored as 1 or 0
 * and read back as true for any nonzero value. The insert adapter is built once in init and reused
 * by every insertAll call.
 */
package com.ralvilia.app.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class DupGroupDao_Impl(
  __db: RoomDatabase,
) : DupGroupDao {
  /**
   * Database handle that every method passes to performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Holds the INSERT OR IGNORE statement and its per-entity binding, so rows whose key already
   * exists are silently skipped.
   */
  private val __insertAdapterOfDupGroupEntity: EntityInsertAdapter<DupGroupEntity>
    init {
      this.__db = __db
      this.__insertAdapterOfDupGroupEntity = object : EntityInsertAdapter<DupGroupEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR IGNORE INTO `dup_group` (`groupId`,`assetId`,`keep`) VALUES (?,?,?)"

        // Binds values in the order of the INSERT column list; keep becomes 1 for true and 0 for
        // false.
        protected override fun bind(statement: SQLiteStatement, entity: DupGroupEntity) {
          statement.bindLong(1, entity.groupId)
          statement.bindLong(2, entity.assetId)
          val _tmp: Int = if (entity.keep) 1 else 0
          statement.bindLong(3, _tmp.toLong())
        }
      }
    }

  /**
   * Runs as a write inside one transaction, so the whole list is inserted together.
   */
  public override suspend fun insertAll(groups: List<DupGroupEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDupGroupEntity.insert(_connection, groups)
  }

  public override fun observeAll(): Flow<List<DupGroupEntity>> {
    val _sql: String = "SELECT * FROM dup_group ORDER BY groupId"
    // The block re-runs and emits a new list each time the dup_group table is invalidated; false
    // means it runs without a transaction.
    return createFlow(__db, false, arrayOf("dup_group")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indices are looked up by name once, before the loop; a missing column throws
        // instead of reading the wrong field.
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfKeep: Int = getColumnIndexOrThrow(_stmt, "keep")
        val _result: MutableList<DupGroupEntity> = mutableListOf()
        // step() returns false after the last row, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: DupGroupEntity
          val _tmpGroupId: Long
          _tmpGroupId = _stmt.getLong(_columnIndexOfGroupId)
          val _tmpAssetId: Long
          _tmpAssetId = _stmt.getLong(_columnIndexOfAssetId)
          val _tmpKeep: Boolean
          val _tmp: Int
          // keep is read as an integer: 0 gives false, any other value gives true.
          _tmp = _stmt.getLong(_columnIndexOfKeep).toInt()
          _tmpKeep = _tmp != 0
          _item = DupGroupEntity(
            groupId = _tmpGroupId,
            assetId = _tmpAssetId,
            keep = _tmpKeep,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun byGroup(groupId: Long): List<DupGroupEntity> {
    val _sql: String = "SELECT * FROM dup_group WHERE groupId = ?"
    // Runs read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the single placeholder at index 1.
        _stmt.bindLong(_argIndex, groupId)
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfKeep: Int = getColumnIndexOrThrow(_stmt, "keep")
        val _result: MutableList<DupGroupEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DupGroupEntity
          val _tmpGroupId: Long
          _tmpGroupId = _stmt.getLong(_columnIndexOfGroupId)
          val _tmpAssetId: Long
          _tmpAssetId = _stmt.getLong(_columnIndexOfAssetId)
          val _tmpKeep: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfKeep).toInt()
          _tmpKeep = _tmp != 0
          _item = DupGroupEntity(
            groupId = _tmpGroupId,
            assetId = _tmpAssetId,
            keep = _tmpKeep,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Updates every row with this assetId in whatever group it belongs to; if no row matches,
   * nothing changes and no error is raised.
   */
  public override suspend fun setKeep(assetId: Long, keep: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE dup_group SET keep = ? WHERE assetId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Bound as 1 or 0, which is how observeAll and byGroup decode it.
      val _tmp: Int = if (keep) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // Arguments follow placeholder order in the SQL: keep first, assetId second.
      _argIndex = 2
      _stmt.bindLong(_argIndex, assetId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The SQL is built per call because the IN list needs one placeholder per id; for example, three
   * ids give IN (?,?,?).
   */
  public override suspend fun deleteByAssetIds(assetIds: List<Long>): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM dup_group WHERE assetId IN (")
    val _inputSize: Int = assetIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Binds ids in list order from index 1, matching the placeholders appended above.
      for (_item: Long in assetIds) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      // One step executes the whole DELETE.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes all rows in a single write transaction.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM dup_group"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are required, since every column is a Long or a Boolean stored as an
     * integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
