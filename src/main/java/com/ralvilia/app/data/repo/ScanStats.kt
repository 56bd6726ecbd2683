package com.ralvilia.app.data.repo

/** 整理页概览卡数据（计数 + 释放空间估算）。**/
data class ScanStats(
    /** 重复可删张数。 */
    val duplicateRemovable: Int,
    /** 模糊照片张数。 */
    val blur: Int,
    /** 截图张数。 */
    val screenshot: Int,
    /** 连拍组数。 */
    val burstGroups: Int,
    /** 可释放空间（重复、模糊、截图可释放字节之和）。 */
    val potentialFreeBytes: Long,
    /** 已索引原图总字节。 */
    val indexedBytes: Long,
    // 按整理页分类拆分的可释放字节。
    val duplicateRemovableBytes: Long,
    val blurBytes: Long,
    val screenshotBytes: Long,
    // 连拍可释放张数/字节。
    val burstRemovable: Int,
    val burstRemovableBytes: Long,
)
