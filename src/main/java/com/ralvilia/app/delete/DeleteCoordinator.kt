/*
 * Builds MediaStore requests that return an IntentSender for a system confirmation dialog.
 * Deletion needs API 30 or later, and restoring from the trash needs API 35 or later. Opening the
 * gallery app ignores any failure. Callers should check isSupported before calling
 * buildDeleteRequest, which throws IllegalArgumentException on older devices.
 */
package com.ralvilia.app.delete

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

/**
 * 删除协调器：通过 MediaStore 的系统确认请求删除图片，仅支持 Android 11+（API 30）。
 */
class DeleteCoordinator(context: Context) {
    private val resolver: ContentResolver = context.contentResolver
    private val appContext: Context = context

    /**
     * 构造删除请求的 IntentSender。
     */
    fun buildDeleteRequest(uris: List<Uri>): IntentSender {
        require(isSupported()) { "删除仅支持 Android 11+（API 30）" }
        val pending = MediaStore.createDeleteRequest(resolver, uris)
        return pending.intentSender
    }

    /**
     * 构造从系统回收站恢复的 IntentSender；API 35 以下或出错时返回 null。
     */
    fun buildRestoreRequest(uris: List<Uri>): IntentSender? {
        return runCatching {
            // Passing false to createTrashRequest asks to move the items out of the trash.
            // runCatching turns any exception into null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) MediaStore.createTrashRequest(resolver, uris, false)?.intentSender else null
        }.getOrNull()
    }

    /**
     * 打开系统相册应用，失败时忽略。
     */
    fun openSystemGallery() {
        runCatching {
            appContext.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_GALLERY))
        }
    }

    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
