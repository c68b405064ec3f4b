/*
 * Shows a web page in a WebView built in code and keeps later navigation inside that view, except
 * links that look like PDFs. newInstance packs the URL, title and backUrl flag into the arguments.
 * onCreateView reads them, may add a backUrl parameter, then loads and logs the page. The inner
 * client then handles every link the page follows, and reports page and certificate errors to
 * Analytics together with the fragment's class name.
 */
package ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.personal_cabinet_loyalty

import android.annotation.TargetApi
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.StringRes

import ru.taltavia.faktura.multibank.ui.activity.MainActivity
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment
import ru.taltavia.faktura.multibank.util.ActionUtils
import ru.taltavia.faktura.multibank.util.AndroidBug5497Workaround
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.network.HttpUtils
import ru.taltavia.faktura.utils.FakturaLog

class PersonalCabinetLoyaltyWebViewFragment : WebViewFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        layoutListener = AndroidBug5497Workaround.createLayoutListener(lifecycleActivity)
        webView = WebView(context)
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClientWithRedirect()
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = WebChromeClient()
        // Stays null when there are no arguments or they lack "w_url"; nothing is then loaded and
        // the view stays blank.
        var url: String? = null

        arguments?.let { bundle ->
            if (bundle.containsKey("w_url")) {
                url = bundle.getString("w_url")
            }
        }

        url?.let {
            var urlToLoad: String? = it

            arguments?.apply {
                // getBoolean returns false for a missing key, so the URL is loaded unchanged
                // unless newInstance asked for a back URL.
                if (getBoolean("w_back_url")) {
                    urlToLoad = HttpUtils.appendParameter(it, "backUrl", "https://android.app.example")
                }
            }

            webView.loadUrl(urlToLoad, null)
            FakturaLog.i("FakturaWebView", "load url: $urlToLoad")

            // Copied into a val because urlToLoad is reassigned inside a lambda, which stops
            // Kotlin from smart-casting it.
            val loaded = urlToLoad
            if (loaded?.contains("kubank") == true) {
                val crashlytics = FakturaApp.crashlytics
                // Logs at most the first 60 characters: a 100-character URL is cut to characters
                // 0–59, while a 40-character one is logged whole.
                crashlytics.log(loaded.substring(0, minOf(60, loaded.length)))
            }
        }

        // A null activity gives a null action bar; a non-null activity that is not MainActivity
        // throws ClassCastException.
        supportActionBar = (lifecycleActivity as MainActivity?)?.supportActionBar
        return webView
    }

    inner class WebViewClientWithRedirect : WebViewClient() {

        /**
         * Both branches return true, so the WebView never navigates by itself and this method
         * decides every link.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return when {
                // Matches "pdf" anywhere in the lowercased URL, so both "/doc.PDF" and "?type=pdf"
                // go to ActionUtils.actionView and are not loaded here.
                url.toLowerCase().contains(PDF_FILE) -> {
                    ActionUtils.actionView(lifecycleActivity, url)
                    true
                }

                else -> {
                    view.loadUrl(url)
                    true
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            val bundle = Bundle()
            // Code and description are read only from Android M on; on older versions the event
            // carries only the URL and the fragment name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bundle.putString("error_code", error.errorCode.toString())
                bundle.putString("error_description", error.description.toString())
            }
            // view.url is the page currently shown, which may differ from the request that failed.
            bundle.putString("error_url", view.url)
            bundle.putString("fragment_name", PersonalCabinetLoyaltyWebViewFragment::class.java.simpleName)
            Analytics.logEvent("on_received_error", bundle)
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // The base WebViewClient cancels the load, so this method only records the failure
            // afterwards.
            super.onReceivedSslError(view, handler, error)
            val bundle = Bundle()
            bundle.putString("error_code", error.primaryError.toString())
            bundle.putString("error_description", error.certificate.toString())
            bundle.putString("error_url", view.url)
            bundle.putString("fragment_name", PersonalCabinetLoyaltyWebViewFragment::class.java.simpleName)
            Analytics.logEvent("on_received_ssl_error", bundle)
        }
    }

    companion object {

        private const val PDF_FILE = "pdf"

        @JvmStatic
        fun newInstance(url: String?, @StringRes title: Int, withBackUrl: Boolean): PersonalCabinetLoyaltyWebViewFragment {
            val args = Bundle()
            args.putString("w_url", url)
            args.putInt("w_title", title)
            args.putBoolean("w_back_url", withBackUrl)
            return PersonalCabinetLoyaltyWebViewFragment().apply { arguments = args }
        }
    }
}
