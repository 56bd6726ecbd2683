/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric does not have.
 * It serves the images and videos of one folder from the real files, kept in an in-memory SQLite
 * table: queries run the app's own selection, sort and limit; columns come from each file (size,
 * pixel size, EXIF date and place, MP4 duration); thumbnails are decoded from the images; files
 * open for reading and writing; inserts and updates back saved pictures. createDeleteRequest and
 * createTrashRequest get a PendingIntent whose approval, given by the host ([approveLastRequest]),
 * moves the items into or out of the trash.
 */
package stubs

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Rows live in one SQLite table with a view per collection; serve must run before insert or
 * update, as both resolve paths against the folder it sets, and only the last delete or trash
 * request is kept, so a new one replaces one not yet approved.
 */
class MediaStoreStandIn : ContentProvider() {

    private lateinit var root: File
    private val db: SQLiteDatabase = SQLiteDatabase.create(null)
    private var lastRequest: Pair<List<Uri>, Int>? = null
    private var requestCode = 0

    override fun onCreate(): Boolean {
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, " +
                "_display_name TEXT, mime_type TEXT, datetaken INTEGER, date_added INTEGER, " +
                "date_modified INTEGER, _size INTEGER, width INTEGER, height INTEGER, relative_path TEXT, " +
                "_data TEXT, latitude REAL, longitude REAL, duration INTEGER, " +
                "is_trashed INTEGER NOT NULL DEFAULT 0, is_pending INTEGER NOT NULL DEFAULT 0)",
        )
        // These views filter on kind only, so trashed and pending rows come back from every query,
        // unlike the device's media provider, which leaves trashed and pending items out unless
        // the query asks for them.
        for (kind in KINDS.keys) db.execSQL("CREATE VIEW $kind AS SELECT * FROM files WHERE kind = '$kind'")
        return true
    }

    /** Indexes every image and video under [folder], in path order. */
    fun serve(folder: File) {
        root = folder
        folder.walk().filter { it.isFile }.sortedBy { it.path }.forEach { f ->
            val kind = KINDS.entries.firstOrNull { f.extension.lowercase() in it.value }?.key ?: return@forEach
            db.insert("files", null, describe(kind, f).apply { put("kind", kind) })
        }
    }

    /** The host's "allow" on the last delete or trash request: moves its items into or out of the trash. */
    fun approveLastRequest() {
        // An approved delete request only sets is_trashed to 1 and keeps both the row and the
        // file, while on a device an approved createDeleteRequest removes the items for good.
        val (uris, trashed) = checkNotNull(lastRequest) { "no delete or trash request" }
        lastRequest = null
        for (uri in uris) {
            db.execSQL("UPDATE files SET is_trashed = ? WHERE _id = ?", arrayOf<Any>(trashed, ContentUris.parseId(uri)))
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle()
        var selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)
        var selectionArgs = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS) ?: emptyArray()
        if (isItem(uri)) {
            selection = listOfNotNull(selection?.let { "($it)" }, "_id = ?").joinToString(" AND ")
            selectionArgs += ContentUris.parseId(uri).toString()
        }
        val limit = args.getInt(ContentResolver.QUERY_ARG_LIMIT, 0).takeIf { it > 0 }?.toString()
        return db.query(kindOf(uri), projection, selection, selectionArgs, null, null,
            args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null)

    override fun getType(uri: Uri): String? =
        if (isItem(uri)) row(uri, "mime_type") else null

    /**
     * Unlike the device provider, insert fills in no date_added, date_modified or _size; those
     * columns stay null until an update re-reads the file.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val v = ContentValues(values)
        val file = File(File(root, v.getAsString("relative_path") ?: ""), v.getAsString("_display_name"))
        file.parentFile!!.mkdirs()
        file.createNewFile()
        v.put("kind", kindOf(uri))
        v.put("_data", file.absolutePath)
        return ContentUris.withAppendedId(uri, db.insert("files", null, v))
    }

    /** Updates the item's columns, then re-reads what its file now holds. */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val id = arrayOf(ContentUris.parseId(uri).toString())
        val n = db.update("files", values, "_id = ?", id)
        db.update("files", describe(kindOf(uri), fileOf(uri)), "_id = ?", id)
        return n
    }

    /**
     * ContentResolver.delete always fails here, while the device provider deletes the rows the
     * caller may delete.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("the app deletes through createDeleteRequest")

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode))

    /** Thumbnails for ContentResolver.loadThumbnail: the image scaled to fit the asked size. */
    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?, signal: CancellationSignal?): AssetFileDescriptor? {
        val size = opts?.getParcelable(ContentResolver.EXTRA_SIZE, Point::class.java)
            ?: return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal)
        // Video thumbnails always fail here, whereas the device provider serves them.
        if (kindOf(uri) != "images") throw FileNotFoundException("no frame decoder for $uri")
        val src = BitmapFactory.decodeFile(fileOf(uri).path) ?: throw FileNotFoundException("undecodable $uri")
        val scale = minOf(1f, size.x.toFloat() / src.width, size.y.toFloat() / src.height)
        val thumb = Bitmap.createScaledBitmap(src, maxOf(1, (src.width * scale).toInt()), maxOf(1, (src.height * scale).toInt()), true)
        val out = File.createTempFile("thumb", ".png", context!!.cacheDir)
        out.outputStream().use { thumb.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return AssetFileDescriptor(ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY), 0, out.length())
    }

    /** MediaStore.createDeleteRequest (into the trash) and createTrashRequest (IS_TRASHED 1 or 0). */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val clip = extras!!.getParcelable("clip_data", ClipData::class.java)!!
        val uris = (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        val trashed = when (method) {
            "create_delete_request" -> 1
            "create_trash_request" -> extras.getParcelable("content_values", ContentValues::class.java)!!.getAsInteger("is_trashed")
            else -> throw UnsupportedOperationException(method)
        }
        lastRequest = uris to trashed
        val intent = Intent(method).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        return Bundle().apply {
            putParcelable("result", PendingIntent.getActivity(context, ++requestCode, intent, PendingIntent.FLAG_IMMUTABLE))
        }
    }

    private fun isItem(uri: Uri) = uri.pathSegments.size > 3

    /** "images" or "video", from content://media/external/<kind>/media[/id]. */
    private fun kindOf(uri: Uri): String = uri.pathSegments[1].also { require(it in KINDS) { "unknown collection $uri" } }

    private fun row(uri: Uri, column: String): String? =
        db.rawQuery("SELECT $column FROM files WHERE _id = ?", arrayOf(ContentUris.parseId(uri).toString())).use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    private fun fileOf(uri: Uri) = File(row(uri, "_data") ?: throw FileNotFoundException("no item $uri"))

    /** The columns read from the file itself. */
    private fun describe(kind: String, f: File) = ContentValues().apply {
        val modified = f.lastModified()
        put("_display_name", f.name)
        put("mime_type", MIME[f.extension.lowercase()])
        put("_data", f.absolutePath)
        put("_size", f.length())
        put("relative_path", f.parentFile!!.relativeTo(root).path.let { if (it.isEmpty()) it else "$it/" })
        put("date_added", modified / 1000)
        put("date_modified", modified / 1000)
        if (kind == "video") {
            put("duration", mp4DurationMillis(f))
            return@apply
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(f.path, bounds)
        put("width", bounds.outWidth)
        put("height", bounds.outHeight)
        val exif = runCatching { ExifInterface(f) }.getOrNull()
        val taken = exif?.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)?.let {
            runCatching { LocalDateTime.parse(it, EXIF_DATE).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }.getOrNull()
        }
        put("datetaken", taken ?: modified)
        val latLong = FloatArray(2)
        if (exif?.getLatLong(latLong) == true) {
            put("latitude", latLong[0].toDouble())
            put("longitude", latLong[1].toDouble())
        }
    }

    /** Duration from the MP4 movie header (moov/mvhd): its duration over its time scale. */
    private fun mp4DurationMillis(f: File): Long {
        val b = ByteBuffer.wrap(f.readBytes())
        fun find(from: Int, to: Int, type: String): Int? {
            var i = from
            while (i + 8 <= to) {
                if (String(b.array(), i + 4, 4, Charsets.US_ASCII) == type) return i
                i += b.getInt(i).takeIf { it >= 8 } ?: return null
            }
            return null
        }
        val moov = find(0, b.limit(), "moov") ?: return 0
        val mvhd = find(moov + 8, moov + b.getInt(moov), "mvhd") ?: return 0
        val v1 = b.get(mvhd + 8).toInt() == 1
        val scale = b.getInt(mvhd + if (v1) 28 else 20).toLong()
        val duration = if (v1) b.getLong(mvhd + 32) else b.getInt(mvhd + 24).toLong() and 0xFFFFFFFFL
        return if (scale > 0) duration * 1000 / scale else 0
    }

    private companion object {
        val KINDS = mapOf("images" to setOf("jpg", "jpeg", "png", "webp"), "video" to setOf("mp4", "m4v", "mov", "3gp"))
        val MIME = mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "webp" to "image/webp",
            "mp4" to "video/mp4", "m4v" to "video/mp4", "mov" to "video/quicktime", "3gp" to "video/3gpp")
        val EXIF_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss")
    }
}
