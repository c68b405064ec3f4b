/*
 * Opens a self-employed web page with authentication cookies already set, and watches the page for
 * data that should open the budget screen. onCreateView clears all cookies and calls the view
 * model's npdLoginInfoData. It then writes Auth-Token and External-Info cookies for
 * NpdLoginInfo.NPD_URL and loads that URL with a backUrl parameter. After each loaded resource the
 * inner client runs getDataToMobileApp() in the page, and a non-empty result opens BudgetFragment
 * with it. Two timed flags, shared by the client and onBackPressed, stop this from firing again
 * and again or right after the user goes back.
 */
package ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.self_employed

import android.annotation.TargetApi
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import java.net.URLEncoder

import org.koin.java.standalone.KoinJavaComponent

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.NpdLoginInfo
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment
import ru.taltavia.faktura.multibank.ui.fragment.BudgetFragment
import ru.taltavia.faktura.multibank.util.AndroidBug5497Workaround
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.network.HttpUtils
import ru.taltavia.faktura.utils.FakturaLog

class SelfEmployedWebViewFragment : WebViewFragment() {

    private val selfEmployedWebViewFragmentViewModel = KoinJavaComponent.get(ISelfEmployedWebViewFragmentViewModel::class.java)
    /**
     * Kept as a field so onBackPressed reaches the same client instance that the WebView uses.
     */
    private val webViewClientWithRedirect = WebViewClientWithRedirect()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        layoutListener = AndroidBug5497Workaround.createLayoutListener(lifecycleActivity)

        webView = WebView(context)
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = webViewClientWithRedirect
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = WebChromeClient()

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Clears every cookie in the app's cookie store, not only this site's, before the session
        // cookies are written.
        cookieManager.removeAllCookie()
        selfEmployedWebViewFragmentViewModel.npdLoginInfoData()
        // TextUtils.isEmpty is true for both null and "", so a missing URL becomes "", and the
        // cookies and the load then target an empty address.
        val npdUrl = if (TextUtils.isEmpty(NpdLoginInfo.NPD_URL)) {
            ""
        } else {
            NpdLoginInfo.NPD_URL
        }
        cookieManager.setCookie(npdUrl, "Auth-Token=${NpdLoginInfo.AUTH_TOKEN}")
        // The {"bankId":...} JSON is URL-encoded so that its quotes, braces and colon survive as a
        // cookie value.
        cookieManager.setCookie(npdUrl, "External-Info=" + URLEncoder.encode("{\"bankId\":${NpdLoginInfo.PARTHNER_FAKTURA_ID}}"))
        // createInstance must come before getInstance, which throws otherwise.
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()

        val url = HttpUtils.appendParameter(npdUrl, "backUrl", "https://android.app.example")
        webView.loadUrl(url, null)
        FakturaLog.i("FakturaWebView", "load url: $url")

        return webView
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The suppression window starts only after the base class's back handling has returned.
        webViewClientWithRedirect.pressBack()
    }

    override fun setTitle() {
        setTitle(R.string.self_employed)
    }

    inner class WebViewClientWithRedirect : WebViewClient() {

        private var isBackPressed = false

        var shouldOverride = false

        /**
         * While the flag is true, every link the page tries to follow is swallowed.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // navigation is blocked while the budget screen is being opened
            return shouldOverride
        }

        fun pressBack() {
            isBackPressed = true
            // Example: back is pressed at 0 s; a page result at 1 s is ignored, and one at 3.1 s
            // opens the budget screen again.
            Handler().postDelayed({ isBackPressed = false }, DELAY_LONG)
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
            // The callback receives the return value as JSON, so an undefined or null result
            // arrives as the string "null" and is skipped.
            webView.evaluateJavascript(JS_FUNCTION_NAME) {
                if (it?.isNotEmpty() == true && it != "null") {
                    // This runs for every loaded resource, so without these flags one page could
                    // open the budget screen many times; after it fires, it stays locked for
                    // DELAY.
                    if (!shouldOverride && !isBackPressed) {
                        shouldOverride = true
                        innerClick(BudgetFragment.fromSelfEmployed(it))
                        Handler().postDelayed({ shouldOverride = false }, DELAY)
                    }
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            val bundle = Bundle()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bundle.putString("error_code", error.errorCode.toString())
                bundle.putString("error_description", error.description.toString())
            }
            bundle.putString("error_url", view.url)
            bundle.putString("fragment_name", SelfEmployedWebViewFragment::class.java.simpleName)
            Analytics.logEvent("on_received_error", bundle)
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            val bundle = Bundle()
            bundle.putString("error_code", error.primaryError.toString())
            bundle.putString("error_description", error.certificate.toString())
            bundle.putString("error_url", view.url)
            bundle.putString("fragment_name", SelfEmployedWebViewFragment::class.java.simpleName)
            Analytics.logEvent("on_received_ssl_error", bundle)
        }
    }

    companion object {
        private const val JS_FUNCTION_NAME = "getDataToMobileApp()"
        /**
         * DELAY is how long links stay blocked after the budget screen opens; DELAY_LONG is how
         * long page results are ignored after back is pressed.
         */
        private const val DELAY = 2000L
        private const val DELAY_LONG = 3000L
    }
}
