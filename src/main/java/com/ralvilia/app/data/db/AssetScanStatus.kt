/*
 * Integer codes for the asset status column; pendingForScan treats 0 as pending.
 */
package com.ralvilia.app.data.db

object AssetScanStatus {
    const val PENDING = 0
    const val DONE = 1
    const val FAILED = 2
}
