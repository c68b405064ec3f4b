package ru.taltavia.faktura.multibank.ui.dialog.calendar

import android.content.Context
import com.whiteelephant.monthpicker.MonthPickerDialog
import java.util.Calendar
import java.util.GregorianCalendar
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.forms.DateControl
import ru.taltavia.faktura.multibank.util.TimeUtils

/**
 * Month-only date control. showDialog opens a month-and-year picker on the control's date, or on
 * the current month when the control is empty. A pick sets date to the first day of that month,
 * then updates the default value, fires the change event and shows the month and year as text.
 */
class MounthControl(context: Context) : DateControl(context) {

    override fun showDialog() {
        // an empty field opens the picker on this month and gets its date only when one is chosen
        val shown = date ?: GregorianCalendar()
        val builder = MonthPickerDialog.Builder(context, MonthPickerDialog.OnDateSetListener { selectedMonth, selectedYear ->
            val selectedDate = Calendar.getInstance()
            // Day 1 is set, but the time of day stays at the current moment.
            selectedDate[selectedYear, selectedMonth] = 1 //верним минимум из этого месяца

            // An empty control gets a calendar created here, so date stays null until a month is
            // picked.
            if (date == null) date = GregorianCalendar()
            date!!.timeInMillis = selectedDate.timeInMillis

            updateDefValue()
            onChangeEvent()
            setHackTextOnControl(TimeUtils.formatMonthAndYear(context, date?.time))
        }, shown[Calendar.YEAR], shown[Calendar.MONTH])
                .setTitle(resources.getString(R.string.period_hint))
        builder.build().show()
    }
}
