/*
 * Keeps decoded photos and video thumbnails in one process-wide LRU cache sized by bitmap bytes.
 * load checks the cache first; otherwise it decodes from the item's content URI, scaled so the
 * longer edge is at most maxEdge, and stores the result. peek only reads the cache.
 */
package cc.rentanex.chaiphoto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.util.LruCache
import android.util.Size
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object BitmapCache {
    // An eighth of the heap, but at least 8 MiB, measured in bitmap bytes.
    private val cache = object : LruCache<String, Bitmap>(
        (Runtime.getRuntime().maxMemory() / 8L).coerceIn(8L * 1024 * 1024, Int.MAX_VALUE.toLong()).toInt()
    ) { override fun sizeOf(key: String, value: Bitmap) = value.allocationByteCount }

    /**
     * generationModified makes an edited item miss its old entries, and maxEdge keeps each size as
     * a separate entry.
     */
    private fun key(item: MediaIdentity, maxEdge: Int) = "${item.key}:${item.generationModified}:$maxEdge"

    fun peek(item: MediaIdentity, maxEdge: Int): Bitmap? = cache.get(key(item, maxEdge))

    fun load(context: Context, item: MediaIdentity, maxEdge: Int): Bitmap? {
        peek(item, maxEdge)?.let { return it }
        // Any decode failure gives null and caches nothing.
        val result = runCatching {
            // Videos use the resolver's thumbnail loader with a square size hint.
            if (item.kind == MediaKind.VIDEO) context.contentResolver.loadThumbnail(item.contentUri(), Size(maxEdge, maxEdge), null)
            else ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.contentResolver, item.contentUri())) { decoder, info, _ ->
                val scale = min(1f, maxEdge.toFloat() / max(info.size.width, info.size.height).coerceAtLeast(1))
                decoder.setTargetSize((info.size.width * scale).roundToInt().coerceAtLeast(1), (info.size.height * scale).roundToInt().coerceAtLeast(1))
            }
        }.getOrNull() ?: return null
        cache.put(key(item, maxEdge), result)
        return result
    }
}
