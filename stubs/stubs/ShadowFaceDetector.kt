/*
 * Stand-in for Android's native face detector library behind android.media.FaceDetector, whose
 * native calls do nothing under Robolectric. FaceDetector's own Java code runs as on a device;
 * only its detection is replaced: the face is the region of skin-tone pixels in the picture it is
 * given, the eye line 40% down that region, the eyes 0.42 of its width apart. A picture with too
 * few skin-tone pixels has no face. As the native library, it reads RGB_565 pictures only.
 */
package stubs

import android.graphics.Bitmap
import android.media.FaceDetector
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FaceDetector::class)
class ShadowFaceDetector {

    /** Mid point x, y, eye distance and confidence of the face found last. */
    private var face: FloatArray? = null

    @Implementation
    protected fun fft_detect(bitmap: Bitmap): Int {
        require(bitmap.config == Bitmap.Config.RGB_565) { "bitmap must be RGB_565" }
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        var count = 0
        var sumX = 0L
        var minX = w
        var maxX = -1
        var minY = h
        var maxY = -1
        for (y in 0 until h) {
            for (x in 0 until w) {
                val p = pixels[y * w + x]
                if (!isSkin((p shr 16) and 0xFF, (p shr 8) and 0xFF, p and 0xFF)) continue
                count++
                sumX += x
                minX = minOf(minX, x)
                maxX = maxOf(maxX, x)
                minY = minOf(minY, y)
                maxY = maxOf(maxY, y)
            }
        }
        face = if (count < w * h / 50) null else floatArrayOf(
            sumX.toFloat() / count,
            minY + (maxY - minY + 1) * 0.4f,
            (maxX - minX + 1) * 0.42f,
            minOf(1f, count.toFloat() / ((maxX - minX + 1) * (maxY - minY + 1))),
        )
        return if (face == null) 0 else 1
    }

    @Implementation
    protected fun fft_get_face(out: FaceDetector.Face, i: Int) {
        val f = checkNotNull(face)
        listOf("mMidPointX", "mMidPointY", "mEyesDist", "mConfidence").forEachIndexed { k, name ->
            FaceDetector.Face::class.java.getDeclaredField(name).apply { isAccessible = true }.setFloat(out, f[k])
        }
    }

    /** A common RGB skin-tone rule. */
    private fun isSkin(r: Int, g: Int, b: Int): Boolean =
        r > 95 && g > 40 && b > 20 && r > g && r > b && r - minOf(g, b) > 15 && r - g > 15
}
