/*
 * Warms BitmapCache for each upcoming item, in order, at a max edge of 1,800.
 */
package cc.rentanex.chaiphoto

import android.content.Context

internal suspend fun preloadBrowseBitmaps(next: List<MediaIdentity>, context: Context) {
    for (identity in next) BitmapCache.load(context, identity, 1_800)
}
