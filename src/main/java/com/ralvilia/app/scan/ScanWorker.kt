/*
 * Runs one scan as a WorkManager coroutine job: builds a ScanEngine from the app database DAOs, a
 * MediaStore photo source and a thumbnail computer, runs it, and maps the outcome to a WorkManager
 * result.
 */
package com.ralvilia.app.scan

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ralvilia.app.RalviLiaApp
import com.ralvilia.app.data.mediastore.MediaStoreScanner
import java.util.concurrent.CancellationException

/**
 * I/O 壳：装配 Scanner + ThumbnailComputer + DAO + ScanEngine，调用引擎。
 * 引擎正常返回映射为 [Result.success]。
 */
class ScanWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Requires the Application to be RalviLiaApp; this cast sits outside the try below.
        val db = (applicationContext as RalviLiaApp).database
        val resolver = applicationContext.contentResolver
        val scanner = MediaStoreScanner(resolver)
        val engine = ScanEngine(
            photoSource = object : PhotoSource {
                // Adapts MediaStoreScanner.enumerateImages to the PhotoSource interface.
                override suspend fun enumerate() = scanner.enumerateImages()
            },
            assetDao = db.assetDao(),
            scanRunDao = db.scanRunDao(),
            dupGroupDao = db.dupGroupDao(),
            computer = ThumbnailComputer(resolver, scanner::contentUri),
        )
        return try {
            engine.run()
            Result.success()
        } catch (e: CancellationException) {
            // Rethrown before the general catch below, which would otherwise turn a cancellation
            // into a retry.
            throw e
        } catch (e: SecurityException) {
            Result.failure()  // 无媒体读取权限：不重试
        } catch (e: Exception) {
            // Retries follow WorkManager's backoff policy; the request built in ScanScheduler sets
            // none, so defaults apply.
            Result.retry()    // 其他异常：重试
        }
    }
}
