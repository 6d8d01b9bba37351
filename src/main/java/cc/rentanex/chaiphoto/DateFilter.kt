/*
 * Holds a date-filter mode with start and end dates, plus the favorites and screenshot-folder
 * flags. Every derived output (capture range, scope suffix, label, encoded map) is computed from
 * normalized(), so MONTH and RANGE bounds always follow its rules. encode and decode convert the
 * filter to and from a string map, and decode also reads an older epoch-second day key.
 */
package cc.rentanex.chaiphoto

import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

/**
 * 時間篩選：系統「喜愛」與截圖資料夾只是附加篩選，不是主篩選。
 * KEY_* 為持久化用的字串鍵。
 */
data class DateFilter(
    val mode: DateMode = DateMode.ALL,
    val start: LocalDate,
    val end: LocalDate,
    val favorites: Boolean = false,
    val screenshotFolder: Boolean = false,
) {
    val enabled: Boolean get() = mode != DateMode.ALL

    /** 時間條件之外，系統喜愛與截圖資料夾也會縮小工作集。 */
    val narrowed: Boolean get() = enabled || favorites || screenshotFolder

    /**
     * 構造不變式：MONTH 一律展開成該月 1 日到月底；RANGE 的 end 不早於 start。
     */
    fun normalized(): DateFilter = when (mode) {
        DateMode.MONTH -> {
            // A start on day 15 of a 29-day February becomes day 1 to day 29, and the stored end
            // is ignored.
            val ym = YearMonth.from(start)
            copy(start = ym.atDay(1), end = ym.atEndOfMonth())
        }
        // An end before start is reset to start, giving a one-day range; the dates are not
        // swapped.
        DateMode.RANGE -> if (end < start) copy(end = start) else this
        DateMode.ALL -> this
    }

    /** 未啟用時間篩選時回傳 null。 */
    fun captureRange(zone: ZoneId = ZoneId.systemDefault()): CaptureDateRange? {
        // The favorites and screenshot-folder flags never produce a range here; only the mode
        // does.
        if (!enabled) return null
        val n = normalized()
        return CaptureDateRange.forLocalDates(n.start, n.end, zone)
    }

    /** 篩選條件的 scope 後綴。 */
    fun scopeSuffix(zone: ZoneId = ZoneId.systemDefault()): String {
        val n = normalized()
        val d = when (n.mode) {
            DateMode.ALL -> "all"
            DateMode.MONTH -> "m:${YearMonth.from(n.start)}"
            // A one-day range is keyed by the epoch seconds of its start of day in the given zone,
            // so the suffix changes with the zone; longer ranges use ISO dates instead.
            DateMode.RANGE -> if (n.start == n.end) {
                "${n.start.atStartOfDay(zone).toEpochSecond()}"
            } else {
                "r:${n.start}:${n.end}"
            }
        }
        // Flags are appended in a fixed order, e.g. MONTH with both flags gives
        // "m:yyyy-MM:fav:shotdir".
        val f = if (n.favorites) ":fav" else ""
        val s = if (n.screenshotFolder) ":shotdir" else ""
        return d + f + s
    }

    /**
     * 標題文案（時間為主）。
     * 日期格式用斜線（YYYY/M/D）。
     */
    fun label(kind: MediaKind = MediaKind.PHOTO): String {
        val n = normalized()
        val base = when (n.mode) {
            DateMode.ALL -> "全部時間"
            DateMode.MONTH -> monthLabel(YearMonth.from(n.start))
            DateMode.RANGE -> "指定日期：${shortDate(n.start)} – ${shortDate(n.end)}"
        }
        val fav = if (n.favorites) " · 系統喜愛" else ""
        // 截圖資料夾標籤只在照片顯示。
        val shot = if (kind == MediaKind.PHOTO && n.screenshotFolder) " · 截圖資料夾（推定）" else ""
        return "$base$fav$shot"
    }

    fun nextMonth(): DateFilter? {
        if (mode != DateMode.MONTH) return null
        // The step uses start's month, so the current end is ignored, and YearMonth rolls December
        // into January of the next year.
        val next = YearMonth.from(start).plusMonths(1).atDay(1)
        return copy(start = next).normalized()
    }

    companion object {
        const val KEY_MODE = "date_filter_mode"
        const val KEY_START = "date_filter_start"
        const val KEY_END = "date_filter_end"
        const val KEY_FAV = "date_filter_fav"
        const val KEY_SHOT = "date_filter_screenshot_folder"
        const val LEGACY_KEY_DAY = "filter_day_start"

        /**
         * ALL ignores start and end in every derived output, but the one-year window ending today
         * still travels with the object and is written by encode.
         */
        fun default(today: LocalDate = LocalDate.now()): DateFilter =
            DateFilter(
                mode = DateMode.ALL,
                start = today.minusYears(1),
                end = today,
                favorites = false,
                screenshotFolder = false,
            )

        fun monthLabel(ym: YearMonth): String = "${ym.year}年${ym.monthValue}月"

        fun shortDate(d: LocalDate): String = "${d.year}/${d.monthValue}/${d.dayOfMonth}"

        /** 持久化用字串對；舊版單日 Key 由 [decode] 另外讀取並遷移。 */
        fun encode(f: DateFilter): Map<String, String> {
            // Normalizing first means a MONTH filter is stored with its first and last day.
            val n = f.normalized()
            return mapOf(
                KEY_MODE to n.mode.name,
                KEY_START to n.start.toString(),
                KEY_END to n.end.toString(),
                KEY_FAV to n.favorites.toString(),
                KEY_SHOT to n.screenshotFolder.toString(),
            )
        }

        /**
         * 還原（含舊資料遷移）：
         * 1. 有模式與起訖日 → 直接解。
         * 2. 沒有模式但舊 [LEGACY_KEY_DAY]（epoch 秒）存在 → MODE=RANGE、start=end=該日、FAV=false。
         * 3. 其餘 → default（全部時間、系統喜愛 OFF）。
         */
        fun decode(
            values: Map<String, Any?>,
            zone: ZoneId = ZoneId.systemDefault(),
            today: LocalDate = LocalDate.now(),
        ): DateFilter {
            val def = default(today)
            val modeStr = values[KEY_MODE] as? String
            // An unknown or malformed mode string counts as missing, which sends decoding to the
            // legacy branch.
            val mode = modeStr?.let { runCatching { DateMode.valueOf(it) }.getOrNull() }
            if (mode != null) {
                val start = (values[KEY_START] as? String)?.let {
                    runCatching { LocalDate.parse(it) }.getOrNull()
                }
                val end = (values[KEY_END] as? String)?.let {
                    runCatching { LocalDate.parse(it) }.getOrNull()
                }
                // If the mode parses but either date is missing or unparsable, the legacy key is
                // not checked and the default is returned.
                if (start != null && end != null) {
                    return DateFilter(
                        mode = mode,
                        start = start,
                        end = end,
                        favorites = values[KEY_FAV] == "true",
                        screenshotFolder = values[KEY_SHOT] == "true",
                    ).normalized()
                }
            } else {
                // The legacy value is used only when stored as a Long; an Int or String falls
                // through to the default.
                val legacySecs = values[LEGACY_KEY_DAY] as? Long
                if (legacySecs != null) {
                    // The epoch seconds are turned into a calendar day in the given zone, so the
                    // same value can decode to different days in different zones.
                    val day = Instant.ofEpochSecond(legacySecs).atZone(zone).toLocalDate()
                    return DateFilter(
                        mode = DateMode.RANGE,
                        start = day,
                        end = day,
                        favorites = false,
                        screenshotFolder = false,
                    )
                }
            }
            return def
        }
    }
}
