/*
 * Shows a full-screen rate-the-app screen with an animation and two buttons. The like button opens
 * the store page for the app's own package. The dislike button shows a dialog, and that dialog's
 * positive button composes a feedback email. Each button and each dialog choice logs an analytics
 * event. The store link and the email both mark the app as rated in shared preferences. Activities
 * are started with RESULT_AFTER_RATE, and any result that comes back closes the screen through
 * onBackPressed.
 */
package ru.taltavia.faktura.multibank.ui.fragment.rate_application_fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.airbnb.lottie.LottieAnimationView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.FullScreen
import ru.taltavia.faktura.multibank.ui.dialog.ISimpleDialogListener
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.StringUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.piechart.utils.Utils

class RateApplicationFragment : BaseFragment(), FullScreen, ISimpleDialogListener {

    companion object {
        const val MARKET_PREFIX = "market://details?id="
        /**
         * Request code passed to both startActivityForResult calls here, and to the chooser retry;
         * onActivityResult closes the screen for any code.
         */
        const val RESULT_AFTER_RATE = 368
        /**
         * Request code set as the dialog's target request; onPositiveButtonClicked acts only when
         * it matches.
         */
        const val GIVE_FEEDBACK = 17011

        /**
         * Feedback recipient, picked once when the companion is initialised from the FakturaApp
         * checks; the first matching check wins, and the default applies when neither matches.
         */
        val EMAIL = when {
            FakturaApp.isKubank() -> {
                "googleplay@bank-one.example"
            }
            FakturaApp.isAkcept() -> {
                "callcenter@bank-two.example"
            }
            else -> {
                "feedback@vendor.example"
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_rate_application, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        requireView().findViewById<LottieAnimationView>(R.id.rateApplicationFragmentImage).playAnimation()
        requireView().findViewById<LottieAnimationView>(R.id.rateApplicationFragmentImage).enableMergePathsForKitKatAndAbove(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_only_with_close_button, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.close_btn -> {
                // The close menu item behaves like back navigation.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    /**
     * Only GIVE_FEEDBACK is handled; any other request code makes this return false without doing
     * anything.
     */
    override fun onPositiveButtonClicked(requestCode: Int, data: Bundle?): Boolean {
        return when (requestCode) {
            GIVE_FEEDBACK -> {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                // The subject is formatted from the app title string, the literal "4.5.4", the
                // device name and the SDK level as a decimal string.
                val subjectTitle = resources.getString(R.string.rate_application_subject_give_feedback, resources.getString(R.string.ab_title), "4.5.4", Utils.getDeviceName(), Build.VERSION.SDK_INT.toString())
                // The subject is percent-encoded so spaces and symbols survive inside the mailto
                // query.
                val uriSubject = Uri.encode(subjectTitle)
                // ACTION_SENDTO with a mailto URI limits handlers to apps that accept mailto,
                // addressed to EMAIL.
                emailIntent.data = Uri.parse("mailto:$EMAIL?subject=$uriSubject")
                val emailBody = resources.getString(R.string.rate_application_sign_give_feedback, Utils.getDeviceName(), Build.VERSION.SDK_INT.toString())
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody)
                try {
                    startActivityForResult(emailIntent, RESULT_AFTER_RATE)
                } catch (ex: ActivityNotFoundException) {
                    startActivityForResult(
                            Intent.createChooser(emailIntent, getString(R.string.rate_application_send_email)),
                            RESULT_AFTER_RATE
                    )
                }
                // The app is marked as rated once the email activity has been started, not when a
                // mail is actually sent.
                rateApplication()
                // The logged value is the dislike label plus a suffix that tells the send choice
                // from the cancel choice.
                Analytics.logEventPushWithParameter("rateApplication", "item_id", StringUtils.getEnglishLocaleString(R.string.rate_application_dislike) + " and click send")
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onCancelButtonClicked(requestCode: Int): Boolean {
        // Always returns false, after logging the cancel event.
        return false.also {
            Analytics.logEventPushWithParameter("rateApplication", "item_id", StringUtils.getEnglishLocaleString(R.string.rate_application_dislike) + " and click cancel")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result, whatever its request or result code, closes this screen.
        onBackPressed()
    }

    private fun initUi() {
        requireView().findViewById<RelativeLayout>(R.id.rateApplicationFragmentLikeButton)
                .setOnClickListener {
                    // Without a context nothing is started or logged, but rateApplication below
                    // still runs.
                    context?.let {
                        // Store URI for this app's own package: MARKET_PREFIX followed by the
                        // package name.
                        val uri = Uri.parse(MARKET_PREFIX + it.packageName)
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                        // NO_HISTORY keeps the store activity out of the history stack after the
                        // user leaves it.
                        goToMarket.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY or
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        )
                        try {
                            startActivityForResult(goToMarket, RESULT_AFTER_RATE)
                        } catch (ex: ActivityNotFoundException) {
                            // No app handles the market link; the screen stays open.
                        }
                        Analytics.logEventPushWithParameter("rateApplication", "item_id", StringUtils.getEnglishLocaleString(R.string.rate_application_like))
                    }
                    rateApplication()
                }

        requireView().findViewById<RelativeLayout>(R.id.rateApplicationFragmentDislikeButton)
                .setOnClickListener {
                    // The dialog targets this fragment with GIVE_FEEDBACK, so its buttons reach
                    // onPositiveButtonClicked and onCancelButtonClicked.
                    SimpleDialogFragment.createBuilder(this)
                            .setTitle(R.string.rate_application_your_opinion)
                            .setPositiveButtonText(R.string.rate_application_dislike_give_feedback)
                            .setTargetFragment(this, GIVE_FEEDBACK)
                            .setMessage(R.string.rate_application_dislike_description)
                            .show()
                    Analytics.logEventPushWithParameter("rateApplication", "item_id", StringUtils.getEnglishLocaleString(R.string.rate_application_dislike))
                }
    }

    private fun rateApplication() {
        // The flag is stored under confirmed_payment_fragment_already_rated; apply writes it
        // asynchronously.
        FakturaApp.getPrefs().edit().putBoolean("confirmed_payment_fragment_already_rated", true).apply()
    }

}
