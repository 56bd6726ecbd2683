/*
 * Pairs an item count with a total size in bytes.
 */
package com.ralvilia.app.ui.detail

data class SelectionSummary(val count: Int, val totalBytes: Long)
