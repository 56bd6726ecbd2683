/*
 * Implements the abstract database by giving Room an open delegate, an invalidation tracker and
 * lazily built DAOs. When Room opens the file, it calls createAllTables on a new database, or the
 * migration hooks when the version changes. It then calls onValidateSchema to compare the live
 * schema with the expected one. Finally onOpen starts change tracking. The four table names are
 * written out separately in createAllTables, dropAllTables, the validation blocks, the tracker and
 * clearAllTables, so renaming a table means changing every one of them.
 */
package com.ralvilia.app.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RalviLiaDatabase_Impl : RalviLiaDatabase() {
  /**
   * The DAO is built on the first call to assetDao() and reused after that, and the default lazy
   * is synchronized, so concurrent callers share one instance; the other three DAOs follow the
   * same pattern.
   */
  private val _assetDao: Lazy<AssetDao> = lazy {
    AssetDao_Impl(this)
  }

  private val _scanRunDao: Lazy<ScanRunDao> = lazy {
    ScanRunDao_Impl(this)
  }

  private val _dupGroupDao: Lazy<DupGroupDao> = lazy {
    DupGroupDao_Impl(this)
  }

  private val _trashItemDao: Lazy<TrashItemDao> = lazy {
    TrashItemDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "755d28c533c4cb4902e34db37045c007", "8bc04d26e07cda4fc1afec5b11873bf4") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // id has no AUTOINCREMENT, so callers supply it; relativePath, burstKey, phash and
        // sharpness are the only nullable columns, and onValidateSchema expects exactly this
        // nullability.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `asset` (`id` INTEGER NOT NULL, `displayName` TEXT NOT NULL, `takenAtMillis` INTEGER NOT NULL, `sizeBytes` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `relativePath` TEXT, `isScreenshot` INTEGER NOT NULL, `burstKey` INTEGER, `phash` INTEGER, `sharpness` REAL, `dateModified` INTEGER NOT NULL, `scanVersion` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Each of the five single-column indexes must also appear under the same name in
        // _indicesAsset, or validation fails on every open.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_asset_takenAtMillis` ON `asset` (`takenAtMillis`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_asset_isScreenshot` ON `asset` (`isScreenshot`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_asset_burstKey` ON `asset` (`burstKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_asset_phash` ON `asset` (`phash`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_asset_scanVersion` ON `asset` (`scanVersion`)")
        // With AUTOINCREMENT, SQLite never reuses an id, even after ScanRunDao.clear() deletes
        // every row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `scan_run` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startedAt` INTEGER NOT NULL, `finishedAt` INTEGER, `state` INTEGER NOT NULL, `total` INTEGER NOT NULL, `done` INTEGER NOT NULL, `version` INTEGER NOT NULL)")
        // The composite key lets an asset appear once per group but in several groups; because
        // that key's index leads with groupId, lookups by assetId alone need the separate index
        // below; there is no foreign key to asset, so deleting an asset removes nothing here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dup_group` (`groupId` INTEGER NOT NULL, `assetId` INTEGER NOT NULL, `keep` INTEGER NOT NULL, PRIMARY KEY(`groupId`, `assetId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_dup_group_assetId` ON `dup_group` (`assetId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trash_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uriString` TEXT NOT NULL, `displayName` TEXT NOT NULL, `sizeBytes` INTEGER NOT NULL, `deletedAt` INTEGER NOT NULL)")
        // INSERT OR REPLACE keeps a single row under the fixed id, so running this again
        // overwrites the stored hash instead of adding a row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '755d28c533c4cb4902e34db37045c007')")
      }

      // Drops only the four entity tables, and their indexes go with them; room_master_table
      // stays, and createAllTables later overwrites its hash row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `asset`")
        connection.execSQL("DROP TABLE IF EXISTS `scan_run`")
        connection.execSQL("DROP TABLE IF EXISTS `dup_group`")
        connection.execSQL("DROP TABLE IF EXISTS `trash_item`")
      }

      // No seed rows are written, so a new database starts with all four tables empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts the invalidation tracker on this connection, which Flow queries such as
      // ScanRunDao.observeLatest need in order to re-emit after writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes full-text-search sync triggers before any migration changes the tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table, reads the live one and compares them, in the
      // order asset, scan_run, dup_group, trash_item. It returns at the first mismatch with both
      // descriptions in the message, so later tables are not reported. An invalid result stops
      // Room from opening the database.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsAsset: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, notNull, primary-key position and default; a
        // position of 1 marks the first key column and 0 marks a column outside the key.
        _columnsAsset.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("takenAtMillis", TableInfo.Column("takenAtMillis", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("width", TableInfo.Column("width", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("height", TableInfo.Column("height", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // notNull is false here to match the nullable TEXT column in createAllTables; flipping
        // either one alone breaks validation.
        _columnsAsset.put("relativePath", TableInfo.Column("relativePath", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("isScreenshot", TableInfo.Column("isScreenshot", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("burstKey", TableInfo.Column("burstKey", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("phash", TableInfo.Column("phash", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("sharpness", TableInfo.Column("sharpness", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("dateModified", TableInfo.Column("dateModified", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("scanVersion", TableInfo.Column("scanVersion", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAsset.put("status", TableInfo.Column("status", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The asset table declares no foreign keys, so an empty set is what must match.
        val _foreignKeysAsset: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAsset: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique, columns and sort orders; all five asset indexes are
        // non-unique and ascending on one column.
        _indicesAsset.add(TableInfo.Index("index_asset_takenAtMillis", false,
            listOf("takenAtMillis"), listOf("ASC")))
        _indicesAsset.add(TableInfo.Index("index_asset_isScreenshot", false,
            listOf("isScreenshot"), listOf("ASC")))
        _indicesAsset.add(TableInfo.Index("index_asset_burstKey", false, listOf("burstKey"),
            listOf("ASC")))
        _indicesAsset.add(TableInfo.Index("index_asset_phash", false, listOf("phash"),
            listOf("ASC")))
        _indicesAsset.add(TableInfo.Index("index_asset_scanVersion", false, listOf("scanVersion"),
            listOf("ASC")))
        val _infoAsset: TableInfo = TableInfo("asset", _columnsAsset, _foreignKeysAsset,
            _indicesAsset)
        // Reads the columns, foreign keys and indexes that the open database actually has for the
        // table.
        val _existingAsset: TableInfo = read(connection, "asset")
        // equals compares all three collections, so an index that a migration forgot to create
        // fails validation just as a wrong column would.
        if (!_infoAsset.equals(_existingAsset)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |asset(com.ralvilia.app.data.db.AssetEntity).
              | Expected:
              |""".trimMargin() + _infoAsset + """
              |
              | Found:
              |""".trimMargin() + _existingAsset)
        }
        // scan_run has no indexes, so ScanRunDao's ORDER BY startedAt has to sort the whole table.
        val _columnsScanRun: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsScanRun.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanRun.put("startedAt", TableInfo.Column("startedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanRun.put("finishedAt", TableInfo.Column("finishedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanRun.put("state", TableInfo.Column("state", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanRun.put("total", TableInfo.Column("total", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanRun.put("done", TableInfo.Column("done", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScanRun.put("version", TableInfo.Column("version", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScanRun: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScanRun: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoScanRun: TableInfo = TableInfo("scan_run", _columnsScanRun, _foreignKeysScanRun,
            _indicesScanRun)
        val _existingScanRun: TableInfo = read(connection, "scan_run")
        if (!_infoScanRun.equals(_existingScanRun)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |scan_run(com.ralvilia.app.data.db.ScanRunEntity).
              | Expected:
              |""".trimMargin() + _infoScanRun + """
              |
              | Found:
              |""".trimMargin() + _existingScanRun)
        }
        val _columnsDupGroup: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Positions 1 and 2 record the key order (groupId, assetId) from PRIMARY KEY(`groupId`,
        // `assetId`); swapping them fails validation.
        _columnsDupGroup.put("groupId", TableInfo.Column("groupId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDupGroup.put("assetId", TableInfo.Column("assetId", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDupGroup.put("keep", TableInfo.Column("keep", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDupGroup: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDupGroup: MutableSet<TableInfo.Index> = mutableSetOf()
        // This is the only dup_group index; the primary key's own index is not listed here.
        _indicesDupGroup.add(TableInfo.Index("index_dup_group_assetId", false, listOf("assetId"),
            listOf("ASC")))
        val _infoDupGroup: TableInfo = TableInfo("dup_group", _columnsDupGroup, _foreignKeysDupGroup,
            _indicesDupGroup)
        val _existingDupGroup: TableInfo = read(connection, "dup_group")
        if (!_infoDupGroup.equals(_existingDupGroup)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |dup_group(com.ralvilia.app.data.db.DupGroupEntity).
              | Expected:
              |""".trimMargin() + _infoDupGroup + """
              |
              | Found:
              |""".trimMargin() + _existingDupGroup)
        }
        // trash_item has neither indexes nor foreign keys, so its sets stay empty.
        val _columnsTrashItem: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTrashItem.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashItem.put("uriString", TableInfo.Column("uriString", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashItem.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashItem.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashItem.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrashItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrashItem: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTrashItem: TableInfo = TableInfo("trash_item", _columnsTrashItem,
            _foreignKeysTrashItem, _indicesTrashItem)
        val _existingTrashItem: TableInfo = read(connection, "trash_item")
        if (!_infoTrashItem.equals(_existingTrashItem)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |trash_item(com.ralvilia.app.data.db.TrashItemEntity).
              | Expected:
              |""".trimMargin() + _infoTrashItem + """
              |
              | Found:
              |""".trimMargin() + _existingTrashItem)
        }
        // Reached only when all four tables match.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table and view maps are empty because the schema has no FTS tables or views;
   * observers hear only about writes to the four listed tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "asset", "scan_run", "dup_group",
        "trash_item")
  }

  /**
   * Deletes every row from the four tables; the false flag matches the absence of foreign keys in
   * this schema.
   */
  public override fun clearAllTables() {
    super.performClear(false, "asset", "scan_run", "dup_group", "trash_item")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that the builder was given them.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AssetDao::class, AssetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ScanRunDao::class, ScanRunDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DupGroupDao::class, DupGroupDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TrashItemDao::class, TrashItemDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs exist.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * The list is empty, so with no manual migrations either, the destructive fallback set in
       * build() handles every version change.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each getter returns the same lazily created DAO for the life of this database object.
   */
  public override fun assetDao(): AssetDao = _assetDao.value

  public override fun scanRunDao(): ScanRunDao = _scanRunDao.value

  public override fun dupGroupDao(): DupGroupDao = _dupGroupDao.value

  public override fun trashItemDao(): TrashItemDao = _trashItemDao.value
}
