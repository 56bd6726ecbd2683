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
 * Implements TrashItemDao with direct SQL; every prepared statement is closed in finally.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class TrashItemDao_Impl(
  private val __db: RoomDatabase,
) : TrashItemDao {
  // id is AUTOINCREMENT: nullif binds 0 as NULL, so SQLite assigns the next id.
  private val __insertAdapterOfTrashItemEntity: EntityInsertAdapter<TrashItemEntity> = object :
      EntityInsertAdapter<TrashItemEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `trash_item` (`id`,`uriString`,`displayName`,`sizeBytes`,`deletedAt`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: TrashItemEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.uriString)
      statement.bindText(3, entity.displayName)
      statement.bindLong(4, entity.sizeBytes)
      statement.bindLong(5, entity.deletedAt)
    }
  }

  /** Write in one transaction: if any insert throws, none of the rows persist. */
  public override suspend fun insertAll(items: List<TrashItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTrashItemEntity.insert(_connection, items)
  }

  public override fun observeAll(): Flow<List<TrashItemEntity>> {
    val _sql: String = "SELECT * FROM trash_item ORDER BY deletedAt DESC"
    // Re-runs the query whenever trash_item is invalidated, emitting a fresh list.
    return createFlow(__db, false, arrayOf("trash_item")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUriString: Int = getColumnIndexOrThrow(_stmt, "uriString")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<TrashItemEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(
            TrashItemEntity(
              id = _stmt.getLong(_columnIndexOfId),
              uriString = _stmt.getText(_columnIndexOfUriString),
              displayName = _stmt.getText(_columnIndexOfDisplayName),
              sizeBytes = _stmt.getLong(_columnIndexOfSizeBytes),
              deletedAt = _stmt.getLong(_columnIndexOfDeletedAt),
            ),
          )
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByUri(uriString: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM trash_item WHERE uriString = ?")
    try {
      _stmt.bindText(1, uriString)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
