/*
 * Wraps ContentResolver queries on the external images or video collection: it pages through a
 * filtered scope, collects its keys, re-reads one item, and reads names, the oldest capture year
 * and permission state. The shared query sorts newest capture first, breaking ties by ID, and
 * turns each row into a MediaIdentity paired with its trashed flag. filter builds the selection
 * that page and scopeKeys share, so both see the same scope.
 */
package cc.rentanex.chaiphoto

import android.Manifest
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import java.time.Instant
import java.time.ZoneId

/** The app's only reader of Android's MediaStore: the images and video collections. */
class MediaStoreRepository(private val context: Context) {
    private val resolver = context.contentResolver

    /**
     * With the default volume the URI spans all external volumes; identity passes the row's own
     * volume to build a per-volume item URI.
     */
    private fun collection(kind: MediaKind, volume: String = MediaStore.VOLUME_EXTERNAL): Uri =
        if (kind == MediaKind.PHOTO) MediaStore.Images.Media.getContentUri(volume)
        else MediaStore.Video.Media.getContentUri(volume)

    /** Full access, or on API 34+ access to the media the person selected. */
    fun hasReadAccess(kind: MediaKind): Boolean {
        fun granted(permission: String) = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        // Before API 34 only the full permission counts; the short-circuit skips the
        // partial-access permission on older releases.
        return granted(if (kind == MediaKind.PHOTO) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_MEDIA_VIDEO) ||
            Build.VERSION.SDK_INT >= 34 && granted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
    }

    /** The item as MediaStore holds it now and whether it is trashed; null when it is gone. */
    fun requery(item: MediaIdentity, includeTrashed: Boolean = false): Pair<MediaIdentity, Boolean>? =
        query(item.kind, "${MediaStore.MediaColumns._ID}=?", arrayOf(item.id.toString()), includeTrashed = includeTrashed)
            .firstOrNull { it.first.volume == item.volume }

    /**
     * Opening a read descriptor shows the file can be opened now; a null descriptor or any
     * exception gives false.
     */
    fun canOpen(item: MediaIdentity): Boolean =
        runCatching { resolver.openFileDescriptor(item.contentUri(), "r")?.use { true } ?: false }.getOrDefault(false)

    /** One window of the scope, newest capture first, with a stable order so that offsets page through it. */
    fun page(
        kind: MediaKind,
        offset: Int,
        limit: Int,
        screeningRange: CaptureDateRange?,
        favoritesOnly: Boolean,
        screenshotFolderOnly: Boolean,
    ): List<MediaIdentity> {
        // page and scopeKeys build the same filter, so the keys from scopeKeys cover the rows page
        // can return for the same arguments.
        val (selection, args) = filter(screeningRange, screenshotFolderOnly)
        // The ID tie-break in query keeps items with equal capture times in a fixed order, so
        // consecutive offsets neither repeat nor skip rows while the store is unchanged.
        return query(kind, selection, args, favoritesOnly, limit = limit, offset = offset).map { it.first }
    }

    /** Keys of every item in the scope. */
    fun scopeKeys(
        kind: MediaKind,
        screeningRange: CaptureDateRange?,
        favoritesOnly: Boolean,
        screenshotFolderOnly: Boolean,
    ): Set<String> {
        val (selection, args) = filter(screeningRange, screenshotFolderOnly)
        // No limit is passed, so every matching row is read.
        return query(kind, selection, args, favoritesOnly).map { it.first.key }.toSet()
    }

    /** The year of the oldest known capture date among photos and videos, in the local zone. */
    fun oldestCaptureYear(): Int? = MediaKind.entries.mapNotNull { kind ->
        val args = Bundle().apply {
            // Rows with no capture date (0 or less) are skipped. Ascending order with limit 1
            // gives the oldest row per kind, and the smaller of the two values becomes the year;
            // null when neither kind has one.
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "${MediaStore.MediaColumns.DATE_TAKEN}>0")
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "${MediaStore.MediaColumns.DATE_TAKEN} ASC")
            putInt(ContentResolver.QUERY_ARG_LIMIT, 1)
        }
        resolver.query(collection(kind), arrayOf(MediaStore.MediaColumns.DATE_TAKEN), args, null)
            ?.use { if (it.moveToFirst()) it.getLong(0) else null }
    }.minOrNull()?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).year }

    fun displayName(item: MediaIdentity): String? = runCatching {
        // Trashed rows are included so that items already in the system trash still get a name;
        // any failure gives null.
        val args = Bundle().apply { putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE) }
        resolver.query(item.contentUri(), arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), args, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    }.getOrNull()

    private fun filter(range: CaptureDateRange?, screenshotFolderOnly: Boolean): Pair<String?, Array<String>> {
        val clauses = mutableListOf<String>()
        val args = mutableListOf<String>()
        // A range plus screenshotFolderOnly gives two clauses joined by AND and three args: start,
        // exclusive end and the LIKE pattern.
        if (range != null) {
            // Half-open: the start is in the range, endMillisExclusive is not.
            clauses += "${MediaStore.MediaColumns.DATE_TAKEN}>=? AND ${MediaStore.MediaColumns.DATE_TAKEN}<?"
            args += range.startMillis.toString(); args += range.endMillisExclusive.toString()
        }
        if (screenshotFolderOnly) {
            clauses += "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ?"
            // The pattern matches any relative path that contains Screenshots/, such as
            // Pictures/Screenshots/ or DCIM/Screenshots/.
            args += "%Screenshots/%"
        }
        // With no clauses the selection is null, which selects every row in the collection.
        return clauses.joinToString(" AND ").ifEmpty { null } to args.toTypedArray()
    }

    private fun query(
        kind: MediaKind,
        selection: String?,
        selectionArgs: Array<String>,
        favoritesOnly: Boolean = false,
        includeTrashed: Boolean = false,
        limit: Int? = null,
        offset: Int = 0,
    ): List<Pair<MediaIdentity, Boolean>> {
        val args = Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
            putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                "${MediaStore.MediaColumns.DATE_TAKEN} DESC, ${MediaStore.MediaColumns._ID} DESC",
            )
            // The offset is applied only together with a limit; scopeKeys and requery read without
            // either.
            if (limit != null) { putInt(ContentResolver.QUERY_ARG_LIMIT, limit); putInt(ContentResolver.QUERY_ARG_OFFSET, offset) }
            // MATCH_ONLY keeps only favorite rows; without favoritesOnly the default favorite
            // matching applies.
            if (favoritesOnly) putInt(MediaStore.QUERY_ARG_MATCH_FAVORITE, MediaStore.MATCH_ONLY)
            if (includeTrashed) putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE)
        }
        val projection = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.VOLUME_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.GENERATION_MODIFIED,
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.IS_TRASHED,
        )
        // Caches MediaStore.getVersion per volume name for one query, so it is looked up once per
        // volume rather than once per row.
        val versions = mutableMapOf<String, String>()
        // Column 6 is IS_TRASHED, and 1 marks a trashed row; a null cursor gives an empty list.
        return resolver.query(collection(kind), projection, args, null)?.use { cursor ->
            buildList { while (cursor.moveToNext()) add(cursor.identity(kind, versions) to (cursor.getInt(6) == 1)) }
        }.orEmpty()
    }

    private fun Cursor.identity(kind: MediaKind, versions: MutableMap<String, String>): MediaIdentity {
        // Indexes match the projection in query: 0 _ID, 1 VOLUME_NAME, 2 SIZE, 3 DATE_MODIFIED, 4
        // GENERATION_MODIFIED, 5 DATE_TAKEN.
        val volume = getString(1)
        return MediaIdentity(
            kind = kind,
            volume = volume,
            id = getLong(0),
            uri = ContentUris.withAppendedId(collection(kind, volume), getLong(0)).toString(),
            size = getLong(2),
            dateModified = getLong(3),
            generationModified = getLong(4),
            dateTaken = getLong(5),
            storeVersion = versions.getOrPut(volume) { MediaStore.getVersion(context, volume) },
        )
    }
}
