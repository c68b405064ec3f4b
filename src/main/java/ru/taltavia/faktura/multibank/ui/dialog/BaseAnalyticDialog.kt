/*
 * Reports an analytics event for each dialog that extends it, describing the dialog and how long
 * it stayed shown. onStart records the time the dialog became visible, and onDismiss sends a
 * default click event unless the subclass sets isCustomAnalyticsAction. The event takes the host
 * fragment name, the runtime class name and a title and text from overridable hooks. It is then
 * sent to Analytics in two shapes with the same keys: a nested Bundle and a nested HashMap.
 */
package ru.taltavia.faktura.multibank.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.Calendar
import java.util.HashMap
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.DialogAnalyticsEvent
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment
import ru.taltavia.faktura.multibank.util.TimeUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics

abstract class BaseAnalyticDialog : DialogFragment() {
    /** The activity this dialog is attached to, or null after detach. */
    val lifecycleActivity: FragmentActivity?
        get() = activity

    /**
     * Start of the dialog's lifetime. It is null until onStart runs and is overwritten on every
     * start, so the lifetime is measured from the most recent start.
     */
    private var timeStartDialog: Long? = null

    override fun onStart() {
        // Stamped on each start, so a dialog brought back after being stopped measures its
        // lifetime from that latest start.
        timeStartDialog = Calendar.getInstance().timeInMillis
        super.onStart()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // When isCustomAnalyticsAction is true nothing is sent here, and any event for this dialog
        // comes only from a subclass calling sendAnalyticsDialogEvent with its own action.
        if (!isCustomAnalyticsAction) {
            val action = Analytics.ACTION.CLICK.value
            sendAnalyticsDialogEvent(action)
        }
        super.onDismiss(dialog)
    }

    /**
     * Builds the event once and passes the same data in two shapes. The dialog's class name is
     * used as the event name.
     */
    protected fun sendAnalyticsDialogEvent(action: String) {
        val dialogAnalyticsEvent = getDialogAnalyticsEvent()
        Analytics.sendAnalyticsEvent(dialogAnalyticsEvent.dialogName,
                createAnalyticsBundle(action, dialogAnalyticsEvent),
                createAnalyticsMap(action, dialogAnalyticsEvent))
    }

    /**
     * Decides whether onDismiss sends the default click action.
     */
    abstract val isCustomAnalyticsAction: Boolean

    protected open fun getHostFragmentName(): String {
        val targetFragment = targetFragment
        // A PaymentFragment target reports its analyticsScreenName, any other target reports its
        // class simple name, and no target gives the R.string.empty text.
        return if (targetFragment != null && targetFragment is PaymentFragment) {
            targetFragment.analyticsScreenName
        } else {
            targetFragment?.javaClass?.simpleName ?: getString(R.string.empty)
        }
    }

    /**
     * Defaults to the R.string.empty text; subclasses override it to put their own title into the
     * event.
     */
    open fun getTitleAnalytics(): String {
        return getString(R.string.empty)
    }

    /**
     * Defaults to the R.string.empty text and becomes the event's message unless a subclass
     * overrides it.
     */
    open fun getTextAnalytics(): String {
        return getString(R.string.empty)
    }

    private fun getDialogAnalyticsEvent(): DialogAnalyticsEvent {
        val hostFragmentName = getHostFragmentName()
        // The runtime subclass name, so each concrete dialog is reported under its own name.
        val dialogName = javaClass.simpleName
        val title = getTitleAnalytics()
        val text = getTextAnalytics()
        return DialogAnalyticsEvent(hostFragmentName, dialogName, title, text, timeStartDialog)
    }

    /**
     * Result for action "click": {click: {message, title, host_fragment, time_life_sec},
     * host_fragment}. The host fragment appears both at the top level and inside the nested
     * bundle.
     */
    private fun createAnalyticsBundle(action: String, dialogAnalyticsEvent: DialogAnalyticsEvent): Bundle {
        val scenarioBundle = Bundle()
        scenarioBundle.putString("message", dialogAnalyticsEvent.message)
        scenarioBundle.putString("title", dialogAnalyticsEvent.title)
        scenarioBundle.putString("host_fragment", dialogAnalyticsEvent.fragmentName)
        val timeStart = dialogAnalyticsEvent.timeStart
        // The end time is read when the bundle is built, so the lifetime runs from the last
        // onStart to this call.
        val timeEnd = Calendar.getInstance().timeInMillis
        val timeLife = TimeUtils.differenceSec(timeStart, timeEnd)
        scenarioBundle.putString("time_life_sec", timeLife)

        val bundle = Bundle()
        bundle.putBundle(action, scenarioBundle)
        bundle.putString("host_fragment", dialogAnalyticsEvent.fragmentName)
        return bundle
    }

    /**
     * Mirrors createAnalyticsBundle key for key. It reads the clock on its own, so time_life_sec
     * can differ from the Bundle's value if a second boundary falls between the two calls.
     */
    private fun createAnalyticsMap(action: String, dialogAnalyticsEvent: DialogAnalyticsEvent): HashMap<String, Any?> {
        val scenarioBundle = HashMap<String, Any?>()
        scenarioBundle["message"] = dialogAnalyticsEvent.message
        scenarioBundle["title"] = dialogAnalyticsEvent.title
        scenarioBundle["host_fragment"] = dialogAnalyticsEvent.fragmentName
        val timeStart = dialogAnalyticsEvent.timeStart
        val timeEnd = Calendar.getInstance().timeInMillis
        val timeLife = TimeUtils.differenceSec(timeStart, timeEnd)
        scenarioBundle["time_life_sec"] = timeLife

        val bundle = HashMap<String, Any?>()
        bundle[action] = scenarioBundle
        bundle["host_fragment"] = dialogAnalyticsEvent.fragmentName
        return bundle
    }
}
