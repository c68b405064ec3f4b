/*
 * Builds a product showcase screen with two parts: a horizontal strip of issuable cards loaded by
 * a request, and a vertical list of products to apply for, filtered by the selected bank's
 * settings. Taps on either part push a new screen through innerClick. Some taps push the screen at
 * once, and others push it only after a request answers. Request results arrive in the nested
 * listener classes, which read a Bundle and then either choose the next screen or fill the card
 * strip. State is shared with other screens through two activity-scoped view models: one holds the
 * card list and chosen card, the other the product being opened and the credit type.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_showcase

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.android.synthetic.main.fragment_product_showcase.*

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.CreditProductsVariantsRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCardIssueProductsRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.OpenBrokerageAccountRequest
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.BankSettings
import ru.taltavia.faktura.multibank.model.CardProduct
import ru.taltavia.faktura.multibank.model.creditvariants.CreditVariantsTO
import ru.taltavia.faktura.multibank.model.creditvariants.OpenedLoanViewModel
import ru.taltavia.faktura.multibank.ui.fragment.AccountProductsFragment
import ru.taltavia.faktura.multibank.ui.fragment.CreditApplicationFragment
import ru.taltavia.faktura.multibank.ui.fragment.CreditApplicationsFragment
import ru.taltavia.faktura.multibank.ui.fragment.CreditProductsFragment
import ru.taltavia.faktura.multibank.ui.fragment.CreditVariantsFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.DepositProductsFragment
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.StringUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkUtils

/**
 * Passes itself to NewApplicationAdapter as the ApplicationListener, so taps on the application
 * list come back through clickItem.
 */
class ProductShowcaseFragment : DataDroidFragment(), ApplicationListener {
    /**
     * Read once when the fragment is constructed. A null value hides no add-card controls, gives
     * an empty application list and makes isExternalCreditFormMode false.
     */
    private val bankSettings = BanksHelper.getSelectedBankSettings()
    private lateinit var viewState: ViewState
    private lateinit var viewModel: ProductShowcaseViewModel
    private lateinit var openedLoanViewModel: OpenedLoanViewModel
    /**
     * Built with the fragment so ProductsRequestListener can fill it whenever the card request
     * answers; each card tap goes to clickCard.
     */
    private val cardAdapter: NewCardAdapter = NewCardAdapter { clickCard(it) }

    override fun getViewState(): ViewStateInterface {
        return viewState
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_product_showcase, container, false)
        // Must be set before getViewState or any request listener runs, since they read this
        // lateinit field.
        viewState = ViewState(view, savedInstanceState, false)
        // Scoped to the activity, so the chosen product and the credit type read in clickItem are
        // shared with the screens opened next.
        openedLoanViewModel = ViewModelProviders.of(getLifecycleActivity()!!)
            .get(OpenedLoanViewModel::class.java)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Also activity-scoped, so the card list and chosen card stored here live as long as the
        // activity rather than this fragment.
        getLifecycleActivity()?.let {
            viewModel = ViewModelProviders.of(it)
                .get(ProductShowcaseViewModel::class.java)
        }
        createCardIssueBlock()
        application_list.layoutManager = LinearLayoutManager(lifecycleActivity)
        application_list.adapter = NewApplicationAdapter(getApplicationList(), this)
        productShowCaseBackButton.setOnClickListener { onBackPressed() }
        viewState.progressHide()
    }

    private fun createCardIssueBlock() {
        recycler_card_issue.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        recycler_card_issue.adapter = cardAdapter
        product_showcase_all_cards.setOnClickListener {
            innerClick(OrderCardFragment())
        }
        // The answer goes to ProductsRequestListener, which fills cardAdapter and shows or hides
        // the strip's header and all-cards link.
        sendRequest(
            GetCardIssueProductsRequest().addListener(
                ProductsRequestListener(this)
            )
        )
        // The add-card image and text both follow isEnableMpiSettings; with no bank settings they
        // keep their layout default and get no click handler.
        bankSettings?.let {
            image_add_card
                .setVisibility(it.isEnableMpiSettings)
            text_add_card
                .setVisibility(it.isEnableMpiSettings)
            image_add_card.setOnClickListener { addCardClick() }
            text_add_card.setOnClickListener { addCardClick() }
        }
    }

    /**
     * Handles a tap in the application list. The express loan path and the broker account push
     * nothing here and wait for a listener instead, so fragment stays null and innerClick is
     * skipped.
     */
    override fun clickItem(productToOpen: ProductToOpen) {
        // Stored before branching so screens opened later, directly or from a listener, can read
        // which product was chosen.
        openedLoanViewModel.openProdust = productToOpen
        var fragment: Fragment? = null
        when (productToOpen) {
            // The three loan kinds share one path. Outside the express build the catalogue opens
            // at once: the URL-based instance when the credit form mode is EXTERNAL, otherwise the
            // plain one.
            ProductToOpen.OPEN_LOAN, ProductToOpen.OPEN_IPOTEKA, ProductToOpen.LOAN_REFINANCE -> fragment =
                if (FakturaApp.isExpress()) {
                    // Requests credit variants for openedLoanViewModel.creditType;
                    // CreditVariantsRequestListener picks the screen when the answer arrives.
                    sendRequest(
                        CreditProductsVariantsRequest(
                            0,
                            false,
                            openedLoanViewModel.creditType
                        )
                            .addListener(
                                CreditVariantsRequestListener(this)
                            )
                    )
                    null
                } else if (isExternalCreditFormMode) {
                    CreditProductsFragment.newInstanceUrl()
                } else {
                    CreditProductsFragment()
                }
            ProductToOpen.OPEN_ACCOUNT -> fragment = AccountProductsFragment()
            ProductToOpen.OPEN_DEPOSIT -> fragment = DepositProductsFragment.newFragmentForOpenDeposit()
            // No screen is chosen here; BrokersAccountListener chooses one from the URLs in the
            // answer.
            ProductToOpen.OPEN_BROKER_ACCOUNT -> sendRequest(
                OpenBrokerageAccountRequest()
                    .addListener(
                        BrokersAccountListener(this)
                    )
            )
            // Logs the event with the English text of open_products as the item id, then opens the
            // sign-up page in a WebViewFragment titled profile_item_tax_deduction.
            ProductToOpen.TAX_DEDUCTION -> {
                Analytics.logEventPushWithParameter(
                    "taxDeduction",
                    FirebaseAnalytics.Param.ITEM_ID,
                    StringUtils.getEnglishLocaleString(R.string.open_products)
                )
                fragment = WebViewFragment.newInstance(
                    "https://ndflka.ru/user/signup?ref=faktura",
                    R.string.profile_item_tax_deduction, false
                )
            }
        }
        if (fragment != null) {
            innerClick(fragment)
        }
        // Logged for every refinance tap, including the express path, where the screen opens only
        // later.
        if (productToOpen == ProductToOpen.LOAN_REFINANCE) {
            Analytics.logEventPushWithParameter(
                "refinance",
                FirebaseAnalytics.Param.ITEM_ID,
                Analytics.ACTION.CLICK.value
            )
        }
    }

    /**
     * Sets the chosen card in the shared view model before pushing CardIssueProductsFragment, so
     * the card is in place when that screen is created.
     */
    private fun clickCard(cardProduct: CardProduct) {
        viewModel.chosenCard = cardProduct
        innerClick(CardIssueProductsFragment())
    }

    /**
     * Adds products in a fixed order: loan, refinance, OPEN_IPOTEKA, account, deposit, broker
     * account, tax deduction. With null bankSettings the list is empty, tax deduction included.
     */
    private fun getApplicationList(): ArrayList<ProductToOpen> {
        val list = ArrayList<ProductToOpen>()
        bankSettings?.let {
            if (it.isOpenCreditEnabled) {
                list.add(ProductToOpen.OPEN_LOAN)
            }
            if (it.isRefinanceEnabled) {
                list.add(ProductToOpen.LOAN_REFINANCE)
            }
            if (it.isOpenIpotekaEnabled) {
                list.add(ProductToOpen.OPEN_IPOTEKA)
            }
            if (it.isOpenAccountEnabled) {
                list.add(ProductToOpen.OPEN_ACCOUNT)
            }
            if (it.isOpenDepositEnabled) {
                list.add(ProductToOpen.OPEN_DEPOSIT)
            }
            if (it.isOpenBrokerageAccountsEnabled) {
                list.add(ProductToOpen.OPEN_BROKER_ACCOUNT)
            }
            // Depends on FakturaApp.isNskbl() rather than on a bank flag.
            if (FakturaApp.isNskbl()) {
                list.add(ProductToOpen.TAX_DEDUCTION)
            }
        }
        return list
    }

    /**
     * Opens the card web screen with the bank's mpiSettings; does nothing when bankSettings is
     * null.
     */
    private fun addCardClick() {
        bankSettings?.let { innerClick(CardWebViewFragment.newInstance(it.mpiSettings)) }
    }

    /**
     * Toggles the strip's header text and the all-cards link together; the card list itself is
     * left as it is.
     */
    private fun setVisibilityCardIssueViews(isVisiblity: Boolean) {
        robotoTextView.setVisibility(isVisiblity)
        product_showcase_all_cards.setVisibility(isVisiblity)
    }

    /**
     * True only for non-null bankSettings whose creditFormMode is EXTERNAL, since EXTERNAL never
     * equals null.
     */
    private val isExternalCreditFormMode: Boolean
        get() = BankSettings.CreditFormMode.EXTERNAL == bankSettings?.creditFormMode

    /**
     * Inner rather than nested so it can read isExternalCreditFormMode from the enclosing
     * fragment. It handles the answer to the request sent from clickItem.
     */
    private inner class CreditVariantsRequestListener(
        fragment: ProductShowcaseFragment,
    ) : InsteadOfContentRequestListener<ProductShowcaseFragment>(fragment, null) {
        override fun setBundle(resultData: Bundle) {
            val creditVariantsTO = resultData.getParcelable<CreditVariantsTO>(
                "json/getCreditProductsVariants"
            )
            when {
                // Any non-null product list wins over applications, sending the user to the
                // product catalogue as the older flow did; an empty application list goes there too.
                creditVariantsTO?.getCreditProducts() != null || creditVariantsTO?.creditApplications?.isEmpty() == true -> {
                    fragment.innerClick(fragmentFromFloatActionOldForm)
                }
                // Example: two applications go to the list screen; a single application goes there
                // only if its result carries a comment of at least one character.
                creditVariantsTO != null && (creditVariantsTO.creditApplications.size > 1 || creditVariantsTO.creditApplications.size == 1 && hasComment(
                        creditVariantsTO
                    )) -> {
                    fragment.innerClick(
                        CreditApplicationsFragment.newInstanceForNewCreditVariants(
                            creditVariantsTO
                        )
                    )
                }
                // Reached only when the list has exactly one entry and no comment, since an empty
                // list is handled by the first branch.
                creditVariantsTO != null && creditVariantsTO.creditApplications[0].creditVariant == null -> {
                    fragment.innerClick(
                        CreditApplicationFragment.newInstance(
                            CreditApplicationsFragment.convertToCreditApplication(
                                creditVariantsTO.creditApplications[0]
                            ), false
                        )
                    )
                }
                else -> {
                    // Reached with exactly one application, no comment and a non-null
                    // creditVariant; that application's pprId is passed with the whole result.
                    fragment.innerClick(
                        CreditVariantsFragment.newInstance(
                            creditVariantsTO!!, 0, false,
                            creditVariantsTO.creditApplications[0].pprId
                        )
                    )
                }
            }
            // Runs after whichever branch was taken, so the content view is shown again in every
            // case.
            fragment.viewState.setContentShow()
        }

        /**
         * A null result or null comment counts as length 0, giving false. The Elvis operator binds
         * tighter than the comparison, so this reads (length ?: 0) > 0.
         */
        private fun hasComment(creditVariantsTO: CreditVariantsTO?): Boolean {
            return creditVariantsTO?.comment?.length ?: 0 > 0
        }

        /**
         * Makes the same choice as the non-express path in clickItem, building a new fragment on
         * each read.
         */
        private val fragmentFromFloatActionOldForm: Fragment
            get() {
                return if (isExternalCreditFormMode) {
                    CreditProductsFragment.newInstanceUrl()
                } else {
                    CreditProductsFragment()
                }
            }
    }

    /**
     * Nested rather than inner, yet it still reaches the fragment's private viewModel, cardAdapter
     * and setVisibilityCardIssueViews through the fragment reference.
     */
    private class ProductsRequestListener(fragment: ProductShowcaseFragment) :
        InsteadOfContentRequestListener<ProductShowcaseFragment>(fragment, null) {
        override fun setBundle(resultData: Bundle) {
            val cardsProductList =
                resultData.getParcelableArrayList<CardProduct>("json/getCardIssueProducts")
            // The list goes through the view model and is read back before it reaches the adapter,
            // so the adapter shows what the activity-scoped model holds.
            if (cardsProductList != null) {
                fragment.viewModel.setCardProductList(cardsProductList)
                fragment.viewModel.getCardsProductList()?.let { fragment.cardAdapter.data = it }
            }
            // Decided from the view model even when this answer had no list, so a list stored
            // earlier in the same activity keeps the header shown; an empty or absent list hides
            // it.
            fragment.setVisibilityCardIssueViews(
                !fragment.viewModel.getCardsProductList().isNullOrEmpty()
            )
        }
    }

    class BrokersAccountListener(dataDroidFragment: DataDroidFragment) :
        InsteadOfContentRequestListener<DataDroidFragment>(dataDroidFragment, null) {
        override fun setBundle(resultData: Bundle) {
            // A missing key becomes an empty string, so the checks below treat absent and empty
            // URLs alike.
            val urlBroker: String = resultData.getString("openBrokerageAccount") ?: ""
            val urlIss: String = resultData.getString("openIIS") ?: ""
            if (FakturaApp.isNskbl()) {
                forNskblBrokersAction(urlBroker, urlIss)
            } else {
                // The brokerage URL wins when both are present, and DeepLinkUtils turns it into a
                // screen. With neither URL, the deep_link_error_desc error is shown.
                when {
                    urlBroker.isNotEmpty() -> {
                        fragment.innerClick(
                            DeepLinkUtils.getFragmentByLink(Uri.parse(urlBroker), fragment.requireContext())
                        )
                    }
                    urlIss.isNotEmpty() -> {
                        fragment.innerClick(
                            DeepLinkUtils.getFragmentByLink(Uri.parse(urlIss), fragment.requireContext())
                        )
                    }
                    else -> {
                        fragment.viewState?.showError(
                            fragment.resources.getString(R.string.deep_link_error_desc),
                            fragment.requireActivity(),
                            true
                        )
                    }
                }
            }

            // Runs on each path, the error paths included.
            fragment.viewState?.progressHide()
        }

        /**
         * Both URLs are passed to one bundled page in a WebViewFragment, even when one of them is
         * empty. The error appears only when both are empty.
         */
        private fun forNskblBrokersAction(urlBroker: String, urlIss: String) {
            if (urlBroker.isEmpty() && urlIss.isEmpty()) {
                fragment.viewState?.showError(
                    fragment.resources.getString(R.string.deep_link_error_desc),
                    fragment.requireActivity(),
                    true
                )
            } else {
                val fragment = WebViewFragment.newInstance(URL, R.string.investment_services_title, false)
                fragment.setNewUrlBroker(urlBroker)
                fragment.setNewUrlIss(urlIss)
                // The local val shadows the listener's property, so this.fragment is needed to
                // reach the host fragment.
                this.fragment.innerClick(fragment)
            }
        }

        companion object {
            /**
             * An HTML page bundled in the app's assets, loaded by the WebViewFragment in
             * forNskblBrokersAction.
             */
            private const val URL = "file:///android_asset/broker_account.html"
        }
    }
}
