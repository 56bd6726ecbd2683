/*
 * Abstracts per-asset computation of the Computed hash and sharpness pair.
 */
package com.ralvilia.app.scan

import com.ralvilia.app.data.db.AssetEntity

interface PhotoComputer {
    suspend fun compute(asset: AssetEntity): Computed
}
