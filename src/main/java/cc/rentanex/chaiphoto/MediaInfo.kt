/*
 * Carries one item's displayable details; name, mime, folder, camera and frame rate may be null.
 */
package cc.rentanex.chaiphoto

data class MediaInfo(
    val name: String?,
    val mime: String?,
    val width: Int,
    val height: Int,
    val size: Long,
    val takenMillis: Long,
    val modifiedSeconds: Long,
    val durationMs: Long,
    val folder: String?,
    val camera: String?,
    val frameRate: Float?,
)
