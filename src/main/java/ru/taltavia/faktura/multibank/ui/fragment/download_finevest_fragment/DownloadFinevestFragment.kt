/*
 * Shows an offer screen that greets the user, renders an agreement text with links and enables its
 * action button only while the checkbox is checked. The agreement's link spans are replaced at
 * runtime so that each click is also logged to analytics. Pressing the button asks the injected
 * view model to register, opens the store details page in a new task and then navigates back. The
 * fragment's onDestroy forwards to the view model so that the request subscriptions it holds are
 * disposed.
 */
package ru.taltavia.faktura.multibank.ui.fragment.download_finevest_fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_download_finevest.*

import org.koin.android.ext.android.inject

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.User
import ru.taltavia.faktura.multibank.ui.UrlClickableSpan
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics

class DownloadFinevestFragment : BaseFragment() {

    /**
     * Resolved lazily by Koin on first access, so the view model is created when initUi or
     * onDestroy first uses it.
     */
    private val downloadFinevestFragmentViewModel: IDownloadFinevestFragmentViewModel by inject()

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any registration request still in flight; the view model replaces its container
        // afterwards, so a later register still works.
        downloadFinevestFragmentViewModel.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download_finevest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        // The button's enabled state follows the checkbox only after the first toggle; before
        // that, the state set in the layout applies.
        downloadFinevestFragmentCheckBox.setOnCheckedChangeListener { _, isChecked ->
            downloadFinevestFragmentButton.isEnabled = isChecked
        }
        // For example, a user name of "Ivan" is shown as "Ivan!".
        val userName = User.USER_NAME + "!"
        downloadFinevestFragmentUserName.text = userName

        @Suppress("DEPRECATION")
        downloadFinevestFragmentAgreementText.text = UiUtils.getHtmlFromString(getString(R.string.promo_item_agreement_text))
        // Without LinkMovementMethod the spans in the text would not receive taps.
        downloadFinevestFragmentAgreementText.movementMethod = LinkMovementMethod.getInstance()
        // Wrap each link so that clicks are also reported to analytics
        if (downloadFinevestFragmentAgreementText.text is Spannable) {
            val spannableText = downloadFinevestFragmentAgreementText.text as Spannable
            // Each span keeps its start, end and flags. The original is removed so that one click
            // triggers only one handler. urls returns an array, so removing spans inside the loop
            // does not disturb the iteration.
            downloadFinevestFragmentAgreementText.urls.forEach { span ->
                val clickableSpan = object : UrlClickableSpan(span.url) {
                    override fun onClick(widget: View) {
                        // The base class's click handling runs first; then an event naming this
                        // screen's class is logged.
                        super.onClick(widget)
                        val params = Bundle()
                        params.putString("Screen", this@DownloadFinevestFragment.javaClass.simpleName)
                        Analytics.logEvent("click_brokerage_agreement_link", params)
                    }
                }
                spannableText.setSpan(clickableSpan, spannableText.getSpanStart(span),
                        spannableText.getSpanEnd(span), spannableText.getSpanFlags(span))
                spannableText.removeSpan(span)
            }
        }

        downloadFinevestFragmentButton.setOnClickListener {
            // Registration is started before the store page opens; its subscription lives in the
            // view model, not in this view.
            downloadFinevestFragmentViewModel.register()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=ru.taltavia.finevest")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context!!.startActivity(intent)
            // The screen closes right after the store activity starts.
            onBackPressed()
        }
    }
}
