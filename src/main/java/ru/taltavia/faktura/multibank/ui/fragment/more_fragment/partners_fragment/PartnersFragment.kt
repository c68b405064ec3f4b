/*
 * Shows the view model's partner links in a vertical list and opens a screen for the tapped one.
 * Once the view exists, the fragment observes the view model's LiveData and builds the adapter.
 * Each emitted list is copied into the adapter. A tap goes through the callback to
 * getFragmentByName, which logs analytics for some links and builds the fragment passed to
 * innerClick.
 */
package ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_partners.view.linksList

import org.koin.android.ext.android.inject

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.activity.MainActivity
import ru.taltavia.faktura.multibank.ui.fragment.AdmitadCashbackFragment
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.ui.fragment.DiscountsFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.self_employed.SelfEmployedWebViewFragment
import ru.taltavia.faktura.multibank.util.StringUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics

class PartnersFragment : BaseFragment() {

    private lateinit var partnerLinkAdapter: PartnerLinkAdapter
    /**
     * Values sent as the item_id analytics parameter, chosen by the drawer's login flag.
     */
    private val IS_AUTHORIZED = "authorized user"
    private val IS_NOT_AUTHORIZED = "not authorized user"

    private val partnersFragmentViewModel: IPartnersFragmentViewModel by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_partners, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        // Observing before the adapter exists still works, because LiveData delivers only once the
        // fragment is started. By then onViewCreated has run initRecyclerView, which showData
        // needs for partnerLinkAdapter.
        partnersFragmentViewModel.linksData()
            .observe(this, Observer {
                it?.let(this::showData)
            })

        initRecyclerView()
    }

    private fun initRecyclerView() {
        partnerLinkAdapter = PartnerLinkAdapter(callback)
        requireView().linksList.adapter = partnerLinkAdapter
        // Vertical and not reversed, so rows appear in the order the view model lists them.
        context?.let { context -> requireView().linksList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false) }
    }

    private fun showData(linksData: List<PartnerLink>) {
        // The list is copied, so clear on the adapter never touches the view model's list.
        partnerLinkAdapter.items = ArrayList(linksData)
    }

    private val callback = object : PartnerLinkAdapter.Callback {
        override fun selectItem(link: PartnerLink) {
            this@PartnersFragment.innerClick(getFragmentByName(link))
        }
    }

    /**
     * The when has no else branch, so it must cover every PartnerLink value to compile, and a new
     * value needs a branch here.
     */
    private fun getFragmentByName(name: PartnerLink): Fragment = when(name) {
        PartnerLink.SELF_EMPLOYED -> {
            val event = "npd"
            // The English text of navigation_more, lowercased in the English locale, keeps the
            // logged section name the same whatever the device language.
            val parameter = StringUtils.getEnglishLocaleString(R.string.navigation_more).toLowerCase(Locale.ENGLISH)
            Analytics.logEventPushWithParameter(event, "section", parameter)
            SelfEmployedWebViewFragment()
                .apply { needInnerNavigation = true }
        }

        PartnerLink.DISCOUNTS_CARD -> {
            DiscountsFragment()
        }

        PartnerLink.ADMITAD_CASHBACK -> {
            AdmitadCashbackFragment()
        }

        PartnerLink.SPECIAL_OFFERS -> {
            // Unlike DISCOUNTS_ONLINE, this is a WebViewFragment built with no arguments.
            WebViewFragment()
        }

        PartnerLink.DISCOUNTS_ONLINE -> {
            Analytics.logEventPushWithParameter("discountsOnline", "item_id", getItemIdValue())
            WebViewFragment.newInstance("https://partners.example/#fbusiness", R.string.discounts_online, false).apply {
                this.needInnerNavigation = true
                this.setClientWithPDFAndRedirect(true)
            }
        }
    }

    private fun getItemIdValue(): String {
        // This throws if the fragment is detached or its activity is not MainActivity.
        val drawerList = (requireActivity() as MainActivity).drawerList
        return if (drawerList.isLogged) IS_AUTHORIZED else IS_NOT_AUTHORIZED
    }

    companion object {

        fun newInstance() = PartnersFragment()
    }
}
