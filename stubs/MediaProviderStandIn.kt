/*
 * Stand-in for Android's system media provider (MediaStore, authority "media"), which Robolectric
 * does not have. Built with the tests and the start only, never into the app. It keeps media rows
 * in SQLite, answers the app's queries, get_version and create_trash_request, and opens the files;
 * each video it adds is made known to Robolectric's media player, so that it plays.
 */
package cc.rentanex.chaiphoto.stubs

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
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

class MediaProviderStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private val version = UUID.randomUUID().toString()

    /** The URIs of the last trash request, until the system prompt answers it. */
    var requestedTrash: List<Uri> = emptyList(); private set

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            """
            CREATE TABLE media (
                _id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT NOT NULL, volume_name TEXT NOT NULL,
                _display_name TEXT, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER,
                datetaken INTEGER, date_modified INTEGER, generation_modified INTEGER, duration INTEGER,
                relative_path TEXT, is_favorite INTEGER NOT NULL DEFAULT 0, is_trashed INTEGER NOT NULL DEFAULT 0,
                _data TEXT, thumbnail TEXT
            )
            """.trimIndent(),
        )
        db.execSQL("CREATE TABLE meta (generation INTEGER NOT NULL)")
        db.execSQL("INSERT INTO meta VALUES (0)")
        return true
    }

    private class Target(val type: String, val volume: String, val id: Long?)

    /** content://media/<volume>/<images|video>/media[/<id>]; "external" stands for every volume. */
    private fun target(uri: Uri): Target {
        val parts = uri.pathSegments
        /**
         * Only images and video media URIs are understood in this stub; any other path throws
         * IllegalArgumentException, whereas the real media provider also serves collections such
         * as audio and files.
         */
        require(parts.size >= 3 && parts[1] in setOf("images", "video") && parts[2] == "media") { "Unknown URI $uri" }
        return Target(parts[1], parts[0], parts.getOrNull(3)?.toLong())
    }

    private fun where(target: Target, extra: String?, extraArgs: Array<String>?, trashed: Int, favorite: Int): Pair<String, Array<String>> {
        val clauses = mutableListOf("media_type=?")
        val args = mutableListOf(target.type)
        if (target.volume != MediaStore.VOLUME_EXTERNAL) { clauses += "volume_name=?"; args += target.volume }
        if (target.id != null) { clauses += "_id=?"; args += target.id.toString() }
        fun match(column: String, mode: Int, default: Int) = when (if (mode == MediaStore.MATCH_DEFAULT) default else mode) {
            MediaStore.MATCH_ONLY -> clauses += "$column=1"
            MediaStore.MATCH_EXCLUDE -> clauses += "$column=0"
            else -> Unit
        }
        match("is_trashed", trashed, MediaStore.MATCH_EXCLUDE)
        match("is_favorite", favorite, MediaStore.MATCH_INCLUDE)
        if (!extra.isNullOrBlank()) { clauses += "($extra)"; args += extraArgs.orEmpty() }
        return clauses.joinToString(" AND ") to args.toTypedArray()
    }

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle()
        val (selection, selectionArgs) = where(
            target(uri),
            args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
            args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
            args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED), args.getInt(MediaStore.QUERY_ARG_MATCH_FAVORITE),
        )
        val order = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER)?.let { " ORDER BY $it" }.orEmpty()
        val paged = args.containsKey(ContentResolver.QUERY_ARG_LIMIT)
        val paging = if (paged) {
            arrayOf(args.getInt(ContentResolver.QUERY_ARG_LIMIT).toString(), args.getInt(ContentResolver.QUERY_ARG_OFFSET).toString())
        } else emptyArray()
        return db.rawQuery(
            "SELECT ${projection?.joinToString(",") ?: "*"} FROM media WHERE $selection$order${if (paged) " LIMIT ? OFFSET ?" else ""}",
            selectionArgs + paging,
        )
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        query(uri, projection, Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        }, null)

    override fun getType(uri: Uri): String? = column(uri, "mime_type")

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = when (method) {
        MediaStore.GET_VERSION_CALL -> Bundle().apply { putString(Intent.EXTRA_TEXT, version) }
        MediaStore.CREATE_TRASH_REQUEST_CALL -> {
            @Suppress("DEPRECATION")
            val clip = extras?.getParcelable<ClipData>(MediaStore.EXTRA_CLIP_DATA) ?: error("No URIs")
            // The request's boolean value is never read, so approval always trashes; on a device,
            // createTrashRequest with false asks to restore items from the trash instead.
            requestedTrash = (0 until clip.itemCount).map { clip.getItemAt(it).uri }
            // The returned intent opens nothing here, and rows change only when a test calls
            // approveRequestedTrash; on a device the system dialog applies the user's answer.
            val prompt = Intent("android.provider.action.REQUEST_TRASH").putParcelableArrayListExtra("uris", ArrayList(requestedTrash))
            Bundle().apply {
                putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(context, 0, prompt, PendingIntent.FLAG_IMMUTABLE))
            }
        }
        else -> throw UnsupportedOperationException(method)
    }

    /** The system prompt's approval: every requested row moves to the trash, and the store's generation moves on. */
    fun approveRequestedTrash() {
        requestedTrash.forEach { uri ->
            val (selection, args) = where(target(uri), null, null, MediaStore.MATCH_INCLUDE, MediaStore.MATCH_INCLUDE)
            db.execSQL("UPDATE meta SET generation=generation+1")
            db.update("media", ContentValues().apply {
                put("is_trashed", 1); put("generation_modified", generation())
            }, selection, args)
        }
        requestedTrash = emptyList()
    }

    fun forgetRequestedTrash() { requestedTrash = emptyList() }

    private fun generation(): Long = db.rawQuery("SELECT generation FROM meta", null).use { it.moveToFirst(); it.getLong(0) }

    private fun column(uri: Uri, name: String): String? {
        val (selection, args) = where(target(uri), null, null, MediaStore.MATCH_INCLUDE, MediaStore.MATCH_INCLUDE)
        return db.query("media", arrayOf(name), selection, args, null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = column(uri, "_data") ?: throw FileNotFoundException(uri.toString())
        // The mode is ignored and the file always opens read-only, while the real provider can
        // open media for writing when a write mode is asked and access allows.
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /** Videos hand out their poster image when an image is asked for, as thumbnails do. */
    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?, signal: CancellationSignal?): AssetFileDescriptor? {
        val poster = column(uri, "thumbnail")
        if (mimeTypeFilter.startsWith("image/") && poster != null) {
            return AssetFileDescriptor(ParcelFileDescriptor.open(File(poster), ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH)
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal)
    }

    /** Adds one item with a solid-colour picture (a photo, or a video's poster); returns its id. */
    fun add(
        video: Boolean, name: String, takenMillis: Long, color: Int,
        favorite: Boolean = false, relativePath: String = if (video) "Movies/" else "DCIM/Camera/",
    ): Long {
        val dir = File(context!!.cacheDir, "media-standin").apply { mkdirs() }
        val picture = File(dir, "$name.png")
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(color)
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A video's file is 2,048 filler bytes, not a playable clip; playback works only through
        // the ShadowMediaPlayer registration below.
        val file = if (video) File(dir, name).apply { writeBytes(ByteArray(2_048) { it.toByte() }) } else picture
        db.execSQL("UPDATE meta SET generation=generation+1")
        return db.insertOrThrow("media", null, ContentValues().apply {
            put("media_type", if (video) "video" else "images"); put("volume_name", MediaStore.VOLUME_EXTERNAL_PRIMARY)
            put("_display_name", name); put("mime_type", if (video) "video/mp4" else "image/png")
            put("_size", file.length()); put("width", 64); put("height", 48)
            put("datetaken", takenMillis); put("date_modified", takenMillis / 1_000)
            put("generation_modified", generation()); put("duration", if (video) 30_000 else null)
            put("relative_path", relativePath); put("is_favorite", if (favorite) 1 else 0)
            put("_data", file.path); put("thumbnail", if (video) picture.path else null)
        }).also { id ->
            // Robolectric's media player plays only the clips it is told of: each video under its content URI.
            if (video) ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(context, ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), id)),
                ShadowMediaPlayer.MediaInfo(30_000, 0),
            )
        }
    }

    /**
     * All three writes throw in this stub, while the real provider accepts inserts, updates and
     * deletes within its permission rules.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("insert")
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException("delete")
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("update")

    companion object {
        /** Registers a fresh provider under "media" in the running Robolectric environment. */
        fun install(): MediaProviderStandIn = Robolectric.setupContentProvider(MediaProviderStandIn::class.java, MediaStore.AUTHORITY)
    }
}
