package com.ralvilia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.ExifInterface
import java.io.File
import kotlin.random.Random

/** Real pictures for the MediaStore stand-in: JPEGs with EXIF date and place, PNGs, MP4 headers. */
object TestMedia {

    /** Random coloured blocks from [seed]; [dot] adds one small mark, for a near-identical copy. */
    fun pattern(seed: Int, width: Int = 512, height: Int = 384, dot: Boolean = false): Bitmap {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val random = Random(seed)
        val paint = Paint()
        canvas.drawColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)))
        repeat(40) {
            paint.color = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256))
            val x = random.nextInt(width).toFloat()
            val y = random.nextInt(height).toFloat()
            canvas.drawRect(x, y, x + random.nextInt(20, 160), y + random.nextInt(20, 160), paint)
        }
        if (dot) canvas.drawRect(10f, 10f, 14f, 14f, paint.apply { color = Color.WHITE })
        return bmp
    }

    /** A smooth left-to-right grey ramp: no edges, so it scores as blurred. */
    fun blurred(width: Int = 512, height: Int = 384): Bitmap {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (x in 0 until width) {
            val g = 60 + x * 120 / width
            for (y in 0 until height) bmp.setPixel(x, y, Color.rgb(g, g, g))
        }
        return bmp
    }

    /** Writes [bmp] as a JPEG (PNG for .png) with an EXIF original date and, if given, a place. */
    fun write(file: File, bmp: Bitmap, taken: String? = null, lat: Double? = null, lng: Double? = null): File {
        file.parentFile!!.mkdirs()
        val format = if (file.extension == "png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        file.outputStream().use { bmp.compress(format, 90, it) }
        if (format == Bitmap.CompressFormat.JPEG && (taken != null || lat != null)) {
            val exif = ExifInterface(file)
            taken?.let { exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, it) }
            if (lat != null && lng != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(lat))
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, if (lat >= 0) "N" else "S")
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(lng))
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, if (lng >= 0) "E" else "W")
            }
            exif.saveAttributes()
        }
        return file
    }

    /** EXIF degrees, minutes, seconds as rationals. */
    private fun dms(value: Double): String {
        val a = kotlin.math.abs(value)
        val d = a.toInt()
        val m = ((a - d) * 60).toInt()
        val ms = ((a - d) * 3600 - m * 60) * 1000
        return "$d/1,$m/1,${ms.toLong()}/1000"
    }

    /** An MP4 with its movie header only (time scale 1000) and [padding] bytes of media data. */
    fun video(file: File, durationMillis: Int, padding: Int): File {
        val mvhd = java.nio.ByteBuffer.allocate(108).putInt(108).put("mvhd".toByteArray())
            .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMillis).array()
        val moov = java.nio.ByteBuffer.allocate(8 + mvhd.size).putInt(8 + mvhd.size).put("moov".toByteArray()).put(mvhd).array()
        val mdat = java.nio.ByteBuffer.allocate(8 + padding).putInt(8 + padding).put("mdat".toByteArray()).array()
        file.parentFile!!.mkdirs()
        file.writeBytes(java.nio.ByteBuffer.allocate(16).putInt(16).put("ftypisom".toByteArray()).putInt(0).array() + moov + mdat)
        return file
    }

    /**
     * The cleanup library: a near-identical pair (the sharper one is kept), one blurred photo,
     * one screenshot, and a burst of two taken in the same second.
     */
    fun library(dir: File): File {
        write(File(dir, "DCIM/Camera/dup_a.jpg"), pattern(1), "2024:05:01 10:00:00")
        write(File(dir, "DCIM/Camera/dup_b.jpg"), pattern(1, dot = true), "2024:05:01 10:00:10")
        write(File(dir, "DCIM/Camera/blur.jpg"), blurred(), "2024:05:02 10:00:00")
        write(File(dir, "Pictures/Screenshots/Screenshot_2024.png"), pattern(3))
        write(File(dir, "DCIM/Camera/burst_1.jpg"), pattern(4), "2024:05:03 09:00:00")
        write(File(dir, "DCIM/Camera/burst_2.jpg"), pattern(5), "2024:05:03 09:00:00")
        return dir
    }
}
