/*
 * Shows the settings screen as a pager whose tabs depend on the selected bank's settings, and
 * fills it from two requests sent together once the view exists. The settings-form response
 * carries the account list, default account and phone number in a Bundle. setData passes these to
 * the injected view model and builds the pager from that list; on a custom error, setErrorData
 * builds it from an empty list instead. The finances response only forwards account products to
 * the view model. newInstance sets the starting tab to index 2 and a member id, while the plain
 * constructor leaves index 0 and an empty id.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout

import kotlin.jvm.JvmStatic

import org.koin.android.ext.android.inject

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFpsSettingsFormRequest
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.ProductsInfo
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.CustomTabLayout
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.request.Request

class FpsSettingsFragment : DataDroidFragment() {

    /**
     * Tab index selected after the pager is built. Titles are added only when enabled, so index 2
     * is the third kind of tab only when all three titles are present.
     */
    private var currentNumberPage: Int = 0
    private var viewState: ViewState? = null
    /**
     * Stays empty unless set by newInstance, and setData forwards it even when the bundle has no
     * account list.
     */
    private var memberId = ""

    private val fpsSettingsFragmentViewModel by inject<IFpsSettingsFragmentViewModel>()

    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_fps_settings_pager, container, false)
        // getViewState returns this same instance, which base-class code can use for progress
        // display.
        viewState = ViewState(view, savedInstanceState, true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        requireView().findViewById<ImageButton>(R.id.fpsSettingsBackButton).setOnClickListener {
            onBackPressed()
        }
        setToolbarParam()
        // Requests go out only after the back button and toolbar are wired, because the responses
        // look up views through requireView.
        createRequest()
    }

    private fun setToolbarParam() {
        val description = resources.getString(R.string.fps_settings_transfer)
        if (!TextUtils.isEmpty(description)) {
            // The flag-taking fromHtml exists from API 24 (N), and older devices fall back to the
            // deprecated single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<TextView>(R.id.fpsSettingsSubTitle)
                    .text = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                requireView().findViewById<TextView>(R.id.fpsSettingsSubTitle)
                    .text = Html.fromHtml(description)
            }
        }

        val offsetChangedListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val progress = (-verticalOffset / appBarLayout.totalScrollRange.toFloat())
            val layout = requireView().findViewById<MotionLayout>(R.id.fpsSettingsMotionLayout)
            layout.progress = progress
        }
        requireView().findViewById<AppBarLayout>(R.id.fpsSettingsAppBar).addOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * The two requests are independent, so either response may arrive first: the form builds the
     * pager and the finances result updates account data.
     */
    private fun createRequest() {

        val getFpsSettingsFormRequest = GetFpsSettingsFormRequest()
        getFpsSettingsFormRequest.addListener(GetFpsSettingsFormRequestListener(this))
        sendRequest(getFpsSettingsFormRequest)

        val getFinancesRequest = GetFinancesRequest(ProductsInfo.TypeMode.ACCOUNTS)
        getFinancesRequest.addListener(GetFinancesRequestListener(this))
        sendRequest(getFinancesRequest)
    }

    /**
     * Titles are added in a fixed order (bank, account, pull requests), each only if the selected
     * bank enables it, and the account tab also needs a non-empty list. With no selected bank the
     * list stays empty and the pager gets zero pages. For example, bank and me2me enabled with an
     * empty list gives two titles.
     */
    private fun createViewPager(accountList: ArrayList<String>) {

        val listTitle = ArrayList<String>()
        val bank = BanksHelper.getSelectedBank()
        bank?.let {

            // This only logs an analytics event and does not stop the resource lookups that
            // follow.
            if (context == null) {
                Analytics.logEventWithInfo("unexpected_problem", "FpsSettingsFragment: context was null on createViewPager")
            }

            if (bank.settings.isFpsSetDefBankEnabled) {
                listTitle.add(resources.getString(R.string.fps_bank))

            }

            if (accountList.isNotEmpty() && bank.settings.isFpsSetDefAccEnabled) {
                listTitle.add(resources.getString(R.string.fps_account))
            }

            if (bank.settings.isMe2meSetDefAccEnabled) {
                listTitle.add(resources.getString(R.string.requests_to_pull))
            }
        }

        // The tabs and divider are made visible only for two or more titles, and otherwise keep
        // their layout visibility.
        if (listTitle.size > 1) {
            requireView().findViewById<CustomTabLayout>(R.id.fpsSettingsTabLayout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.fpsSettingsTabLayoutDivider).visibility = View.VISIBLE
        }

        // The adapter is given childFragmentManager so its pages are nested inside this fragment.
        // It is set before setupWithViewPager so the tabs can read its page titles.
        requireView().findViewById<ViewPager>(R.id.fpsSettingsViewPager).adapter =
            ViewPagerFpsSettingsAdapter(listTitle, childFragmentManager)
        requireView().findViewById<CustomTabLayout>(R.id.fpsSettingsTabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.fpsSettingsViewPager))
        // Set after the adapter exists, so the index refers to the pages just built.
        requireView().findViewById<ViewPager>(R.id.fpsSettingsViewPager).currentItem = currentNumberPage
    }

    /**
     * If "listAcc" is absent, no pager is built and the account list and default are not updated.
     * The phone number, defaulting to "", and the member id are still stored.
     */
    private fun setData(resultData: Bundle) {
        resultData.getStringArrayList("listAcc")?.let {
            createViewPager(it)
            fpsSettingsFragmentViewModel.updateFpsAccountList(it.toList())
            val accDefault = resultData.getString("accDefault", "")
            fpsSettingsFragmentViewModel.updateFpsDefaultAccount(accDefault)
        }
        val phoneNumber = resultData.getString("phoneNumber", "")
        fpsSettingsFragmentViewModel.updateFpsPhoneNumber(phoneNumber)
        fpsSettingsFragmentViewModel.updateMemberId(memberId)
    }

    /**
     * Error path: stores an empty account list and builds the pager, which therefore has no
     * account tab.
     */
    private fun setErrorData() {
        fpsSettingsFragmentViewModel.updateFpsAccountList(emptyList())
        createViewPager(ArrayList<String>())
    }

    private fun setUpdatedAccountsList(resultData: Bundle) {
        // Reads the ProductsInfo stored under the extra key and hands its accounts to the view
        // model as a list.
        val updatedAccountsList: ProductsInfo? = resultData.getParcelable("com.ftc.faktura.extra.productResponse")
        fpsSettingsFragmentViewModel.updateAccountsData(updatedAccountsList?.accounts as ArrayList<Account>)
    }

    /**
     * Routes the form response to setData and a custom error to setErrorData on the fragment held
     * by the base listener.
     */
    private class GetFpsSettingsFormRequestListener(fragment: FpsSettingsFragment) : OverContentRequestListener<FpsSettingsFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {
            fragment!!.setData(resultData)
        }

        override fun onRequestCustomError(request: Request, e: CustomRequestException) {
            // This viewState belongs to the listener's base class, not the fragment field; the
            // progress indicator is hidden before the fallback pager is built.
            if (viewState != null) {
                viewState?.progressHide()
            }
            fragment!!.setErrorData()
        }
    }

    private class GetFinancesRequestListener(fragment: FpsSettingsFragment) : OverContentRequestListener<FpsSettingsFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {
            fragment!!.setUpdatedAccountsList(resultData)
        }

        /**
         * Ignores results for requests this listener no longer tracks, and removes the request
         * first so each result reaches setBundle at most once.
         */
        override fun onRequestFinished(request: Request, resultData: Bundle) {
            if (!requestList.contains(request))
                return
            requestList.remove(request)
            setBundle(resultData)
        }
    }

    companion object {

        /**
         * Logs the member id to analytics and returns a fragment that opens on tab index 2 and
         * passes that id on in setData.
         */
        @JvmStatic
        fun newInstance(memberId: String): FpsSettingsFragment {
            Analytics.logEventWithInfo("open_me_2_me_set_default_account_by_member_id_link", memberId)
            val fpsSettingsFragment = FpsSettingsFragment()
            fpsSettingsFragment.currentNumberPage = 2
            fpsSettingsFragment.memberId = memberId
            return fpsSettingsFragment
        }
    }
}
