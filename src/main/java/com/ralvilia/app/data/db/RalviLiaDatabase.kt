/*
 * Declares the Room database at schema version 3 over four entity tables and exposes one DAO for
 * each; build() opens the file ralvilia.db.
 */
package com.ralvilia.app.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        AssetEntity::class,
        ScanRunEntity::class,
        DupGroupEntity::class,
        TrashItemEntity::class,
    ],
    version = 3,
    exportSchema = true,
)
abstract class RalviLiaDatabase : RoomDatabase() {
    abstract fun assetDao(): AssetDao
    abstract fun scanRunDao(): ScanRunDao
    abstract fun dupGroupDao(): DupGroupDao
    abstract fun trashItemDao(): TrashItemDao

    companion object {
        /**
         * Room drops and recreates every table on a version change, because no migrations are
         * added; multi-instance invalidation tells other instances about writes.
         */
        fun build(context: Context): RalviLiaDatabase =
            Room.databaseBuilder(context, RalviLiaDatabase::class.java, "ralvilia.db")
                .fallbackToDestructiveMigration()
                .enableMultiInstanceInvalidation()
                .build()
    }
}
