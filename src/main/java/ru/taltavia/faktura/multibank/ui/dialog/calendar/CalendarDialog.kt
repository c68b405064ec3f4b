/*
 * Shows a day picker for a form date control and reports the chosen day in milliseconds through a
 * callback, then closes. onCreateView gets a CalendarViewModel scoped to the activity.
 * onViewCreated opens the picker on the control's date, or on the last date saved for
 * dateControlTag, applies any stored period limits, then restyles system header views.
 * onDateChanged skips changes made while the limits are applied and changes that only move the
 * year. Any other change saves the day, calls the listener, sends analytics and dismisses.
 * setListner must be called before the user picks a day, because the callback is lateinit.
 */
package ru.taltavia.faktura.multibank.ui.dialog.calendar

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_calendar.view.*
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.forms.DateControl
import ru.taltavia.faktura.multibank.ui.dialog.BaseAnalyticDialog
import ru.taltavia.faktura.multibank.util.TimeUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics

open class CalendarDialog : BaseAnalyticDialog(), DatePicker.OnDateChangedListener {

    /**
     * Календарь вызывается для контрола date из формы
     */
    var dateControl: DateControl? = null

    /**
     * Тэг вызывающего фрагмента
     */
    var dateControlTag: String? = null

    /**
     * Колбек, получающий выбранную дату в миллисекундах
     */
    private lateinit var listner: (time: Long) -> Unit

    /**
     * Отслеживание системых перус
     */
    protected var isNowSetDats = false

    /**
     * Year last reported to onDateChanged. It is seeded from the control's date, or from today,
     * even when the picker opens on a saved date.
     */
    private var lastYear = 0

    /**
     * Поиск стандартных элементов DataPicker
     */
    private val CALENDAR_HEADER_TEXT_ID = "date_picker_header"
    /**
     * Names of platform view ids inside the stock DatePicker. They are resolved at runtime by
     * name, and the code treats a null lookup result as the view being absent.
     */
    private val CALENDAR_MONTH_LAYOUT_ID = "date_picker_month_and_day_layout"
    private val YEAR_NAME_ID = "date_picker_header_year"

    private val ID = "id"
    private val ANDROID = "android"

    /**
     * When false, the picker ignores any saved date for the tag and stores no new one. Set it
     * before the view is created.
     */
    private var isSaveAndLoadLastDate = true

    /**
     * ВиевМодель создаётся для сохранения выбранной даты при открытии его из нескольких Формовых фрагментов
     */
    protected lateinit var mViewModel: CalendarViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Scoped to the activity, so dates and periods saved by one dialog are seen by later
        // dialogs opened from other fragments of the same activity. The !! throws if the dialog is
        // not attached.
        mViewModel = ViewModelProviders.of(lifecycleActivity!!).get(CalendarViewModel::class.java)
        return inflater.inflate(R.layout.dialog_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a control, the picker starts on the current date.
        val date = if (dateControl != null) dateControl!!.date else Calendar.getInstance()
        lastYear = date.get(Calendar.YEAR)

        val lastDateData = mViewModel.getLastDate(dateControlTag)

        /*
        Установка даты на календаре
         */
        // Если последняя дата не сохранена, берём её из параметров, иначе берём последниюю дату этого контрола
        if (lastDateData == null || !isSaveAndLoadLastDate) {
            // Passing this registers onDateChanged as the picker's listener.
            requireView().date_picker.init(date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH),
                    date.get(Calendar.DAY_OF_MONTH),
                    this)
        } else {
            requireView().date_picker.init(lastDateData.year,
                    lastDateData.mounth,
                    lastDateData.day,
                    this)
        }

        /*
        Установка ограничений на период.
         */
        val periodCalendarData = mViewModel.getPeriodDate(dateControlTag)
        // Limits apply only to a period with both bounds non-zero and max not below min.
        if (periodCalendarData != null && periodCalendarData.isCorrectPeriod()) {
            // The flag makes any onDateChanged call made while the bounds are set return early, so
            // adjusting the range cannot save a date or close the dialog.
            isNowSetDats = true
            requireView().date_picker.minDate = periodCalendarData.minDate
            requireView().date_picker.maxDate = periodCalendarData.maxDate
            isNowSetDats = false
        }

        // Runs after init, so the system header views already exist when they are looked up.
        changeYearSize()
        changeForOldAndroid()
    }

    private fun changeForOldAndroid() {
        // On API 22 and below, the header text and the month-and-day layout are hidden.
        if (Build.VERSION.SDK_INT <= 22) {

            val calendar_header = requireView().date_picker.findViewById<View>(Resources.getSystem().getIdentifier(CALENDAR_HEADER_TEXT_ID, "id", "android"))
            val calendar_name_layout = requireView().date_picker.findViewById<View>(Resources.getSystem().getIdentifier(CALENDAR_MONTH_LAYOUT_ID, "id", "android"))

            calendar_header?.visibility = View.GONE
            calendar_name_layout?.visibility = View.GONE
        }
    }

    private fun changeYearSize() {
        val yearTextView = requireView().date_picker.findViewById<TextView>(Resources.getSystem().getIdentifier(YEAR_NAME_ID, ID, ANDROID))
        if (yearTextView != null) {
            yearTextView.textSize = resources.getDimension(R.dimen.text_date_piker)
            // The cast requires the year view's parent to be a LinearLayout, otherwise it throws
            // ClassCastException.
            val ll = yearTextView.layoutParams as LinearLayout.LayoutParams
            ll.bottomMargin = resources.getDimension(R.dimen.margin_date_piker).toInt()
            ll.topMargin = resources.getDimension(R.dimen.margin_date_piker).toInt()
            yearTextView.layoutParams = ll
            yearTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edite_calendar, 0)
            yearTextView.compoundDrawablePadding = resources.getDimension(R.dimen.padding_small).toInt()
        }
    }

    override fun onDateChanged(view: DatePicker?, year: Int, month: Int, day: Int) {
        // Ignores callbacks raised while min/max dates are being applied.
        if (isNowSetDats) return

        // При смене года только запоминаем его, не закрывая диалог
        if (lastYear != year) {
            // For example, if lastYear is Y and the user picks Y+1 in the year list, only lastYear
            // changes. The next tap on a day in Y+1 then closes the dialog.
            lastYear = year
            return
        }

        // Saved only when a tag exists and saving is enabled, so the next dialog for that tag
        // reopens on this day.
        if (dateControlTag != null && isSaveAndLoadLastDate) mViewModel.setLastDate(dateControlTag!!, year, month, day)

        val calendar = Calendar.getInstance()
        // The month is zero-based, as DatePicker gives it. The time of day stays as it is now, so
        // the millis carry the current hour and minute.
        calendar.set(year, month, day)
        // Throws UninitializedPropertyAccessException if setListner was never called.
        listner(calendar.timeInMillis)

        sendAnalyticsDialogEvent(Analytics.ACTION.CLICK.value)
        // The second event carries the picked day formatted by TimeUtils.formatServerDate.
        sendAnalyticsDialogEvent(TimeUtils.formatServerDate(calendar.time))
        dismiss()
    }

    fun setListner(listner: (time: Long) -> Unit) {
        this.listner = listner
    }

    /**
     * Call this before the view is created, so it affects the starting date as well as saving.
     */
    fun setIsSaveAndLoadLastDate(isSave: Boolean) {
        isSaveAndLoadLastDate = isSave
    }

    override val isCustomAnalyticsAction = true
}
