/*
 * Runs one full scan pass. It records a new scan run, brings the asset index in line with the
 * enumerated photos, and computes each pending asset in parallel under a semaphore. It then
 * assigns burst keys and rebuilds the duplicate groups, and closes the run with status 1. The
 * compute phase must finish before classification, because grouping reads the pHash values it
 * writes. On cancellation the run is closed with status 2 and the exception is rethrown.
 */
package com.ralvilia.app.scan

import android.util.Log
import com.ralvilia.app.data.db.AssetDao
import com.ralvilia.app.data.db.AssetScanStatus
import com.ralvilia.app.data.db.DupGroupDao
import com.ralvilia.app.data.db.DupGroupEntity
import com.ralvilia.app.data.db.ScanRunDao
import com.ralvilia.app.data.db.ScanRunEntity
import com.ralvilia.app.data.repo.IndexSync
import com.ralvilia.app.engine.classify.BurstClassifier
import com.ralvilia.app.engine.phash.DuplicateGrouper
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Orchestrates a scan: diff 索引 -> 并发算 pHash/锐度 -> 落 assets -> 分类 -> 聚重复组 -> 记录扫描批次.
 * 可取消 (取消时批次以状态 2 结束). 进度节流发布.
 */
class ScanEngine(
    private val photoSource: PhotoSource,
    private val assetDao: AssetDao,
    private val scanRunDao: ScanRunDao,
    private val dupGroupDao: DupGroupDao,
    private val computer: PhotoComputer,
    private val duplicateThreshold: Int = 10,
    private val parallelism: Int = maxOf(2, Runtime.getRuntime().availableProcessors() - 1),
    private val progressIntervalMillis: Long = 500,
    private val now: () -> Long = System::currentTimeMillis,
) {
    companion object {
        private const val TAG = "ScanEngine"
    }
    suspend fun run() {
        val t0All = now()
        // No previous run gives 0, so the first version is 1. A latest version of 7 gives 8. This
        // version is stamped on every asset result written below.
        val prevVersion = scanRunDao.getLatest()?.version ?: 0
        val version = prevVersion + 1

        // This runs before the insert, so the row for this run does not yet exist when it
        // executes.
        scanRunDao.cancelStale(now(), 0, 2)
        // The returned id identifies this run for every progress update and for the final finish
        // call.
        val runId = scanRunDao.insert(ScanRunEntity(0L, now(), null, 0, 0, 0, version))

        try {
            // 阶段: 枚举 + 差分索引
            val t1 = now()
            val snapshot = photoSource.enumerate()
            // The stored snapshot is compared with the enumerated photos. Deletions are applied
            // first, then upserts.
            val diff = IndexSync.diff(assetDao.cheapSnapshot(), snapshot)
            if (diff.toDeleteIds.isNotEmpty()) assetDao.deleteByIds(diff.toDeleteIds)
            if (diff.toUpsert.isNotEmpty()) assetDao.upsertAll(diff.toUpsert)
            Log.d(TAG, "phase=diff photos=${snapshot.size} upsert=${diff.toUpsert.size} delete=${diff.toDeleteIds.size} ms=${now() - t1}")

            // 阶段: 计算 (并发, 信号量限制并行数)
            val t2 = now()
            // The queue size is fixed here and serves as the progress total throughout.
            val queue = assetDao.pendingForScan(AssetScanStatus.FAILED)
            scanRunDao.updateProgress(runId, 0, queue.size)

            // Every queued asset gets its own coroutine, but only this many run compute at once.
            // With 8 cores the default allows 7; with 2 cores it allows 2.
            val sem = Semaphore(parallelism)
            val done = AtomicInteger(0)
            val lastEmit = AtomicLong(now())
            coroutineScope {
                queue.map { entity ->
                    async(Dispatchers.Default) {
                        sem.withPermit {
                            try {
                                val c = computer.compute(entity)
                                assetDao.updateScanResult(
                                    entity.id, c.phash, c.sharpness, version, AssetScanStatus.DONE,
                                )
                            } catch (e: CancellationException) {
                                // Rethrown so that cancellation is not recorded as a FAILED asset.
                                throw e
                            } catch (e: Exception) {
                                // Any other error marks only this asset FAILED with null results,
                                // and the other assets continue.
                                assetDao.updateScanResult(entity.id, null, null, version, AssetScanStatus.FAILED)
                            }
                        }
                        // Counted after the permit is released, for both success and failure.
                        val d = done.incrementAndGet()
                        val t = now()
                        // Throttles updates: with lastEmit at 1000 and t at 1600, 600 ≥ 500, so an
                        // update is written.
                        if (t - lastEmit.get() >= progressIntervalMillis) {
                            lastEmit.set(t)
                            scanRunDao.updateProgress(runId, d, queue.size)
                        }
                    }
                }.awaitAll()
            }
            // Throttling can skip the last updates, so the complete count is written explicitly
            // here.
            scanRunDao.updateProgress(runId, queue.size, queue.size)
            Log.d(TAG, "phase=compute count=${queue.size} ms=${now() - t2}")

            // 阶段: 分类 (连拍 + 重复组)
            val t3 = now()
            val all = assetDao.getAll()
            // 连拍键
            val bursts = BurstClassifier.assignBurstKeys(all.map { it.takenAtMillis })
            // Keys line up by index with all. A null key means the asset gets no burst key.
            bursts.forEachIndexed { i, key -> if (key != null) assetDao.setBurstKey(all[i].id, key) }
            // 重复组: 仅在已有 pHash 的照片上
            val stable = all.filter { it.phash != null }
            // Groups are index lists into stable; the filter above makes the non-null assertion
            // hold.
            val groups = DuplicateGrouper(duplicateThreshold).group(stable.map { it.phash!! })
            // Cleared unconditionally, so an empty result leaves no stale groups from earlier
            // runs.
            dupGroupDao.clear()
            if (groups.isNotEmpty()) {
                val rows = mutableListOf<DupGroupEntity>()
                for (g in groups) {
                    val members = g.indices.map { stable[it] }
                    // Highest sharpness wins, and a null sharpness ranks lowest. Equal sharpness
                    // falls back to the larger sizeBytes, e.g. 200 beats 100.
                    val keeper = members.maxWith(compareBy({ it.sharpness ?: Double.NEGATIVE_INFINITY }, { it.sizeBytes })).id
                    // The smallest member id is used as the group id, and it is shared by every
                    // row of the group.
                    val groupId = members.minOf { it.id }
                    for (m in members) {
                        rows += DupGroupEntity(groupId, m.id, m.id == keeper)
                    }
                }
                dupGroupDao.insertAll(rows)
            }
            scanRunDao.finish(runId, 1, now())
            Log.d(TAG, "phase=classify(ms=${now() - t3}) groups=${groups.size} total_ms=${now() - t0All}")
        } catch (e: CancellationException) {
            // NonCancellable lets this database write run even though the coroutine is already
            // cancelled.
            withContext(NonCancellable) { scanRunDao.finish(runId, 2, now()) }
            throw e
        }
    }
}
