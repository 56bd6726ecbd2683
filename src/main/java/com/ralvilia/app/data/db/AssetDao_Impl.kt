/*
 * Implements AssetDao for the `asset` table of a Room database by turning each call into SQL run
 * on a connection from that database. Writes either go through one shared INSERT OR REPLACE
 * adapter or prepare an UPDATE or DELETE statement, and each runs in a write transaction via
 * performSuspending. Reads prepare a SELECT, bind any arguments, then step through the rows and
 * rebuild AssetEntity or AssetCheap values one column at a time. observeAll wraps the same row
 * mapping in a Flow that Room re-runs whenever the asset table changes. Each prepared statement is
 * closed in a finally block, so an exception while binding or reading does not leave it open.
 */
package com.ralvilia.app.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AssetDao_Impl(
  private val __db: RoomDatabase,
) : AssetDao {
  /**
   * Shared by upsert and upsertAll. Because the statement is INSERT OR REPLACE, an incoming row
   * that conflicts with an existing row on a unique constraint replaces it instead of failing.
   */
  private val __insertAdapterOfAssetEntity: EntityInsertAdapter<AssetEntity> = object :
      EntityInsertAdapter<AssetEntity>() {
    // The order of this column list fixes the placeholder positions 1 to 14 that bind must follow.
    // A column added here needs a matching bind call at the same position.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `asset` (`id`,`displayName`,`takenAtMillis`,`sizeBytes`,`width`,`height`,`relativePath`,`isScreenshot`,`burstKey`,`phash`,`sharpness`,`dateModified`,`scanVersion`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds one entity's fields by 1-based position. For example, position 9 is burstKey because
    // burstKey is the ninth name in the column list.
    protected override fun bind(statement: SQLiteStatement, entity: AssetEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.displayName)
      statement.bindLong(3, entity.takenAtMillis)
      statement.bindLong(4, entity.sizeBytes)
      // Int fields are widened to Long because SQLite binds integers as 64-bit values. getAll
      // narrows them back with toInt.
      statement.bindLong(5, entity.width.toLong())
      statement.bindLong(6, entity.height.toLong())
      // Nullable fields are checked before binding, so a Kotlin null is stored as SQL NULL and is
      // never coerced to a number or to text.
      val _tmpRelativePath: String? = entity.relativePath
      if (_tmpRelativePath == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpRelativePath)
      }
      // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers treat any nonzero
      // value as true.
      val _tmp: Int = if (entity.isScreenshot) 1 else 0
      statement.bindLong(8, _tmp.toLong())
      val _tmpBurstKey: Long? = entity.burstKey
      if (_tmpBurstKey == null) {
        statement.bindNull(9)
      } else {
        statement.bindLong(9, _tmpBurstKey)
      }
      val _tmpPhash: Long? = entity.phash
      if (_tmpPhash == null) {
        statement.bindNull(10)
      } else {
        statement.bindLong(10, _tmpPhash)
      }
      // Sharpness is the only floating-point column, and it is bound with bindDouble.
      val _tmpSharpness: Double? = entity.sharpness
      if (_tmpSharpness == null) {
        statement.bindNull(11)
      } else {
        statement.bindDouble(11, _tmpSharpness)
      }
      statement.bindLong(12, entity.dateModified)
      statement.bindLong(13, entity.scanVersion.toLong())
      statement.bindLong(14, entity.status.toLong())
    }
  }

  /**
   * Inserts the whole list inside one write transaction. The adapter binds and executes the
   * statement once per element, so an empty list writes nothing.
   */
  public override suspend fun upsertAll(assets: List<AssetEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfAssetEntity.insert(_connection, assets)
  }

  /**
   * Same path as upsertAll, but for a single entity in its own write transaction.
   */
  public override suspend fun upsert(asset: AssetEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAssetEntity.insert(_connection, asset)
  }

  /**
   * Runs a read-only query without a transaction and returns the rows in ascending id order. An
   * empty table gives an empty list.
   */
  public override suspend fun getAll(): List<AssetEntity> {
    val _sql: String = "SELECT * FROM asset ORDER BY id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name because SELECT * orders columns by the table
        // definition. The lookup throws if a column is missing, for example when the schema does
        // not match these names.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfTakenAtMillis: Int = getColumnIndexOrThrow(_stmt, "takenAtMillis")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfRelativePath: Int = getColumnIndexOrThrow(_stmt, "relativePath")
        val _columnIndexOfIsScreenshot: Int = getColumnIndexOrThrow(_stmt, "isScreenshot")
        val _columnIndexOfBurstKey: Int = getColumnIndexOrThrow(_stmt, "burstKey")
        val _columnIndexOfPhash: Int = getColumnIndexOrThrow(_stmt, "phash")
        val _columnIndexOfSharpness: Int = getColumnIndexOrThrow(_stmt, "sharpness")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfScanVersion: Int = getColumnIndexOrThrow(_stmt, "scanVersion")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<AssetEntity> = mutableListOf()
        // step moves to the next row and returns true until the result set is exhausted, so one
        // loop pass builds one entity.
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpTakenAtMillis: Long
          _tmpTakenAtMillis = _stmt.getLong(_columnIndexOfTakenAtMillis)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpWidth: Int
          // toInt keeps only the low 32 bits, so a stored value outside the Int range wraps. For
          // example, 4294967297 (2^32 + 1) is read as 1.
          _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          val _tmpHeight: Int
          _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpIsScreenshot: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsScreenshot).toInt()
          // Any nonzero stored value reads as true, so a stray 2 is treated the same as 1.
          _tmpIsScreenshot = _tmp != 0
          val _tmpBurstKey: Long?
          if (_stmt.isNull(_columnIndexOfBurstKey)) {
            _tmpBurstKey = null
          } else {
            _tmpBurstKey = _stmt.getLong(_columnIndexOfBurstKey)
          }
          val _tmpPhash: Long?
          if (_stmt.isNull(_columnIndexOfPhash)) {
            _tmpPhash = null
          } else {
            _tmpPhash = _stmt.getLong(_columnIndexOfPhash)
          }
          val _tmpSharpness: Double?
          if (_stmt.isNull(_columnIndexOfSharpness)) {
            _tmpSharpness = null
          } else {
            _tmpSharpness = _stmt.getDouble(_columnIndexOfSharpness)
          }
          val _tmpDateModified: Long
          _tmpDateModified = _stmt.getLong(_columnIndexOfDateModified)
          val _tmpScanVersion: Int
          _tmpScanVersion = _stmt.getLong(_columnIndexOfScanVersion).toInt()
          val _tmpStatus: Int
          _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
          // The arguments are positional, so their order must match the AssetEntity constructor's
          // parameter order exactly.
          _item = AssetEntity(_tmpId,_tmpDisplayName,_tmpTakenAtMillis,_tmpSizeBytes,_tmpWidth,_tmpHeight,_tmpRelativePath,_tmpIsScreenshot,_tmpBurstKey,_tmpPhash,_tmpSharpness,_tmpDateModified,_tmpScanVersion,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Not suspend. The returned Flow runs the query when collected and runs it again after each
   * write that invalidates the asset table, emitting a fresh full list each time. The false
   * argument means the query is not wrapped in a transaction.
   */
  public override fun observeAll(): Flow<List<AssetEntity>> {
    val _sql: String = "SELECT * FROM asset ORDER BY id"
    return createFlow(__db, false, arrayOf("asset")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfTakenAtMillis: Int = getColumnIndexOrThrow(_stmt, "takenAtMillis")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfRelativePath: Int = getColumnIndexOrThrow(_stmt, "relativePath")
        val _columnIndexOfIsScreenshot: Int = getColumnIndexOrThrow(_stmt, "isScreenshot")
        val _columnIndexOfBurstKey: Int = getColumnIndexOrThrow(_stmt, "burstKey")
        val _columnIndexOfPhash: Int = getColumnIndexOrThrow(_stmt, "phash")
        val _columnIndexOfSharpness: Int = getColumnIndexOrThrow(_stmt, "sharpness")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfScanVersion: Int = getColumnIndexOrThrow(_stmt, "scanVersion")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<AssetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpTakenAtMillis: Long
          _tmpTakenAtMillis = _stmt.getLong(_columnIndexOfTakenAtMillis)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpWidth: Int
          _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          val _tmpHeight: Int
          _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpIsScreenshot: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsScreenshot).toInt()
          _tmpIsScreenshot = _tmp != 0
          val _tmpBurstKey: Long?
          if (_stmt.isNull(_columnIndexOfBurstKey)) {
            _tmpBurstKey = null
          } else {
            _tmpBurstKey = _stmt.getLong(_columnIndexOfBurstKey)
          }
          val _tmpPhash: Long?
          if (_stmt.isNull(_columnIndexOfPhash)) {
            _tmpPhash = null
          } else {
            _tmpPhash = _stmt.getLong(_columnIndexOfPhash)
          }
          val _tmpSharpness: Double?
          if (_stmt.isNull(_columnIndexOfSharpness)) {
            _tmpSharpness = null
          } else {
            _tmpSharpness = _stmt.getDouble(_columnIndexOfSharpness)
          }
          val _tmpDateModified: Long
          _tmpDateModified = _stmt.getLong(_columnIndexOfDateModified)
          val _tmpScanVersion: Int
          _tmpScanVersion = _stmt.getLong(_columnIndexOfScanVersion).toInt()
          val _tmpStatus: Int
          _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
          _item = AssetEntity(_tmpId,_tmpDisplayName,_tmpTakenAtMillis,_tmpSizeBytes,_tmpWidth,_tmpHeight,_tmpRelativePath,_tmpIsScreenshot,_tmpBurstKey,_tmpPhash,_tmpSharpness,_tmpDateModified,_tmpScanVersion,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads only id, dateModified and sizeBytes. This gives a lighter per-row snapshot than full
   * entities. There is no ORDER BY, so the row order is whatever SQLite returns.
   */
  public override suspend fun cheapSnapshot(): List<AssetCheap> {
    val _sql: String = "SELECT id, dateModified, sizeBytes FROM asset"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are fixed rather than looked up, because they follow the explicit select list:
        // id is column 0, dateModified is 1 and sizeBytes is 2. Reordering the SELECT requires
        // changing these.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfDateModified: Int = 1
        val _columnIndexOfSizeBytes: Int = 2
        val _result: MutableList<AssetCheap> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssetCheap
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDateModified: Long
          _tmpDateModified = _stmt.getLong(_columnIndexOfDateModified)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          _item = AssetCheap(_tmpId,_tmpDateModified,_tmpSizeBytes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows that were never scanned (scanVersion 0) plus rows whose status equals
   * failedStatus. With failedStatus 3, a row with scanVersion 2 and status 3 is included, a row
   * with scanVersion 0 and status 1 is included, and a row with scanVersion 2 and status 1 is left
   * out.
   */
  public override suspend fun pendingForScan(failedStatus: Int): List<AssetEntity> {
    val _sql: String = "SELECT * FROM asset WHERE scanVersion = 0 OR status = ? ORDER BY id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The query has one placeholder, so failedStatus is bound at position 1.
        _stmt.bindLong(_argIndex, failedStatus.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfTakenAtMillis: Int = getColumnIndexOrThrow(_stmt, "takenAtMillis")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfRelativePath: Int = getColumnIndexOrThrow(_stmt, "relativePath")
        val _columnIndexOfIsScreenshot: Int = getColumnIndexOrThrow(_stmt, "isScreenshot")
        val _columnIndexOfBurstKey: Int = getColumnIndexOrThrow(_stmt, "burstKey")
        val _columnIndexOfPhash: Int = getColumnIndexOrThrow(_stmt, "phash")
        val _columnIndexOfSharpness: Int = getColumnIndexOrThrow(_stmt, "sharpness")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfScanVersion: Int = getColumnIndexOrThrow(_stmt, "scanVersion")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<AssetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpTakenAtMillis: Long
          _tmpTakenAtMillis = _stmt.getLong(_columnIndexOfTakenAtMillis)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpWidth: Int
          _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          val _tmpHeight: Int
          _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpIsScreenshot: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsScreenshot).toInt()
          _tmpIsScreenshot = _tmp != 0
          val _tmpBurstKey: Long?
          if (_stmt.isNull(_columnIndexOfBurstKey)) {
            _tmpBurstKey = null
          } else {
            _tmpBurstKey = _stmt.getLong(_columnIndexOfBurstKey)
          }
          val _tmpPhash: Long?
          if (_stmt.isNull(_columnIndexOfPhash)) {
            _tmpPhash = null
          } else {
            _tmpPhash = _stmt.getLong(_columnIndexOfPhash)
          }
          val _tmpSharpness: Double?
          if (_stmt.isNull(_columnIndexOfSharpness)) {
            _tmpSharpness = null
          } else {
            _tmpSharpness = _stmt.getDouble(_columnIndexOfSharpness)
          }
          val _tmpDateModified: Long
          _tmpDateModified = _stmt.getLong(_columnIndexOfDateModified)
          val _tmpScanVersion: Int
          _tmpScanVersion = _stmt.getLong(_columnIndexOfScanVersion).toInt()
          val _tmpStatus: Int
          _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
          _item = AssetEntity(_tmpId,_tmpDisplayName,_tmpTakenAtMillis,_tmpSizeBytes,_tmpWidth,_tmpHeight,_tmpRelativePath,_tmpIsScreenshot,_tmpBurstKey,_tmpPhash,_tmpSharpness,_tmpDateModified,_tmpScanVersion,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets burstKey on one row. The parameter is non-null, so this method cannot clear the column.
   * An id that matches no row updates nothing and raises no error.
   */
  public override suspend fun setBurstKey(id: Long, burstKey: Long): Unit {
    val _sql: String = "UPDATE asset SET burstKey = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, burstKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        // step executes the UPDATE. Its return value is not used, and the method returns Unit.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites all four scan columns of one row in a write transaction. A null phash or sharpness
   * is written as NULL, which erases any earlier value rather than keeping it.
   */
  public override suspend fun updateScanResult(
    id: Long,
    phash: Long?,
    sharpness: Double?,
    scanVersion: Int,
    status: Int,
  ): Unit {
    val _sql: String =
        "UPDATE asset SET phash = ?, sharpness = ?, scanVersion = ?, status = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions 1 to 4 follow the SET list, and the id for the WHERE clause is bound last, at
        // position 5.
        var _argIndex: Int = 1
        if (phash == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, phash)
        }
        _argIndex = 2
        if (sharpness == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindDouble(_argIndex, sharpness)
        }
        _argIndex = 3
        _stmt.bindLong(_argIndex, scanVersion.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, status.toLong())
        _argIndex = 5
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds the SQL before opening the transaction, with one placeholder per id. For example, three
   * ids give "DELETE FROM asset WHERE id IN (?,?,?)", and an empty list gives "IN ()".
   */
  public override suspend fun deleteByIds(ids: List<Long>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM asset WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound from position 1 in list order. A duplicate id only binds the same value
        // twice, and the row is still deleted once.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in a write transaction. Because the asset table changes, active observeAll
   * collectors re-run their query and receive an empty list.
   */
  public override suspend fun clear(): Unit {
    val _sql: String = "DELETE FROM asset"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to Long, Int, Double, String or
     * Boolean, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
