/*
 * Carries a notice text for the UI, tagged with a numeric id.
 */
package cc.rentanex.chaiphoto

data class UiNotice(val id: Long, val text: String)
