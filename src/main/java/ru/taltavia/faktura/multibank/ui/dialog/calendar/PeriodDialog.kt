/*
 * Shows a full-screen period picker: one date picker fills in a start date and then an end date,
 * alternating between the two labels. setPeriod must run before the view is created, because it
 * sets the picker's default bounds and the controlTag. onViewCreated applies those bounds and
 * wires the OK, clear, start and end controls. onDateChanged routes each picked date through
 * setStartTime or setEndTime, which narrow the picker's min or max date. The OK button hands the
 * chosen range to the OnDateSetListener.
 */
package ru.taltavia.faktura.multibank.ui.dialog.calendar

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import java.util.Calendar
import java.util.Date

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.view.DatePickerScrollable
import ru.taltavia.faktura.multibank.util.PeriodUtils
import ru.taltavia.faktura.multibank.util.TimeUtils

class PeriodDialog : CalendarDialog() {

    private val DELAY: Long = 300

    /**
     * Null means that end of the range has not been picked yet.
     */
    private var startMs: Long? = null
    private var endMs: Long? = null
    /**
     * Must be set through setListener before OK is pressed, or the lateinit access throws.
     */
    private lateinit var listener: OnDateSetListener
    private var defStartMs: Long = MIN_NUL_PERIOD_VALUE
    private var defEndMs: Long = MAX_NUL_PERIOD_VALUE
    /**
     * Captured once when the dialog is constructed; tapping the end label caps the picker's max
     * date at this moment.
     */
    private var CURENT_DATE: Long = 0
    private var FUTURE_DATE: Long = 0
    // true while the next picked date sets the start of the period
    private var isStart = true
    private lateinit var controlTag: String
    /**
     * True while an updateDate call is pending, so onDateChanged ignores the picker moves it
     * causes.
     */
    private var isUpdate: Boolean = false
    private var isNeedSetValue: Boolean = false

    init {
        val calendar = Calendar.getInstance()
        CURENT_DATE = calendar.time.time
        FUTURE_DATE = CURENT_DATE * 2;
    }

    fun setListener(onDateSetListener: OnDateSetListener) {
        listener = onDateSetListener
    }

    /**
     * Defaults change only when both values are non-null; a WITHOUT_DATE start keeps the earlier
     * default, and a WITHOUT_DATE end falls back to FUTURE_DATE.
     */
    fun setPeriod(
        startMs: Long?,
        endMs: Long?,
        controlTag: String,
        isNeedSetValue: Boolean = false
    ) {
        if (startMs != null && endMs != null) {
            defStartMs = if (startMs != WITHOUT_DATE) startMs else defStartMs
            defEndMs = if (endMs != WITHOUT_DATE) endMs else FUTURE_DATE
        }

        this.controlTag = controlTag
        this.isNeedSetValue = isNeedSetValue
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = lifecycleActivity!!
        // The view model is scoped to the host activity, so period dates stored per controlTag
        // outlive this dialog.
        mViewModel = ViewModelProviders.of(activity).get(CalendarViewModel::class.java)
        return inflater.inflate(R.layout.dialog_period, container, false)
    }

    /**
     * Seeds the view model with the default range only when nothing is stored yet for this
     * controlTag; an existing entry is left as it is.
     */
    private fun getPeriodDate() {
        val date = mViewModel.getPeriodDate(controlTag)

        if (date == null)
            mViewModel.setPeriodDate(controlTag, defStartMs, defEndMs)
    }

    /**
     * Moves the picker to day 1 of the given year and month after DELAY ms, on the looper of the
     * calling thread. isUpdate stays true until the posted block runs, so onDateChanged drops the
     * moves this causes.
     */
    fun updateDate(calendar: Calendar?) {
        calendar?.let {
            isUpdate = true
            Handler().postDelayed({
                view?.findViewById<DatePickerScrollable>(R.id.date_picker)
                    ?.updateDate(
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        1
                    )
                isUpdate = false
            }, DELAY)
        }
    }


    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        getPeriodDate()

        requireView().findViewById<DatePickerScrollable>(R.id.date_picker)
            .minDate = defStartMs
        requireView().findViewById<DatePickerScrollable>(R.id.date_picker)
            .maxDate = defEndMs
        // The range is preselected only if asked for and neither default is still its sentinel
        // bound.
        if (isNeedSetValue && !(defStartMs == MIN_NUL_PERIOD_VALUE || defEndMs == MAX_NUL_PERIOD_VALUE)) {
            startMs = defStartMs
            endMs = defEndMs
            requireView().findViewById<TextView>(R.id.text_start).text =
                TimeUtils.formatDate(Date(startMs!!))
            requireView().findViewById<TextView>(R.id.text_end).text =
                TimeUtils.formatDate(Date(endMs!!))
        }

        requireView().findViewById<TextView>(R.id.button_ok_period).setOnClickListener {
            if (startMs != null && endMs != null) {
                val calendar = Calendar.getInstance()
                calendar.time = Date(startMs!!)
                val calendar2 = Calendar.getInstance()
                calendar2.time = Date(endMs!!)
                // The name comes from PeriodUtils for the two calendars, and the listener gets the
                // raw millisecond values.
                listener.onDateSet(
                    PeriodUtils.getNameForPeriod(context, false, calendar, calendar2),
                    startMs!!,
                    endMs!!
                )
                sendAnalyticsDialogEvent(PeriodUtils.getNameForPeriod(context, false, calendar, calendar2))
            } else {
                // With either end missing, the listener gets no name and WITHOUT_DATE for both
                // bounds.
                listener.onDateSet(null, WITHOUT_DATE, WITHOUT_DATE)
            }
            sendAnalyticsDialogEvent(requireView().findViewById<TextView>(R.id.button_ok_period).text.toString())
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.button_clear_period).setOnClickListener {
            startMs = null
            endMs = null
            requireView().findViewById<TextView>(R.id.text_start).setText(R.string.period_start)
            requireView().findViewById<TextView>(R.id.text_end).setText(R.string.period_end)
            isStart = true

            requireView().findViewById<TextView>(R.id.text_start)
                .setTextColor(this.resources.getColor(R.color.logo_btn_bg))
            requireView().findViewById<TextView>(R.id.text_end)
                .setTextColor(this.resources.getColor(R.color.logo_btn_bg_disable))

            // Clearing resets the bounds to the widest sentinel values, not to the defaults given
            // in setPeriod.
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).maxDate = MAX_NUL_PERIOD_VALUE
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).minDate = MIN_NUL_PERIOD_VALUE
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).invalidate()
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).invalidateOutline()
            sendAnalyticsDialogEvent(requireView().findViewById<TextView>(R.id.button_clear_period).text.toString())
        }

        // Selects the start label for the next pick and drops the start bound. setStartTime also
        // calls this by performClick and then sets the new value.
        requireView().findViewById<TextView>(R.id.text_start).setOnClickListener {
            requireView().findViewById<TextView>(R.id.text_start)
                .setTextColor(this.resources.getColor(R.color.logo_btn_bg))
            requireView().findViewById<TextView>(R.id.text_end)
                .setTextColor(this.resources.getColor(R.color.logo_btn_bg_disable))
            isStart = true

            startMs = null
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).minDate = MIN_NUL_PERIOD_VALUE
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).invalidate()
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).invalidateOutline()
            sendAnalyticsDialogEvent(requireView().findViewById<TextView>(R.id.text_start).text.toString())
        }

        // Selects the end label, drops the end value and caps the picker at CURENT_DATE.
        // setEndTime and onDateChanged reach this through performClick.
        requireView().findViewById<TextView>(R.id.text_end).setOnClickListener {
            requireView().findViewById<TextView>(R.id.text_start)
                .setTextColor(this.resources.getColor(R.color.logo_btn_bg_disable))
            requireView().findViewById<TextView>(R.id.text_end)
                .setTextColor(this.resources.getColor(R.color.logo_btn_bg))
            isStart = false

            endMs = null
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker)
                .maxDate = CURENT_DATE

            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).invalidate()
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).invalidateOutline()
            sendAnalyticsDialogEvent(requireView().findViewById<TextView>(R.id.text_end).text.toString())
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDateChanged(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // isNowSetDats is set for the length of this block, so any nested onDateChanged call made
        // while it runs returns at once.
        if (!isNowSetDats && !isUpdate) {
            isNowSetDats = true
            val calendar = Calendar.getInstance()
            // Sets year, month and day through Calendar.set; the time of day stays at the current
            // clock time.
            calendar[year, month] = dayOfMonth
            if (isStart) {
                // Example: with an end of March 20, picking April 1 as the start clears the end
                // and resets its label, so the start is never after the end.
                if (endMs != null && calendar.time.time > endMs!!) {
                    requireView().findViewById<TextView>(R.id.text_end).performClick()
                    requireView().findViewById<TextView>(R.id.text_end).setText(R.string.period_end)
                }
                setStartTime(calendar.time.time, TimeUtils.formatDate(calendar.time))
                isStart = false
            } else {
                setEndTime(calendar.time.time, TimeUtils.formatDate(calendar.time))
                // Reapplies the start after the end is set, so the label colors and the picker's
                // min date are restored. The start argument is read before the call, so the value
                // survives the click that nulls it.
                setStartTime(startMs, requireView().findViewById<TextView>(R.id.text_start).text.toString())
                // After an end is picked, the next pick starts a new range.
                isStart = true
            }
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).invalidate()
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker).invalidateOutline()
            isNowSetDats = false
        }
    }

    private fun setStartTime(time: Long?, text: String) {
        // The click first resets the start and the min date through the start label's listener.
        // The lines below then overwrite them.
        requireView().findViewById<TextView>(R.id.text_start).performClick()
        startMs = time
        requireView().findViewById<TextView>(R.id.text_start).text = text
        requireView().findViewById<TextView>(R.id.text_start)
            .setTextColor(this.resources.getColor(R.color.logo_btn_bg_disable))
        requireView().findViewById<TextView>(R.id.text_end)
            .setTextColor(this.resources.getColor(R.color.logo_btn_bg))
        // A null time leaves the min date at the sentinel set by the click.
        startMs?.let { startMs ->
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker)
                .minDate = startMs
        }
    }

    private fun setEndTime(time: Long, text: String) {
        // The click sets isStart to false, nulls endMs and caps the max date at CURENT_DATE. The
        // lines below replace the value and the cap with the picked date.
        requireView().findViewById<TextView>(R.id.text_end).performClick()
        endMs = time
        requireView().findViewById<TextView>(R.id.text_end).text = text
        endMs?.let {
            requireView().findViewById<DatePickerScrollable>(R.id.date_picker)
                .maxDate = it
        }
    }
    interface OnDateSetListener {
        fun onDateSet(name: String?, startMs: Long, endMs: Long)
    }

    companion object {
        /**
         * Sentinel bounds for when no period is set; onViewCreated compares the defaults against
         * them to decide whether to preselect.
         */
        const val MAX_NUL_PERIOD_VALUE = 2208962243745
        /**
         * Passed to the listener for both bounds when no complete range was chosen, and accepted
         * by setPeriod as "no date".
         */
        const val WITHOUT_DATE: Long = 0
        const val MIN_NUL_PERIOD_VALUE = -2208961660251
    }
}
