/*
 * Loads MediaInfo for an identity, returning null instead of propagating any exception.
 */
package cc.rentanex.chaiphoto

import android.content.Context

internal fun loadMediaInfoOrNull(context: Context, identity: MediaIdentity): MediaInfo? = runCatching { loadMediaInfo(context, identity) }.getOrNull()
