/*
 * Decodes an item's content URI into a Bitmap whose longer edge is at most maxEdge, yielding null
 * when any step throws.
 */
package cc.rentanex.chaiphoto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import kotlin.math.roundToInt

internal fun decodeFullBitmap(context: Context, item: MediaIdentity, maxEdge: Int): Bitmap? =
    runCatching {
        val source = ImageDecoder.createSource(context.contentResolver, item.contentUri())
        ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
            val largestEdge = maxOf(info.size.width, info.size.height).coerceAtLeast(1)
            // Never upscales: 4000x3000 with maxEdge 2000 gives scale 0.5 and a target size of
            // 2000x1500.
            val scale = minOf(1f, maxEdge.toFloat() / largestEdge.toFloat())
            val width = (info.size.width * scale).roundToInt().coerceAtLeast(1)
            val height = (info.size.height * scale).roundToInt().coerceAtLeast(1)
            decoder.setTargetSize(width, height)
        }
    }.getOrNull()
