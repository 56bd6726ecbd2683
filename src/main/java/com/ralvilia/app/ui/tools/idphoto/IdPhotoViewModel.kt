/*
 * Loads the device's images from MediaStore into a newest-first list. For a chosen photo, it
 * decodes the image at full size and finds one face with the platform FaceDetector on a copy no
 * larger than 1024 px. It then turns the face position into a crop rectangle and a 600-px-wide
 * preview. The result sits in a StateFlow that generateAndSave reads later, so saving does nothing
 * until a selection has succeeded. Saving decodes the original again, cuts the same rectangle,
 * scales it to the spec size and writes a JPEG into Pictures/IDPhoto/.
 */
package com.ralvilia.app.ui.tools.idphoto

import android.app.Application
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.media.FaceDetector
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralvilia.app.data.mediastore.MediaStorePhoto
import com.ralvilia.app.data.mediastore.MediaStoreScanner
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 证件照工具：从媒体库中选一张照片 →
 * 用 android.media.FaceDetector 定位人脸 → 按规格裁切并写入新 URI。
 */
class IdPhotoViewModel(application: Application) : AndroidViewModel(application) {

    private val resolver: ContentResolver = application.contentResolver

    /**
     * Each refresh replaces the whole list, and a failed scan leaves it empty.
     */
    private val _photos = MutableStateFlow<List<MediaStorePhoto>>(emptyList())
    val photos: StateFlow<List<MediaStorePhoto>> = _photos.asStateFlow()

    /** 当前选中照片的检测结果（人脸与裁切框都在原图坐标系下）。 */
    data class IdPhotoResult(
        /** 原图在 MediaStore 中的 id。 */
        val sourceId: Long,
        val face: DetectedFace,
        val crop: CropRect,
        /** 原图像素尺寸。 */
        val sourceWidth: Int,
        val sourceHeight: Int,
        /** 裁切后已缩放用于预览的 bitmap。 */
        val preview: ImageBitmap,
    )

    /**
     * Kept so that selectPhoto can cancel the previous selection, which means only the latest one
     * runs.
     */
    private var selectJob: Job? = null

    /**
     * Null when no photo is chosen, when detection failed, or after clearResult; generateAndSave
     * reads it.
     */
    private val _result = MutableStateFlow<IdPhotoResult?>(null)
    val result: StateFlow<IdPhotoResult?> = _result.asStateFlow()

    init {
        refresh()
    }

    /**
     * Scans on the IO dispatcher, then publishes in viewModelScope's context; any exception from
     * the scan yields an empty list instead of propagating.
     */
    fun refresh() {
        viewModelScope.launch {
            val all = withContext(Dispatchers.IO) {
                runCatching {
                    MediaStoreScanner(resolver).enumerateImages().sortedByDescending { it.takenAtMillis }
                }.getOrDefault(emptyList())
            }
            _photos.value = all
        }
    }

    /** 选一张照片 → 跑 FaceDetector 定位 + 预览 bitmap 生成。在 IO 线程执行。 */
    fun selectPhoto(photo: MediaStorePhoto) {
        // A newer selection cancels the older one, so its later result never lands.
        selectJob?.cancel()
        selectJob = viewModelScope.launch {
            val outcome = withContext(Dispatchers.IO) {
                runCatching {
                    val uri: Uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        photo.id,
                    )
                    val opts = BitmapFactory.Options().apply {
                        // A sample size of 1 decodes at full resolution, so the crop rectangle
                        // computed from this bitmap matches the pixels that generateAndSave
                        // decodes again.
                        inSampleSize = 1
                        // FaceDetector 只接受 RGB_565。
                        inPreferredConfig = Bitmap.Config.RGB_565
                    }
                    // A missing stream, a decode error or a missing face all throw here;
                    // runCatching catches them, so the result becomes null.
                    resolver.openInputStream(uri)!!.use { stream ->
                        val src = BitmapFactory.decodeStream(stream, null, opts) ?: error("解码失败")
                        detect(src, photo.id)
                    }
                }
            }
            outcome.onSuccess { _result.value = it }
            outcome.onFailure { _result.value = null }
        }
    }

    private fun detect(source: Bitmap, sourceId: Long): IdPhotoResult {
        // FaceDetector 要求宽度为偶数。
        val scale = max(1f, max(source.width / 1024f, source.height / 1024f))
        // 检测用的图最长边不超过 1024。
        val detectionWidth = (source.width / scale).toInt().let { it - (it % 2) }
        val detectionHeight = (source.height / scale).toInt().let { it - (it % 2) }
        val detectionBitmap = if (detectionWidth != source.width || detectionHeight != source.height) {
            Bitmap.createScaledBitmap(source, detectionWidth, detectionHeight, true)
        } else source

        val detector = FaceDetector(detectionBitmap.width, detectionBitmap.height, 1)
        val faces = arrayOfNulls<FaceDetector.Face>(1)
        detector.findFaces(detectionBitmap, faces)
        // With room for one face, findFaces leaves the slot null when it finds nothing; the thrown
        // error makes selectPhoto publish null.
        if (faces[0] == null) {
            error("未检测到人脸，请换一张正脸清晰的照片")
        }
        val face = faces[0]!!
        val mid = PointF()
        face.getMidPoint(mid)
        val eyesDistance = face.eyesDistance()

        // 把 mid / eyesDistance 从 detectionBitmap 坐标系放大回 source 坐标系。
        val centerX = mid.x * scale
        val centerY = mid.y * scale
        val eyes = eyesDistance * scale

        val crop = IdPhotoCrop.computeRect(
            imageWidth = source.width,
            imageHeight = source.height,
            faceCenterX = centerX,
            faceCenterY = centerY,
            eyesDistance = eyes,
        )
        // 在 source bitmap 上提取 crop 区域。
        val cropped = Bitmap.createBitmap(source, crop.x, crop.y, crop.width, crop.height)
        // 预缩到 600 宽给预览用。
        val previewBitmap = Bitmap.createScaledBitmap(
            cropped,
            600,
            (crop.height * 600) / crop.width,
            true,
        )
        // createScaledBitmap can return its input when the size is unchanged, so the crop is freed
        // only when it is a separate bitmap.
        if (cropped !== previewBitmap) cropped.recycle()

        return IdPhotoResult(
            sourceId = sourceId,
            face = DetectedFace(centerX, centerY, eyes, face.confidence()),
            crop = crop,
            sourceWidth = source.width,
            sourceHeight = source.height,
            preview = previewBitmap.asImageBitmap(),
        )
    }

    /**
     * 生成证件照并保存到 Pictures/IDPhoto/。返回新图片的 URI；没有选中结果或处理失败时返回 null。
     *
     * 只是把原图裁切并 scale 到目标尺寸。
     */
    suspend fun generateAndSave(spec: IdPhotoSpec): Uri? {
        // Uses the result current at call time; with nothing selected, it returns at once without
        // touching storage.
        val r = result.value ?: return null
        return withContext(Dispatchers.IO) {
            runCatching {
                // 用 sourceId 指回的原图重新裁切一份。
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, r.sourceId)
                // Decoded with default options at full size, so its dimensions equal those the
                // crop was computed against.
                val src = resolver.openInputStream(uri)!!.use { stream ->
                    BitmapFactory.decodeStream(stream)
                } ?: error("解码失败")
                val crop = Bitmap.createBitmap(src, r.crop.x, r.crop.y, r.crop.width, r.crop.height)
                // Stretches to the exact spec size; the crop's aspect ratio is not adjusted to
                // match it.
                val scaled = Bitmap.createScaledBitmap(crop, spec.widthPx, spec.heightPx, true)

                // 写入 Pictures/IDPhoto/。
                val filename = "ID_${System.currentTimeMillis()}.jpg"
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, filename)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/IDPhoto/")
                    // The pending flag keeps the entry hidden from other apps until the JPEG is
                    // written and the flag is reset below.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                val outUri = checkNotNull(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))
                resolver.openOutputStream(outUri)!!.use { stream ->
                    scaled.compress(Bitmap.CompressFormat.JPEG, 95, stream)
                }
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(outUri, values, null, null)
                scaled.recycle()
                // Any exception inside the block makes the method return null instead of the new
                // URI.
                outUri
            }.getOrNull()
        }
    }

    /**
     * After this, generateAndSave returns null until another selection succeeds.
     */
    fun clearResult() { _result.value = null }
}
