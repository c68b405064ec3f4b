/*
 * Shows a web page in a WebView built in code, loading the URL passed under "w_url". The
 * WebViewClientWithRedirect client takes over every navigation. Links whose URL contains "pdf" are
 * handed to ActionUtils.actionView, and all other links load in the same WebView after http is
 * changed to https. newInstance sets arguments only when the URL is non-null, so a null URL leaves
 * the view empty.
 */
package ru.taltavia.faktura.multibank.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment
import ru.taltavia.faktura.multibank.util.ActionUtils
import ru.taltavia.faktura.multibank.util.AndroidBug5497Workaround

class DpLoanWebViewFragment : WebViewFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        layoutListener =
            AndroidBug5497Workaround.createLayoutListener(lifecycleActivity)

        webView = WebView(context)
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webViewClient = WebViewClientWithRedirect()

        val webSetting = webView.settings
        webSetting.domStorageEnabled = true

        webView.webChromeClient = WebChromeClient()

        // Arguments are null when newInstance received a null URL, and in that case nothing is
        // loaded.
        arguments?.let {
            val url = it.getString("w_url")
            webView.loadUrl(url, null)
        }


        return webView
    }

    override fun setTitle() {
        setTitle(R.string.zolotaya_korona)
    }


    inner class WebViewClientWithRedirect : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            // The URL is lowercased only for the "pdf" check, so ".PDF" also matches; the original
            // URL is what gets passed on.
            val urlString = url.toLowerCase()
            if (urlString.contains(PDF_FILE)) {
                ActionUtils.actionView(
                    lifecycleActivity,
                    url
                )
                return true
            }
            view.loadUrl(if (!url.contains("https")) url.replace("http", "https") else url)
            return true
        }
    }

    companion object {

        private const val PDF_FILE = "pdf"
        @JvmStatic
        fun newInstance(url: String?): DpLoanWebViewFragment {

            val args = Bundle()
            val fragment = DpLoanWebViewFragment()
            url?.let {
                args.putString("w_url", url)
                fragment.arguments = args
            }

            return fragment
        }
    }
}
