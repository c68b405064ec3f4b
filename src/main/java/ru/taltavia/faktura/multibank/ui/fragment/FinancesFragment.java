/*
 * Shows the user's bank products (accounts, cards, deposits, loans) as a list and routes swipe
 * actions to server requests. onCreateView builds the list with a placeholder skeleton, or reuses
 * the base view for HiddenFinancesFragment, and fires the main-page and investing-page requests.
 * Each product action (hide, delete, rename) sets the swipe spinner, sends a request and, through
 * ActionListener, refreshes the data and the menu. updateData is the point where results meet the
 * view: it hides the skeleton, may show a one-time onboarding dialog, re-applies the investing
 * block and pushes fresh account data into an open CardDetailFragment.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.FragmentNotVisibleRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.ChangeProductNameRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.DeleteMPICardRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetMainPageRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.MyInvestingPageRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.ProductVisibilityRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.MainPageInfo;
import ru.taltavia.faktura.multibank.model.MyInvesting;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.ui.FragmentHelper;
import ru.taltavia.faktura.multibank.ui.TitleInterface;
import ru.taltavia.faktura.multibank.ui.adapter.AbstractFinancesAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.FinancesAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.ChangeProductNameDialog;
import ru.taltavia.faktura.multibank.ui.dialog.ObjectsFilterDialog;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.IMainPageViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.onboarding.OnBoardingDialog;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.AccountDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.DepositDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.LoanDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_showcase.ProductShowcaseFragment;
import ru.taltavia.faktura.multibank.ui.inner.FinanceLimitDecoration;
import ru.taltavia.faktura.multibank.ui.inner.SwipeOpenItemTouchHelper;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.request.Request;

public class FinancesFragment extends AbstractFinancesFragment
        implements FinancesAdapter.ClickListenerWithProductActions,
        CardWebViewFragment.ReturnCardHost {

    /**
     * Resolved through Koin when the fragment is constructed. It is used both to hear refresh
     * requests from other screens and to receive main page info from MainPageRequestListener.
     */
    private IMainPageViewModel mainPageViewModel = KoinJavaComponent.get(IMainPageViewModel.class);
    private View filterButton;
    private SkeletonScreen skeletonScreen;
    /**
     * When true, updateData skips the onboarding dialog.
     */
    boolean fakeFragmentFroProductDetailFragment =false;

    /**
     * Stays null until MyInvestListener stores the investing page result; updateData only touches
     * the adapter while it is non-null.
     */
    private MyInvesting myInvesting = null;

    @Override
    protected AbstractFinancesAdapter getAdapter() {
        return FinancesAdapter.newVisibleProducts(this, productsInfo, typeMode);
    }

    /**
     * Builds the card row shown on a detail page from the same item_single layout the list uses,
     * with no click listener. The card is bound for the currently selected bank, and the row is
     * added at index 0 so it sits above the container's other children.
     */
    @Override
    protected void getCardViewForDetailPage(ViewGroup container,
                                            Card card) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_single, container, false);
       AbstractFinancesAdapter.SingleHolder cardHolder =
                new AbstractFinancesAdapter.SingleHolder(view, null);
        cardHolder.setCard(card, BanksHelper.getSelectedBankId());
        container.addView(view,0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView;
        // The hidden-products subclass reuses the base view. The local filterButton here shadows
        // the field, so the field stays null and updateData never reveals a filter button on that
        // screen.
        if (this instanceof HiddenFinancesFragment) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            rootView.findViewById(R.id.financesBackButton).setOnClickListener(v -> onBackPressed());
            TextView financesFragmentTitle = rootView.findViewById(R.id.financesFragmentTitle);
            View filterButton = rootView.findViewById(R.id.financesFilterButton);
            filterButton.setVisibility(View.GONE);
            financesFragmentTitle.setText(typeMode.getHiddenTitle());
        } else {
            rootView = inflater.inflate(getLayout(), container, false);
            viewState = new ViewState(rootView, savedInstanceState,true, R.drawable.empty_finance);
            swipeLayout = viewState.settingSwipeRefreshLayout(R.id.content, savedInstanceState, this);
            recyclerView = rootView.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new FinanceLimitDecoration(getContext()));
            // The skeleton covers the list until the first updateData hides it.
            startSkeletAnim();

            createFinancesFragmentToolbar(rootView);
            // An action elsewhere updates the finances page: the list is asked again.
            mainPageViewModel.needGetMyFinancesPageData().observe(getViewLifecycleOwner(), unit -> onRefresh());
        }
        // The main page is fetched here only when the session reports isMW. Its result does not go
        // into this list; it goes to mainPageViewModel.
        if (Session.getInstance().isMW() ) {
            sendRequest(new GetMainPageRequest().addListener((new MainPageRequestListener(this))));
        }

        // Runs in both branches, so hidden and visible lists both refresh after a card is deleted
        // in the card web view.
        createObserverForDeletingCard();

        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        // When investing accounts are enabled the invest block stays empty until the
        // client's own investing page comes; updateData pushes it into the adapter after each refresh.
        if (bankSettings != null && bankSettings.isInvestingAccountsEnabled()) {
            myInvesting = null;
            sendRequest(new MyInvestingPageRequest().addListener(new MyInvestListener(this)));
        }

        return rootView;
    }

    /**
     * Binds a single stub row (item_finances_stub) over the current adapter. The returned screen
     * is kept so updateData can hide it.
     */
    private void startSkeletAnim() {
        skeletonScreen = Skeleton.bind(recyclerView)
                .adapter(recyclerView.getAdapter())
                .load(R.layout.item_finances_stub)
                .color(R.color.white_A20_color_filter)
                .count(1)
                .angle(30)
                .show();
    }

    private void createFinancesFragmentToolbar(View root) {
        root.findViewById(R.id.financesBackButton).setOnClickListener(v -> onBackPressed());
        filterButton = root.findViewById(R.id.financesFilterButton);
        // The click does nothing until productsInfo has loaded with its filter types. Without this
        // check the dialog would open with nothing to filter.
        filterButton.setOnClickListener(v -> {
            if (productsInfo != null && productsInfo.getFilterTypes() != null) {
                final DialogFragment objectsFilterDialog = ObjectsFilterDialog
                        .newInstance(productsInfo.getFilterTypes());
                // The target fragment lets ObjectsFilterDialog send its result back to this
                // fragment under request code 42.
                objectsFilterDialog.setTargetFragment(this, 42);
                showDialog(objectsFilterDialog);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_my_finances;
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        super.setData(savedInstanceState);
        // The swipe helper is built after the base setData and is given savedInstanceState, so it
        // can take any saved state from there.
        swipeHelper = SwipeOpenItemTouchHelper
                .createOperationActionsHelper(recyclerView, savedInstanceState);
        updateCardDetail();
    }

    /**
     * Only the ALL and ACCOUNTS modes hold the accounts a CardDetailFragment shows. If such a
     * fragment is open, the account with its id is looked up again in the new productsInfo and
     * handed to it. getAccountById may return null when that account is no longer in the data.
     */
    protected void updateCardDetail() {
        if (productsInfo != null && (typeMode == ProductsInfo.TypeMode.ALL
                || typeMode == ProductsInfo.TypeMode.ACCOUNTS)) {
            CardDetailFragment cardDetailFragment = FragmentHelper
                    .getCardDetailFragment(getLifecycleActivity());
            if (cardDetailFragment != null && cardDetailFragment.getLifecycleActivity() != null) {
                Account acc = productsInfo.getAccountById(cardDetailFragment.getAccountId());
                cardDetailFragment.updateArgumentObjects(acc, false);
            }
        }
    }

    @Override
    public void addOtherCard(B2PCard card, int bankId) {
        updateData();
    }

    @Override
    public void onAccountClick(Account account) {
        innerClick(AccountDetailFragment.newInstance(account, this));
    }

    @Override
    public void onCardClick(Card card) {
        innerClick(CardDetailFragment.newInstance(card, getBonusTotalByCard(card), this));
    }

    @Override
    public void onDepositClick(Deposit deposit, int bankId) {
        innerClick(DepositDetailFragment.newInstance(deposit, bankId, this));
    }

    @Override
    public void onLoanClick(Loan loan) {
        innerClick(LoanDetailFragment.newInstance(loan, this));
    }

    @Override
    public void onHiddenProductsClick(View view, ProductsInfo.TypeMode typeMode) {
        addToBackStack(HiddenFinancesFragment.newInstance(view, typeMode, this), null);
    }

    @Override
    public void changeProductVisibility(final Product product) {
        // The spinner is turned off in ActionListener.removeSwipeRefreshing once the request ends.
        swipeLayout.setRefreshing(true);
        // Sends the product id and its current hidden flag. The reply bundle carries the parent
        // id, the product id and a boolean that is applied inverted. For example,
        // saved_bundle_data = true makes both products hidden = false.
        sendRequest(new ProductVisibilityRequest(product.getProductId(), product.isHidden())
                .addListener(new ActionListener(this) {
                    @Override
                    public void setBundle(Bundle resultData) {
                        ((FinancesFragment) fragment).productVisibilityChanged(
                                resultData.getString("parent_pr_id"),
                                resultData.getString("pr_id"),
                                resultData
                                        .getBoolean("saved_bundle_data"));
                    }
                }));
        // onPrepareOptionsMenu reads the spinner set just above, so the filter item is disabled
        // while this request runs.
        invalidateOptionsMenu();
    }

    /**
     * Either id may be missing from productsInfo; each product is updated only if it is found. If
     * productsInfo is null nothing changes and the list is not redrawn.
     */
    private void productVisibilityChanged(String parentId, String productId,
                                          boolean isSpinnerShow) {
        if (productsInfo != null) {
            final Product parentProduct = productsInfo.getProductById(parentId);
            final Product productItem = productsInfo.getProductById(productId);
            if (parentProduct != null) {
                parentProduct.setHidden(!isSpinnerShow);
            }
            if (productItem != null) {
                productItem.setHidden(!isSpinnerShow);
            }
            updateData();
        }
    }

    @Override
    public void updateData() {
        // skeletonScreen is never cleared, so this branch runs on every refresh after the first.
        // showOnBoarding limits itself through a preference flag.
        if (skeletonScreen != null) {
            skeletonScreen.hide();
            if(!fakeFragmentFroProductDetailFragment){
                showOnBoarding();
            }
        }
        // isShowFilter is checked on every refresh, so the button appears as soon as the flag is
        // true. It is never hidden again here.
        if (filterButton != null && isShowFilter) {
            filterButton.setVisibility(View.VISIBLE);
        }

        super.updateData();

        // The investing block is re-applied after each base refresh. The cast expects the list
        // adapter to be a FinancesAdapter, as getAdapter returns.
        if (myInvesting != null) {
            ((FinancesAdapter) recyclerView.getAdapter()).setMyInvesting(myInvesting);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // Runs after the adapter update, so an open card detail gets the same data the list now
        // shows.
        updateCardDetail();
    }

    /**
     * The dialog is offered only when the selected bank allows card-to-card transfers. Its button
     * opens the C2cFragment card-to-card screen through innerClick.
     */
    private void showOnBoarding() {
        androidx.fragment.app.Fragment fragment = null;
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();

        // Проверяем доступны ли переводы с карты на карту
        if (bankSettings != null && bankSettings.isAllowCardToCardTransfer()) {
            fragment = C2cFragment.onlyCardToCard();
        }
        if (fragment != null) {
            final androidx.fragment.app.Fragment clickFragment = fragment;

            OnBoardingDialog dialogFragment = OnBoardingDialog
                    .newInstance(R.drawable.ic_replenish_card_balance_intro,
                            R.string.replenish_card_balance_title,
                            R.string.replenish_card_balance_description,
                            R.string.replenish_card_button_text,
                            () -> innerClick(clickFragment));

            FragmentManager fragmentManager = getFragmentManager();
            SharedPreferences prefs = FakturaApp.getPrefs();
            String showFlagKey = "replenish_card_balance_on_boarding_already_show_key";
            boolean isAlreadyShowed = prefs.getBoolean(showFlagKey, false);
            // The flag is written before the dialog is shown, so it appears at most once per
            // stored preferences. If there is no fragment manager, nothing is shown and the flag
            // stays false, so a later refresh can try again.
            if (fragmentManager != null && !isAlreadyShowed) {
                prefs.edit().putBoolean(showFlagKey, true).apply();
                dialogFragment.show(fragmentManager, showFlagKey);
            }
        }
    }

    @Override
    public void deleteProduct(final Product product) {
        swipeLayout.setRefreshing(true);
        sendRequest(new DeleteMPICardRequest(product.getId())
                .addListener(new ActionListener(this) {
                    @Override
                    public void setBundle(Bundle resultData) {
                        // Only B2PCard products are removed from the local list. Other product
                        // types stay until the next load, but updateData still runs for every
                        // result.
                        if (productsInfo != null && productsInfo.getB2pCards() != null && product instanceof B2PCard)
                            productsInfo.getB2pCards().remove(product);
                        updateData();
                    }
                }));
    }

    @Override
    public void addNewProduct() {
        innerClick(new ProductShowcaseFragment());
    }

    @Override
    public void changeProductName(final Product product, final String name) {
        // An empty or null name sends no request and opens ChangeProductNameDialog for this
        // product instead, with this fragment passed to it.
        if (TextUtils.isEmpty(name)) {
            showDialog(ChangeProductNameDialog.newInstance(product, this));
        } else {
            swipeLayout.setRefreshing(true);
            ChangeProductNameRequest request = new ChangeProductNameRequest(product.getProductId(),
                    name);
            sendRequest(request.addListener(new ActionListener(this) {
                @Override
                public void setBundle(Bundle resultData) {
                    // The local product is renamed only after the server accepts the change. The
                    // screen on top of the back stack then has its title reset when it implements
                    // TitleInterface, so an open detail page shows the new name.
                    product.setName(name);
                    updateData();
                    androidx.fragment.app.Fragment lastFragment = FragmentHelper
                            .getLastInBackStack(fragment.getLifecycleActivity());
                    if (lastFragment instanceof TitleInterface) {
                        ((TitleInterface) lastFragment).setTitle();
                    }
                }
            }));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.filter_btn);
        if (menuItem != null) {
            // Keeps the filter item disabled for as long as the swipe spinner runs.
            menuItem.setEnabled(!swipeLayout.isRefreshing());
        }
    }

    /**
     * Returns true when any request in requestList is a ProductVisibilityRequest that has not come
     * back with an error.
     */
    protected boolean productVisibilityChanging() {
        for (Request request : requestList) {
            if (!request.isReturnWithError() && request instanceof ProductVisibilityRequest) {
                return true;
            }
        }
        return false;
    }


    /**
     * Shared finish step for the visibility, delete and rename requests. Each subclass supplies
     * only setBundle.
     */
    protected abstract static class ActionListener extends OverContentRequestListener<FinancesFragment> {

        ActionListener(FinancesFragment fragment) {
            super(fragment);
        }

        @Override
        protected void removeSwipeRefreshing() {
            // The spinner is stopped before the menu is invalidated, so onPrepareOptionsMenu sees
            // isRefreshing false and enables the filter again.
            super.removeSwipeRefreshing();
            ((FinancesFragment) fragment).swipeLayout.setRefreshing(false);
            // обеспечивает дисейбл меню если не все запросы закончены
            fragment.invalidateOptionsMenu();
            // After the form change listener is told with value 2, the shared finances view model
            // is asked to update as well.
            fragment.actionWithFormChangeListener(2);
            fragment.abstractFinancesViewModel.updateFinances();
        }

    }

    private void createObserverForDeletingCard() {
            // The view model is scoped to the activity, so a deletion event sent from
            // CardWebViewFragment reaches this fragment.
            CardWebViewModel cardWebViewModel =  ViewModelProviders.of(getLifecycleActivity()).get(CardWebViewModel.class);

        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // so onRefresh never runs against a view that is gone.
        cardWebViewModel.getEventDeletingCard().observe(
                getViewLifecycleOwner(),
                aVoid -> {
                    FakturaApp.crashlytics.log("DROID-10744 FinancesFragment createObserverForDeletinggCard");
                    onRefresh();
                });
    }

    @Override
    public void clickInvestProduct(Boolean investmentPortfolio) {
        abstractFinancesViewModel.getTokenForInvest();
    }


    private static class MainPageRequestListener extends InsteadOfContentRequestListener<FinancesFragment> {

        MainPageRequestListener(FinancesFragment fragment) {
            super(fragment, null);
        }

        /**
         * The main page info is read from the result bundle and forwarded only when it is present.
         */
        @Override
        public void setBundle(Bundle resultData) {
            MainPageInfo mainPageInfo = resultData.getParcelable("com.ftc.faktura.extra.mainPageInfo");
            if (mainPageInfo != null) {
                ((FinancesFragment) fragment).mainPageViewModel.updateMainPageInfo(mainPageInfo);
            }
        }
    }

    /**
     * The result is kept in myInvesting, applied on the next updateData, and at once if the
     * adapter is ready.
     */
    private static class MyInvestListener extends FragmentNotVisibleRequestListener<FinancesFragment> {

        MyInvestListener(FinancesFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle resultData) {
            ((FinancesFragment) fragment).myInvesting = (MyInvesting) resultData.getParcelable("json/getMyInvestingPage");
            // instanceof already fails for a null adapter, so a result that arrives before the
            // list exists is only stored for the next updateData.
            if (((FinancesFragment) fragment).recyclerView != null &&
                    ((FinancesFragment) fragment).recyclerView.getAdapter() != null &&
                    ((FinancesFragment) fragment).recyclerView.getAdapter() instanceof FinancesAdapter)
            {
                ((FinancesAdapter) ((FinancesFragment) fragment).recyclerView.getAdapter())
                        .setMyInvesting(((FinancesFragment) fragment).myInvesting);
                ((FinancesFragment) fragment).recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }


}
