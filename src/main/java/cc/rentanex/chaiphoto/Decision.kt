/*
 * The two decision states an item can hold: KEEP or PENDING.
 */
package cc.rentanex.chaiphoto

enum class Decision { KEEP, PENDING }
