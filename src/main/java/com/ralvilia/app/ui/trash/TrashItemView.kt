/*
 * Pairs a trash record with its days left before expiry.
 */
package com.ralvilia.app.ui.trash

import com.ralvilia.app.data.db.TrashItemEntity

data class TrashItemView(
    val item: TrashItemEntity,
    val remainingDays: Int
) {
    /**
     * Zero or fewer days left counts as expired.
     */
    val expired: Boolean get() = remainingDays <= 0
}
