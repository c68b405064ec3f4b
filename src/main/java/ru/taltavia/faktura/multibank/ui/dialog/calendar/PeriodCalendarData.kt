/*
 * Allowed range for one control tag, in epoch milliseconds, as DatePicker min and max dates.
 */
package ru.taltavia.faktura.multibank.ui.dialog.calendar

data class PeriodCalendarData(val controlTag: String,
                              val minDate: Long,
                              val maxDate: Long) {
    /**
     * A period is valid only if both bounds are non-zero and max is not below min. For example,
     * min 100 and max 100 passes, while max 0 fails.
     */
    fun isCorrectPeriod(): Boolean {
        if (maxDate == 0L) return false
        if (minDate == 0L) return false
        return if (maxDate < minDate) false else true
    }
}
