/*
 * Builds one MediaInfo from the item's MediaStore row, trashed rows included, and adds the EXIF
 * make and model for a photo or the capture frame rate for a video. The EXIF and frame-rate reads
 * are wrapped so that their failure leaves that field null. A missing row fails the check instead,
 * and a null cursor throws.
 */
package cc.rentanex.chaiphoto

import android.content.Context
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.provider.MediaStore

/** Reads the item's details from MediaStore, the camera from its EXIF and a video's capture frame rate. */
internal fun loadMediaInfo(context: Context, identity: MediaIdentity): MediaInfo {
    val resolver = context.contentResolver
    val columns = arrayOf(
        MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH,
        MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_TAKEN,
        MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.RELATIVE_PATH,
    )
    // MediaStore leaves trashed rows out by default, so without MATCH_INCLUDE a trashed item would
    // give no row.
    val args = Bundle().apply { putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE) }
    return resolver.query(identity.contentUri(), columns, args, null)!!.use { c ->
        check(c.moveToFirst()) { "Media not found" }
        val camera = if (identity.kind == MediaKind.PHOTO) runCatching {
            resolver.openInputStream(identity.contentUri())!!.use { stream ->
                val exif = ExifInterface(stream)
                // Make and model are joined with a space and null parts are dropped, so a make
                // with no model gives the make alone and two absent tags give null.
                listOfNotNull(exif.getAttribute(ExifInterface.TAG_MAKE), exif.getAttribute(ExifInterface.TAG_MODEL))
                    .joinToString(" ").ifBlank { null }
            }
        }.getOrNull() else null
        val frameRate = if (identity.kind == MediaKind.VIDEO) runCatching {
            // release sits in finally so the retriever is freed even when setDataSource or the
            // read throws.
            MediaMetadataRetriever().run {
                try {
                    setDataSource(context, identity.contentUri())
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)?.toFloatOrNull()
                } finally { release() }
            }
        }.getOrNull() else null
        // The cursor indexes follow the order of the columns array above.
        MediaInfo(
            name = c.getString(0), mime = c.getString(1), width = c.getInt(2), height = c.getInt(3),
            size = c.getLong(4), takenMillis = c.getLong(5), modifiedSeconds = c.getLong(6),
            durationMs = c.getLong(7), folder = c.getString(8), camera = camera, frameRate = frameRate,
        )
    }
}
