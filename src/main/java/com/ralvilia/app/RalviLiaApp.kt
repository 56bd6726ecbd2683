/*
 * Application object that builds the database on first access and gives WorkManager a default
 * configuration, built anew on each read, through Configuration.Provider.
 */
package com.ralvilia.app

import android.app.Application
import androidx.work.Configuration
import com.ralvilia.app.data.db.RalviLiaDatabase

class RalviLiaApp : Application(), Configuration.Provider {

    /** 进程级单例数据库句柄（懒加载）。 */
    val database: RalviLiaDatabase by lazy { RalviLiaDatabase.build(this) }

    /** 提供 WorkManager 配置。 */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
