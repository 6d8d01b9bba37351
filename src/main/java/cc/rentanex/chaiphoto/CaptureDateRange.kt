/*
 * Builds a half-open millisecond range, start inclusive and end exclusive, that covers whole local
 * calendar days in a given time zone.
 */
package cc.rentanex.chaiphoto

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

data class CaptureDateRange(
    val startMillis: Long,
    val endMillisExclusive: Long,
) {
    companion object {
        fun forLocalDay(
            dayStartSeconds: Long,
            zone: ZoneId = ZoneId.systemDefault(),
        ): CaptureDateRange {
            // Any second within the day maps to the same local date and so to the same range.
            val day = Instant.ofEpochSecond(dayStartSeconds)
                .atZone(zone)
                .toLocalDate()
            return forLocalDates(day, day, zone)
        }

        fun forLocalDates(
            first: LocalDate,
            last: LocalDate,
            zone: ZoneId = ZoneId.systemDefault(),
        ): CaptureDateRange {
            // first equal to last is allowed and yields a single day.
            require(!last.isBefore(first)) { "Date range ends before it starts" }
            return CaptureDateRange(
                startMillis = first.atStartOfDay(zone).toInstant().toEpochMilli(),
                endMillisExclusive = last.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(),
            )
        }
    }
}
