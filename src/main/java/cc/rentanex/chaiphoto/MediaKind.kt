/*
 * Two media kinds; each constant's name starts a MediaIdentity key.
 */
package cc.rentanex.chaiphoto

enum class MediaKind { PHOTO, VIDEO }
