/*
 * Shows a full-screen countdown and then leaves the screen on its own. It starts at time = 5 and
 * shows the count as a TextView action view in the options menu. A java.util.Timer counts down on
 * a background thread and posts each text change and the final back navigation to the UI thread.
 * Both the timer and the TextView are plain fields shared by the fragment and its inner task, and
 * onDestroyView cancels the timer.
 */
package ru.taltavia.faktura.multibank.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.Timer
import java.util.TimerTask

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.FullScreen

class MoreSecurityFragment : BaseFragment(), FullScreen {

    internal var timer: Timer? = null

    private var timerTextView: TextView? = null

    /**
     * Seconds left in the countdown; ShowTimerTask decreases it, and initUi starts a timer only
     * while it is above zero.
     */
    internal var time = 5

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
                R.layout.fragment_more_security,
                container,
                false
        )
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
                view,
                savedInstanceState
        )
        initUi()
    }

    override fun onDestroyView() {
        // Cancelling here stops the task from changing text or navigating back after the view is
        // gone.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(
            menu: Menu,
            inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(
                menu,
                inflater
        )
        // The view is built here and not in the layout, so it can be null until the options menu
        // has been created.
        timerTextView = TextView(context)

        // Shows the current value, not always 5, when the menu is rebuilt during a countdown.
        setTimerText(time)

        timerTextView?.let {
            menu.add(
                    Menu.NONE,
                    Menu.NONE,
                    Menu.NONE,
                    R.string.more_secure_timer
            )
                    .setActionView(it)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        inflater.inflate(
                R.menu.menu_only_with_close_button,
                menu
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.close_btn) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun initUi() {
        if (time > 0) {
            timerTextView?.visibility = View.VISIBLE

            setTimerText(time)

            val timerTask: TimerTask = ShowTimerTask()

            timer = Timer()
            // Waits 1000 ms before the first run, then runs every 1000 ms. Starting from 5, the
            // shown count goes 4, 3, 2, 1, and on the fifth second the count reaches 0 and the
            // screen closes.
            timer?.schedule(
                    timerTask,
                    1000,
                    1000
            )
        }
    }

    /**
     * Formats the number into the more_secure_timer string. It needs an attached fragment for
     * getString, which is why the task checks isAdded first.
     */
    internal fun setTimerText(time: Int) {
        val timerText = getString(
                R.string.more_secure_timer,
                time
        )

        timerTextView?.text = timerText
    }


    override fun isFullScreen(): Boolean {
        return true
    }

    inner class ShowTimerTask : TimerTask() {

        override fun run() {
            // Runs on the Timer thread, so every UI change below goes through runOnUiThread.
            time--

            if (time > 0) {
                // If the fragment is detached by the time the post runs, the isAdded check skips
                // the update.
                lifecycleActivity?.runOnUiThread { if (isAdded) setTimerText(time) }
            } else {
                lifecycleActivity?.let { activity ->
                    activity.runOnUiThread {
                        timer?.cancel()
                        activity.onBackPressed()
                    }
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance() = MoreSecurityFragment()
    }
}
