/*
 * Holds, per control tag, the last picked date and the allowed period, in two lists that live as
 * long as the activity. Each setter replaces the entry for its tag, or appends one if there is
 * none. Each getter returns the matching entry, or null for a null or unknown tag.
 */
package ru.taltavia.faktura.multibank.ui.dialog.calendar

import androidx.lifecycle.ViewModel

class CalendarViewModel : ViewModel() {
    private val lastDateList = arrayListOf<LastDateData>()
    private val periodDateList = arrayListOf<PeriodCalendarData>()

    fun setPeriodDate(dateControlTag: String, minData: Long, maxData: Long) {
        // Returning right after the remove keeps the for-each from advancing over the modified
        // list, which would throw ConcurrentModificationException. The replacement is added at the
        // end of the list.
        for (data in periodDateList) {
            if (data.controlTag == dateControlTag) {
                periodDateList.remove(data)
                periodDateList.add(PeriodCalendarData(dateControlTag, minData, maxData))
                return
            }
        }
        periodDateList.add(PeriodCalendarData(dateControlTag, minData, maxData))
    }

    fun getPeriodDate(dateControlTag: String?): PeriodCalendarData? {
        // A null tag never matches, so a dialog without a tag gets no period.
        if (dateControlTag == null) return null
        for (data in periodDateList) {
            if (data.controlTag == dateControlTag) {
                return data
            }
        }
        return null
    }

    fun setLastDate(fragmentTag: String, year: Int, month: Int, day: Int) {
        for (data in lastDateList) {
            if (data.controlTag == fragmentTag) {
                lastDateList.remove(data)
                lastDateList.add(LastDateData(fragmentTag,
                        year,
                        month,
                        day))
                return
            }
        }
        lastDateList.add(LastDateData(fragmentTag,
                year,
                month,
                day))
    }

    fun getLastDate(fragmentTag: String?): LastDateData? {
        // A null tag has no saved date, so the dialog falls back to the control's date.
        if (fragmentTag == null) return null
        for (data in lastDateList) {
            if (data.controlTag == fragmentTag) {
                return data
            }
        }
        return null
    }
}
