/*
 * Enqueues or cancels one ScanWorker run under a single unique WorkManager name.
 */
package com.ralvilia.app.scan

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

object ScanScheduler {

    const val UNIQUE_WORK_NAME = "ralvilia-scan"

    fun start(context: Context) {
        val request = OneTimeWorkRequest.Builder(ScanWorker::class.java).build()
        // REPLACE cancels any pending or running scan with this name before queuing the new one.
        WorkManager.getInstance(context).enqueueUniqueWork(
            UNIQUE_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_WORK_NAME)
    }
}
