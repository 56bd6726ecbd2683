/*
 * A light row of id, modified time and size, as returned by cheapSnapshot.
 */
package com.ralvilia.app.data.db

data class AssetCheap(val id: Long, val dateModified: Long, val sizeBytes: Long)
