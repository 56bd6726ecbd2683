/*
 * Suspending supplier of MediaStorePhoto entries, passed into ScanEngine by ScanWorker.
 */
package com.ralvilia.app.scan

import com.ralvilia.app.data.mediastore.MediaStorePhoto

interface PhotoSource {
    suspend fun enumerate(): List<MediaStorePhoto>
}
