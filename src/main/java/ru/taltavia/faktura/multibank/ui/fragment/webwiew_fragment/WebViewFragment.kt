/*
 * Hosts a single WebView screen that loads either a URL passed in the arguments or, when none is
 * given, the selected bank's card URL. onCreateView builds and configures the WebView, then picks
 * one of two inner WebViewClient variants that decide which page navigations leave the WebView.
 * One variant sends documents and some external sites to other apps; the other closes the screen
 * when the page redirects to BACK_URL and turns the broker or IIS link into an in-app fragment.
 * The flag and URL setters must be called before the view is created, or before the link is
 * tapped, for them to take effect.
 */
package ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.ActionBar

import org.koin.java.standalone.KoinJavaComponent

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.ui.FragmentHelper
import ru.taltavia.faktura.multibank.ui.TitleInterface
import ru.taltavia.faktura.multibank.ui.activity.MainActivity
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.personal_cabinet_loyalty.PersonalCabinetLoyaltyWebViewFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.self_employed.SelfEmployedWebViewFragment
import ru.taltavia.faktura.multibank.util.ActionUtils
import ru.taltavia.faktura.multibank.util.AndroidBug5497Workaround
import ru.taltavia.faktura.multibank.util.DeepLinkWebViewClient
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkUtils
import ru.taltavia.faktura.network.HttpUtils
import ru.taltavia.faktura.utils.FakturaLog

/**
 * Open so that subclasses such as SelfEmployedWebViewFragment can reuse it; onBackPressed checks
 * for those subclasses by type.
 */
open class WebViewFragment : BaseFragment() {

    /**
     * Assigned only in onCreateView, so onBackPressed and both clients need the view to have been
     * created first.
     */
    protected lateinit var webView: WebView
    /**
     * Read only by SelfEmployedWebViewFragment's back handling, to choose between the profile
     * screen and the more screen.
     */
    var isFromProfile = false
    /**
     * When true, back steps through the WebView history before popping the fragment, and the
     * action bar is captured for restyling.
     */
    var needInnerNavigation = false
    protected var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Read once in onCreateView, so setClientWithPDFAndRedirect has no effect on a view that
     * already exists.
     */
    private var clientWithPDFAndRedirect = false
    private val webViewFragmentViewModel: IWebViewFragmentViewModel = KoinJavaComponent.get(IWebViewFragmentViewModel::class.java)
    protected var supportActionBar: ActionBar? = null
    /**
     * Targets for the broker and IIS deep links; by default they equal the matched URLs
     * themselves, so a link maps to its own address until a setter replaces it.
     */
    private var newUrlBroker = URL_BROKER
    private var newUrlIss = URL_IIS

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Kept in a field so that onDestroyView can remove the same listener instance.
        layoutListener = AndroidBug5497Workaround.createLayoutListener(
                lifecycleActivity as Activity?
        )
        webView = WebView(context)
        webView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        val settings = webView.settings
        settings.javaScriptEnabled = true
        // Only WebViewClientWithBackUrl reacts to BACK_URL, so a back URL appended below is
        // handled only when this flag is false.
        if (clientWithPDFAndRedirect) {
            webView.webViewClient = WebViewClientWithRedirect()
        } else {
            webView.webViewClient = WebViewClientWithBackUrl(
                    this::class.java.simpleName
            )
        }
        settings.domStorageEnabled = true
        webView.webChromeClient = WebChromeClient()
        var url: String? = null
        if (arguments != null && arguments!!.containsKey(URL)) {
            url = arguments!!.getString(URL)
        }
        // With no URL argument, the selected bank's card URL is loaded; if there are no bank
        // settings, nothing is loaded and the page stays blank.
        if (url == null) {
            val bankSettings = BanksHelper.getSelectedBankSettings()
            if (bankSettings != null) {
                webView.loadUrl(bankSettings.sweetCardUrl, null)
                FakturaLog.i("FakturaWebView", "load url: " + bankSettings.sweetCardUrl)
            }
        } else {
            // Adds BACK_URL as the backUrl query parameter, so the page can later redirect there
            // to close this screen.
            if (arguments != null && arguments!!.getBoolean(WITH_BACK_URL)) {
                url = HttpUtils.appendParameter(url, "backUrl", BACK_URL)
            }
            webView.loadUrl(url, null)
            FakturaLog.i("FakturaWebView", "load url: " + url)
        }
        // Without inner navigation the action bar stays null, and onBackPressed never touches it.
        if (needInnerNavigation) {
            val activity = lifecycleActivity as MainActivity?
            supportActionBar = activity?.supportActionBar
        }
        return webView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the keyboard-resize listener from the activity so that it does not outlive this
        // view.
        layoutListener?.let { AndroidBug5497Workaround.removeLayoutObserver(lifecycleActivity, it) }
    }

    override fun setTitle() {
        // Falls back to special_offers both when there are no arguments and when TITLE is missing,
        // because getInt uses it as the default.
        val title = if (arguments != null) arguments!!.getInt(TITLE, R.string.special_offers) else R.string.special_offers
        setTitle(title)
    }

    /**
     * With inner navigation, back first goes back in the WebView history; only when that history
     * is empty is the fragment popped and the screen underneath restored.
     */
    override fun onBackPressed() {
        if (needInnerNavigation) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                val act = lifecycleActivity
                if (act != null) {
                    act.supportFragmentManager.popBackStackImmediate()
                    // the screen it returns to puts up its own toolbar and title again
                    FragmentHelper.getLastInBackStack(act.supportFragmentManager)?.let { top ->
                        webViewFragmentViewModel.updateElementsVisibility(FragmentHelper.getTag(top))
                        (top as? TitleInterface)?.setTitle()
                    }
                    // Restores the white back arrow, which the web page's screen may have
                    // replaced.
                    if (supportActionBar != null)
                        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_white_arrow_back)
                    // These calls run after the generic update for the new top fragment, so for
                    // these subclasses the named screen's visibility state is the one applied
                    // last.
                    if (this is SelfEmployedWebViewFragment) {
                        val backScreen = if (isFromProfile) "ProfileFragment" else "MoreFragment"
                        webViewFragmentViewModel.updateElementsVisibility(backScreen)
                    }
                    if (this is PersonalCabinetLoyaltyWebViewFragment) {
                        webViewFragmentViewModel.updateElementsVisibility("BonusesFragment")
                    }
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Chosen when clientWithPDFAndRedirect is set; it diverts files and some external sites out of
     * the WebView and logs load errors to analytics.
     */
    inner class WebViewClientWithRedirect : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Matches "pdf" anywhere in the lowercased URL, not just the extension; for example, a
            // path segment "PDFinfo" is also opened through ActionUtils.
            if (url.toLowerCase().contains(PDF_FILE)) {
                ActionUtils.actionView(lifecycleActivity, url)
                return true
            } else if (url.contains("https://www.gosuslugi.ru/")
                    || url.contains("http://www.pfrf.ru/")) {
                //If link is "Госуслуги" or PFR we should open page in external application
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
                return true
            } else if (url.contains("free_doc_create")) {
                val parameters = url.split("&")
                for (parameter in parameters) {
                    val documentId = parameter.split("=").getOrElse(1) { "" }
                    if (parameter.contains("documentId") && documentId.isNotEmpty()) {
                        val uriString = "https://lp.app.example/linksPage/createDocument?documentId=$documentId"
                        val uri = Uri.parse(uriString)
                        val fragment = DeepLinkUtils.getFragmentByLink(uri, context)
                        if (fragment != null) {
                            innerClick(fragment)
                        } else {
                            Analytics.logEventWithInfo("unexpected_problem", "can't create document. DocumentId=$documentId")
                        }
                    }
                }
                return true
            } else if (url.contains(".doc") || url.contains(".docx")) {
                //Word documents are opened in an external application
                ActionUtils.actionView(lifecycleActivity, url)
                return true
            }
            view.loadUrl(url)
            return false
        }

        override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
        ) {
            val bundle = Bundle()
            // WebResourceError's code and description getters exist only from API 23, so on older
            // devices just the URL and names are logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bundle.putString("error_code", error.errorCode.toString())
                bundle.putString("error_description", error.description.toString())
            }
            bundle.putString("error_url", view.url)
            // fragment_name is always WebViewFragment, even for subclasses, while client_name is
            // the inner client's class, because this here refers to the client.
            bundle.putString("fragment_name", WebViewFragment::class.java.simpleName)
            bundle.putString("client_name", this::class.java.simpleName)
            Analytics.logEvent("on_received_error", bundle)
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
        ) {
            // The base WebViewClient cancels the load on SSL errors; this override only adds the
            // analytics event after that.
            super.onReceivedSslError(view, handler, error)
            val bundle = Bundle()
            bundle.putString("error_code", error.primaryError.toString())
            bundle.putString("error_description", error.certificate.toString())
            bundle.putString("error_url", view.url)
            bundle.putString("fragment_name", WebViewFragment::class.java.simpleName)
            bundle.putString("client_name", this::class.java.simpleName)
            Analytics.logEvent("on_received_ssl_error", bundle)
        }
    }

    /**
     * Default client: it extends DeepLinkWebViewClient and handles the back-URL redirect and
     * broker/IIS links before delegating.
     */
    inner class WebViewClientWithBackUrl(simpleName: String) : DeepLinkWebViewClient(simpleName) {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Redirect to the back url closes the page
            if (url.startsWith(BACK_URL)) {
                // Posted to the WebView's thread queue so that the history is cleared and the
                // fragment is popped after this callback returns, not during it.
                webView.post {
                    webView.clearHistory()
                    onBackPressed()
                }
                return true
            }

            // Work is posted, and the call still falls through to super, so DeepLinkWebViewClient
            // also sees the same URL.
            if (isClickableLink(url)) {
                webView.post {
                    val fragment = DeepLinkUtils.getFragmentByLink(getBrokersUri(url), context)
                    if (fragment != null) {
                        innerClick(fragment)
                    } else {
                        Analytics.logEventWithInfo("unexpected_problem", "can't open deepLink. url=$url")
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    fun setClientWithPDFAndRedirect(clientWithPDFAndRedirect: Boolean) {
        this.clientWithPDFAndRedirect = clientWithPDFAndRedirect
    }

    fun setNewUrlBroker(newUrlBroker: String) {
        this.newUrlBroker = newUrlBroker
    }

    fun setNewUrlIss(newUrlIss: String) {
        this.newUrlIss = newUrlIss
    }

    /**
     * && binds tighter than ||: the URL must equal one of the two constants exactly, and its
     * replacement URL must be non-empty.
     */
    private fun isClickableLink(url: String) =
        url == URL_BROKER && newUrlBroker.isNotEmpty() || url == URL_IIS && newUrlIss.isNotEmpty()


    /**
     * Any URL that is not the broker URL maps to the IIS target; callers pass only URLs that
     * isClickableLink has accepted.
     */
    internal fun getBrokersUri(startUrl: String): Uri {
        return if (startUrl == URL_BROKER)
            Uri.parse(newUrlBroker)
        else
            Uri.parse(newUrlIss)
    }

    companion object {
        const val URL = "w_url"
        const val TITLE = "w_title"
        /**
         * Used both as the backUrl parameter value and as the prefix that WebViewClientWithBackUrl
         * treats as "close this screen".
         */
        const val BACK_URL = "https://android.app.example"
        const val WITH_BACK_URL = "w_back_url"
        private const val PDF_FILE = "pdf"
        private const val URL_BROKER = "https://www.bank.example/private/brokersURL/"
        private const val URL_IIS = "https://www.bank.example/private/iisURL/"

        @JvmStatic
        fun newInstance(
                url: String, titleId: Int, withBackUrl: Boolean): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString(URL, url)
            args.putInt(TITLE, titleId)
            args.putBoolean(WITH_BACK_URL, withBackUrl)
            fragment.arguments = args
            return fragment
        }

        /**
         * Sets needInnerNavigation after the arguments, still before the fragment is shown, so
         * onCreateView sees the flag.
         */
        @JvmStatic
        fun newInstance(
                url: String, titleId: Int, withBackUrl: Boolean, innerNavigation: Boolean): WebViewFragment {
            val fragment = newInstance(url, titleId, withBackUrl)
            fragment.needInnerNavigation = innerNavigation
            return fragment
        }
    }
}
