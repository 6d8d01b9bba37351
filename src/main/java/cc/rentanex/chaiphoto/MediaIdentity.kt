/*
 * Identifies one media store item by kind, volume and id, and keeps the metadata used to detect
 * whether it changed.
 */
package cc.rentanex.chaiphoto

import android.net.Uri

data class MediaIdentity(
    val kind: MediaKind,
    val volume: String,
    val id: Long,
    val uri: String,
    val size: Long,
    val dateModified: Long,
    val generationModified: Long,
    val dateTaken: Long,
    val storeVersion: String,
) {
    /**
     * Joins kind, volume and id, e.g. PHOTO:v1:42; the uri and metadata are not part of it.
     */
    val key: String
        get() = "${kind.name}:$volume:$id"

    fun contentUri(): Uri = Uri.parse(uri)

    /**
     * True only when key, uri, size, both modification stamps and storeVersion all agree;
     * dateTaken is not compared.
     */
    fun stableMetadataMatches(other: MediaIdentity): Boolean =
        key == other.key && uri == other.uri && size == other.size && dateModified == other.dateModified &&
            generationModified == other.generationModified &&
            storeVersion == other.storeVersion
}
