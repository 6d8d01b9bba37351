package cc.rentanex.chaiphoto

/** 時間篩選的模式。 */
enum class DateMode { ALL, MONTH, RANGE }
