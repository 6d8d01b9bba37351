/*
 * Loads a media item's bitmap through BitmapCache, bounded by maxEdge.
 */
package cc.rentanex.chaiphoto

import android.content.Context
import android.graphics.Bitmap

suspend fun loadMediaBitmap(context: Context, item: MediaIdentity, maxEdge: Int): Bitmap? =
    BitmapCache.load(context, item, maxEdge)
