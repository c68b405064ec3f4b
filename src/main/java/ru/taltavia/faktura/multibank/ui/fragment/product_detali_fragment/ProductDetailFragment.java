/*
 * Abstract base fragment that draws the shared header of a product page: the product's main sum
 * with a hide/show toggle, a back button, and optional blocks for currencies, other cards in the
 * account, a loan summary and tabbed pages. onCreate reads the Product from the arguments and
 * derives its Loan. onCreateView inflates the header and finds the shared views, so subclasses
 * must call the show… and setMainSum helpers only after it has run. Whether the sum is hidden is
 * stored in app preferences under the product id, and that state is copied into the settings list
 * held by the fragment-scoped ProductDetailViewModelGoogle. The activity-scoped
 * ProductDetaliViewModel is shared with the detail fragments this one opens; it supplies the
 * transition-name postfix and the last/previous pay product that decide whether a card or account
 * tap goes forward or back.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import kotlin.Pair;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.ProductsFilterHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.BonusTotal;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.DepositContractAccount;
import ru.taltavia.faktura.multibank.model.Limit;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.LoanPayment;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.TitleInterface;
import ru.taltavia.faktura.multibank.ui.adapter.ActionListener;
import ru.taltavia.faktura.multibank.ui.adapter.CurrenciesAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.ViewPagerProductDetailAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.ObjectsFilterDialog;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.LoanPropsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.LoanScheduleFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PayLoanFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.CardInAccountAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.LoanInfoFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.ProductDetailViewModelGoogle;
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.CardBonusTotal;
import ru.taltavia.faktura.multibank.ui.inner.SSLayoutManager;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * Базовый фрагмент, отображающий основную информацию о продукте в шапке страницы продукта.
 * -ProductDetailViewModelGoogle общая вью модель хедера всех фрагментов унаследованных от ProductDetailFragment
 */
public abstract class ProductDetailFragment extends DataDroidFragment implements TitleInterface, View.OnClickListener, BackInterface, CardInAccountAdapter.CardInAccountClickListener {
    /**
     * Key under which getProductArguments stores the product and from which getProduct and getLoan
     * read it back.
     */
    public static final String PRODUCT_KEY = "product_info_key";
    /**
     * Taken from the activity's ViewModelProvider in onCreateView, so its transition postfix and
     * last/previous pay product are shared with every fragment of the same activity.
     */
    protected ProductDetaliViewModel productDetaliViewModel;
    /**
     * Scoped to this fragment; holds the settings list whose visibility item
     * setVisibilityInSettings rewrites.
     */
    ProductDetailViewModelGoogle productDetailViewModelGoogle;
    /**
     * The product itself when its type is 3, the account's loan when its type is 0, and null for
     * any other type; canActionWithProduct and the pay button depend on it.
     */
    protected Loan loan;
    public Product product;
    protected SumTextView mainSum;
    protected LinearLayout header;
    private ViewPagerProductDetailAdapter pagerAdapter;
    protected TextView title;
    protected TextView signHideText;
    protected ImageView imageHideSum;
    protected ImageView imageHideProduct;
    RecyclerView recyclerCurrencies;
    protected ImageView divider;
    private boolean fromMainPage = false;
    /**
     * Currency from the last setMainSum call; setVisibleMainSum shows its symbol in place of a
     * hidden sum.
     */
    private Currency summCurrency;

    /**
     * The product is stored as a Parcelable, so a fragment created with this bundle gets it back
     * in onCreate through getProduct.
     */
    static Bundle getProductArguments(Product product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PRODUCT_KEY, product);
        return bundle;
    }

    /**
     * Gives the same product-to-loan mapping as onCreate without needing a fragment instance: type
     * 0 is cast to Account and its loan is returned, type 3 is cast to Loan, and a missing product
     * or any other type yields null.
     */
    public static Loan getLoan(Bundle arguments) {
        Product product = arguments.getParcelable(PRODUCT_KEY);
        if(product == null) {
            return null;
        }
        switch (product.getProductType()) {
            case 0:
                return ((Account) product).getLoan();
            case 3:
                return (Loan) product;
            default:
                return null;
        }
    }

    /**
     * Arguments must carry a product under PRODUCT_KEY, because onCreate calls getProductType on
     * this result with no null check.
     */
    public static Product getProduct(Bundle arguments) {
        return (Product) arguments.get(PRODUCT_KEY);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        product = getProduct(getArguments());
        if (product.getProductType() == 3) {
            loan = (Loan) product;
        } else if (product.getProductType() == 0) {
            loan = ((Account) product).getLoan();
        }
    }

    @Override
    public boolean customBackBehaviour() {
        return oneProductBackBehaviour();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity scope lets detail fragments opened from this one see the same pay-product
        // history; the second model is private to this page.
        productDetaliViewModel = ViewModelProviders.of(getLifecycleActivity()).get(ProductDetaliViewModel.class);
        productDetailViewModelGoogle = ViewModelProviders.of(this).get(ProductDetailViewModelGoogle.class);
        View vv;
        // In lite mode the layout is inflated into a new RelativeLayout, and that wrapper becomes
        // the root view; otherwise the layout is inflated against the container without attaching
        // to it.
        if (FakturaApp.isLiteMode()) {
            RelativeLayout rl = new RelativeLayout(getContext());
            vv = rl;
            rl.addView(inflater.inflate(getLayout(), rl, false));
        } else {
            vv = inflater.inflate(getLayout(), container, false);
        }
        mainSum = vv.findViewById(R.id.main_sum);
        imageHideSum = vv.findViewById(R.id.image_hide_sum);
        signHideText = vv.findViewById(R.id.sign_hide_sum);
        imageHideProduct = vv.findViewById(R.id.image_hide_product);
        divider = vv.findViewById(R.id.divider_much_card_block);
        // The stored flag is flipped first and then re-read by setVisibleMainSum; in the other
        // order the header would redraw the old state.
        imageHideProduct.setOnClickListener(v -> {
            changeVisibleMainSum();
            setVisibleMainSum();
        });
        vv.findViewById(R.id.card_detali_back_button).setOnClickListener(v -> onBackPressed());
        title = vv.findViewById(R.id.text_name);
        // setTransitionName exists from API 21. Each name is the view id with the shared postfix
        // appended, for example id 2131 and postfix "x" give "2131x", so it matches the names that
        // addSharedViews pairs with these views.
        if (Build.VERSION.SDK_INT >= 21) {
            setTransitionViews();
        }
        return vv;
    }

    private void setTransitionViews() {
        mainSum.setTransitionName(mainSum.getId() + productDetaliViewModel.getTransitionNamePostfix());
        imageHideProduct.setTransitionName(imageHideProduct.getId() + productDetaliViewModel.getTransitionNamePostfix());
        divider.setTransitionName(divider.getId() + productDetaliViewModel.getTransitionNamePostfix());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty sum text means no sum has been written by this point, so the toggle is removed
        // because there is nothing to hide.
        if (mainSum.getText().toString().isEmpty()) {
            imageHideProduct.setVisibility(View.GONE);
        }
    }

    /**
     * Pay actions are allowed only when a loan is attached and reports that it can be paid.
     */
    protected boolean canActionWithProduct() {
        return loan != null && loan.canPay();
    }

    /**
     * Subclasses may override this to name a different product; the base returns the page's own
     * product.
     */
    protected Product getProductForChangeVisibility() {
        return product;
    }

    /**
     * Copies this fragment's arguments into the target's so the product under PRODUCT_KEY travels
     * along. putAll overwrites any target key with the same name, and a target with no arguments
     * shares this fragment's Bundle object.
     */
    protected void goToFragment(Fragment frag) {
        if (frag.getArguments() != null) {
            frag.getArguments().putAll(getArguments());
        } else {
            frag.setArguments(getArguments());
        }
        innerClick(frag);
    }

    /**
     * The properties and schedule screens receive the product through goToFragment, while the pay
     * button builds its fragment directly from the loan.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.all) {
            goToFragment(new LoanPropsFragment());
        } else if (id == R.id.recommended_date_view) {
            goToFragment(new LoanScheduleFragment());
        } else if (id == R.id.btn_with_image) {
            innerClick(PayLoanFragment.newInstance(loan));
        }
    }

    //Список валют для кредитки/счета. Предоставляет выбор валюты суммы.
    void showMultiCurrencies(View header, ArrayList<Currency> currencies, CurrenciesAdapter.ClickListener listener) {
        // The starting selection comes from the "currency_position_in_deposit" argument and is
        // resolved through product.getCurrency. The adapter gets the full list, the current
        // currency, a white circle for unselected items and inverted selection, and it passes taps
        // to the caller's listener.
        recyclerCurrencies = header.findViewById(R.id.recycler_currencies);
        recyclerCurrencies.setVisibility(View.VISIBLE);
        recyclerCurrencies.setLayoutManager(new SSLayoutManager(getLifecycleActivity(), RecyclerView.HORIZONTAL, false));
        Currency currency;
        int position = 0;    //значит, что надо показать основную валютут счета, а не выбранную
        if (getArguments() != null) {
            position = getArguments().getInt("currency_position_in_deposit", 0);
        }
        currency = product.getCurrency(position);
        CurrenciesAdapter adapter = new CurrenciesAdapter(getContext(), currencies, currency);
        adapter.setNonSelectedDrawable(R.drawable.circle_currency_white_20);
        adapter.setListener(listener);
        adapter.setInvertSelection(true);
        recyclerCurrencies.setAdapter(adapter);
    }

    /**
     * The divider is made visible along with the list. With a cardFrom, the adapter gets the
     * account and a list without that card; without one, it gets a null account and every visible
     * card. In both cases it also gets the previous pay product from the shared view model.
     */
    protected void showAnotherCardInAccount(View view, Account account, Card cardFrom) {
        divider.setVisibility(View.VISIBLE);
        RecyclerView recyclerMuchCard = view.findViewById(R.id.recycler_much_card_block);
        recyclerMuchCard.setVisibility(View.VISIBLE);
        recyclerMuchCard.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        CardInAccountAdapter adapter;
        adapter = cardFrom != null ? new CardInAccountAdapter(account, getAllCardInAccount(account, cardFrom), this, productDetaliViewModel.getPreviousPayProduct()) :
                new CardInAccountAdapter(null, getAllCardInAccount(account, null), this, productDetaliViewModel.getPreviousPayProduct());
        recyclerMuchCard.setAdapter(adapter);
    }

    /**
     * Walks the cards of every limit in the account and keeps those that helper.isShowCard accepts
     * under the filter dialog's checkbox value. When cardFrom is given, cards whose ids match it
     * are skipped. An account with no limits or cards gives an empty list.
     */
    protected ArrayList<Card> getAllCardInAccount(Account account, Card cardFrom) {
        ProductsFilterHelper helper = new ProductsFilterHelper(1);
        ArrayList<Card> cards = new ArrayList<>();
        for (Limit limit : account.getLimits()) {
            for (Card card : limit.getCards()) {
                if (cardFrom != null && !card.equalIds(cardFrom) && helper.isShowCard(card, ObjectsFilterDialog.getValueOfCheckbox(0), false)) {
                    cards.add(card);
                } else if (cardFrom == null && helper.isShowCard(card, ObjectsFilterDialog.getValueOfCheckbox(0), false)) {
                    cards.add(card);
                }
            }
        }
        return cards;
    }

    /**
     * Each block is shown only when its data is present, and a null loan leaves the layout as
     * inflated. Debt and next-payment sums use the loan's currency. The debt icon opens
     * LoanInfoFragment, and the next-payment block swaps its image for a pay button that opens
     * PayLoanFragment.
     */
    protected void showLoanBlock(View hoView, Loan loan) {
        SumTextView sumOutStanding = hoView.findViewById(R.id.sum_outstanding__account);
        SumTextView sumNextPayment = hoView.findViewById(R.id.sum_nextPayment);
        TextView textNextPayment = hoView.findViewById(R.id.text_nextPayment);
        if (loan != null) {
            Currency currency = loan.getCurrency();
            if (loan.getOutstandingDebt() != null) {
                hoView.findViewById(R.id.constr_outstanding_account).setVisibility(View.VISIBLE);
                hoView.findViewById(R.id.img_outstanding__account).setOnClickListener(v -> innerClick(new LoanInfoFragment(loan)));
                sumOutStanding.setSum(loan.getOutstandingDebt().getAmount(), currency);
                sumOutStanding.setVisibility(View.VISIBLE);
            }
            LoanPayment nextPayment = loan.getNextPayment();
            if (nextPayment != null) {
                hoView.findViewById(R.id.card_nextPayment).setVisibility(View.VISIBLE);
                hoView.findViewById(R.id.img_nextPayment).setVisibility(View.GONE);
                hoView.findViewById(R.id.btn_pay_next_payment).setVisibility(View.VISIBLE);
                hoView.findViewById(R.id.btn_pay_next_payment).setOnClickListener(v -> {
                    innerClick(PayLoanFragment.newInstance(loan));
                });
                sumNextPayment.setSum(nextPayment.getAmount(), currency);
                textNextPayment.setText(getString(R.string.loans_detail_sum, nextPayment.getDate()));
            }
        }
    }

    //Создание вью пейджера таба для счета/кредитки
    void createViewPager(View vv, Account account, ActionListener listener, String[] tabs, DepositContractAccount contractAccount) {
        // The adapter uses the child fragment manager, so the tab pages belong to this fragment.
        // The TabLayout is attached after the adapter is set, so it builds one tab per page title.
        ViewPager viewPager = vv.findViewById(R.id.viewPager);

        pagerAdapter = null;
        pagerAdapter = new ViewPagerProductDetailAdapter(tabs, getChildFragmentManager(), account, listener, contractAccount);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = vv.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Hides the header views listed here for pages that do not use them.
     */
    void setInvisibleViews(View view) {
        view.findViewById(R.id.icon_product_card).setVisibility(View.GONE);
        view.findViewById(R.id.owner).setVisibility(View.GONE);
        view.findViewById(R.id.pan_mask).setVisibility(View.GONE);
        view.findViewById(R.id.pan).setVisibility(View.GONE);
        view.findViewById(R.id.pan).setVisibility(View.GONE);
        view.findViewById(R.id.block_bonus).setVisibility(View.GONE);
        view.findViewById(R.id.logo1).setVisibility(View.GONE);

    }

    public LinearLayout getHeader() {
        return header;
    }

    @Override
    public void accountClick(Account account) {
        PayProduct previous = productDetaliViewModel.getLastPayProduct();
        if(previous instanceof Account && account.equalIds(previous)) {
            productDetaliViewModel.setPreviousPayProduct(getPayProduct());
            onBackPressed();
            productDetaliViewModel.setLastPayProduct(null);
        }
        else {
            productDetaliViewModel.setLastPayProduct(getPayProduct());
            innerClickWithSharedViews(AccountDetailFragment.newInstance(account, this, true), addSharedViews(null));
        }
    }

    @Override
    public void cardClick(Card card, ArrayList<Pair<View, String>> viewPairs) {
        PayProduct previous = productDetaliViewModel.getLastPayProduct();
        BonusTotal bonusTotal = null;
        if(previous instanceof Card && card.equalIds(previous) && card.getAccount().getActiveCards().getCount() == 1) {
            productDetaliViewModel.setPreviousPayProduct(getPayProduct());
            onBackPressed();
            productDetaliViewModel.setLastPayProduct(null);
        }
        else {
            Fragment fragment = getTargetFragment();
            if (fragment instanceof CardBonusTotal) {
                CardBonusTotal cardBonusTotalFragment = (CardBonusTotal) fragment;
                bonusTotal = cardBonusTotalFragment.getBonusTotalByCard(card);
            }
            productDetaliViewModel.setLastPayProduct(getPayProduct());
            innerClickWithSharedViews(CardDetailFragment.newInstance(card, bonusTotal, this, true), addSharedViews(viewPairs));
        }
    }

    @Override
    public String getTransitionNamepostfix() {
        return productDetaliViewModel.getTransitionNamePostfix();
    }


    /**
     * Sets the transition names again so they agree with the pairs returned. The three header
     * pairs are appended to the caller's list, which is changed in place, or to a new list when it
     * is null.
     */
    private ArrayList<Pair<View, String>> addSharedViews(ArrayList<Pair<View, String>> pairs) {
        if (pairs == null) {
            pairs = new ArrayList<>();
        }
        mainSum.setTransitionName(mainSum.getId() + productDetaliViewModel.getTransitionNamePostfix());
        imageHideProduct.setTransitionName(imageHideProduct.getId() + productDetaliViewModel.getTransitionNamePostfix());
        divider.setTransitionName(divider.getId() + productDetaliViewModel.getTransitionNamePostfix());
        pairs.add(new Pair<>(mainSum, mainSum.getId() + productDetaliViewModel.getTransitionNamePostfix()));
        pairs.add(new Pair<>(imageHideProduct, imageHideProduct.getId() + productDetaliViewModel.getTransitionNamePostfix()));
        pairs.add(new Pair<>(divider, divider.getId() + productDetaliViewModel.getTransitionNamePostfix()));
        return pairs;
    }

    public void setFromMainPage(boolean fromMainPage) {
        this.fromMainPage = fromMainPage;
    }

    public boolean isFromMainPage() {
        return fromMainPage;
    }

    /**
     * The currency must be stored before setVisibleMainSum runs, because that method reads it for
     * the hidden-sum sign.
     */
    void setMainSum(Double sum, Currency currency) {
        mainSum.setSumWithCurrencyColor(sum, currency);
        summCurrency = currency;
        setVisibleMainSum();
    }

    /**
     * The preference defaults to true, so a product that was never toggled shows its sum. apply
     * updates the in-memory preferences at once, so the next read in setVisibleMainSum already
     * sees the flipped value.
     */
    protected void changeVisibleMainSum() {
        boolean isVisibileSum = FakturaApp.getPrefs().getBoolean(product.getProductId(), true);
        FakturaApp.getPrefs().edit().putBoolean(product.getProductId(), !isVisibileSum).apply();
    }

    /**
     * When hidden, the sum is gone and the hide image and sign are shown; the sign uses the
     * currency symbol, or "." when no currency is set. When visible, the sign is INVISIBLE and
     * keeps its space in the layout. The settings list is then brought in line with the same flag.
     */
    protected void setVisibleMainSum() {
        boolean isVisibileSum = FakturaApp.getPrefs().getBoolean(product.getProductId(), true);
        mainSum.setVisibility(isVisibileSum ? View.VISIBLE : View.GONE);
        imageHideSum.setVisibility(isVisibileSum ? View.GONE : View.VISIBLE);
        signHideText.setVisibility(isVisibileSum ? View.INVISIBLE : View.VISIBLE);
        signHideText.setText(!isVisibileSum && summCurrency != null ? summCurrency.getCurrencySymbol() : ".");
        imageHideProduct.setImageResource(isVisibileSum ? R.drawable.ic_close_product : R.drawable.ic_open_product);
        setVisibilityInSettings((ArrayList<SimpleImgAndTextRecourseModel>) productDetailViewModelGoogle.getProductSettingsList().getValue(), isVisibileSum);
    }


    /**
     * Every item with id CHANGE_VISIBILITY_LOCAL is replaced: a visible sum gives the hide icon
     * and hint, and a hidden sum gives the show ones. The list is written back even if no item
     * matched, and a null or empty list is left untouched.
     */
    private void setVisibilityInSettings(ArrayList<SimpleImgAndTextRecourseModel> settingsList, boolean isVisibleSum) {
        if (settingsList != null && !settingsList.isEmpty()) {
            for (int i = 0; i < settingsList.size(); i++) {
                if (settingsList.get(i).getIdForClick() == CHANGE_VISIBILITY_LOCAL) {
                    int iconId = isVisibleSum ? R.drawable.ic_closed_new : R.drawable.ic_opened_new;
                    int hintId = isVisibleSum ? R.string.balance_hide : R.string.balance_show;
                    SimpleImgAndTextRecourseModel newItem = new SimpleImgAndTextRecourseModel(iconId, hintId, CHANGE_VISIBILITY_LOCAL);
                    settingsList.set(i, newItem);
                }
            }
            productDetailViewModelGoogle.setSettingsList(settingsList);
        }
    }
    //Возвращает null, если пункт с таким заголовком уже есть в списке настроек
    protected Integer getTitleForActionCard(int titleId, ArrayList<SimpleImgAndTextRecourseModel> modelArrayList) {
        // Items with a null hint are skipped. For example, a list holding hint 5 with titleId 5
        // gives null, and with titleId 6 gives 6.
        for (SimpleImgAndTextRecourseModel model : modelArrayList) {
            if (model.getHintId() != null && model.getHintId() == titleId) {
                return null;
            }
        }
        return titleId;
    }

    @Override
    public ViewStateInterface getViewState() {
        return null;
    }

    /**
     * Action ids compared with getIdForClick of settings items, so the values must stay distinct;
     * in this class only CHANGE_VISIBILITY_LOCAL is compared.
     */
    final int LOCK_CARD = 0;
    final int UNLOCK_CARD = 1;
    final int REISSUE_ENABLED = 2;
    final int CHANGE_PIN = 3;
    final int IS_VIRTUAL = 4;
    final int IS_CRD = 5;
    final int NEW_LIMIT = 6;
    final static int CHANGE_VISIBILITY = 7;
    final int ADD_GOOGLE_PAY = 8;
    final int BONUS = 9;
    final int SWEET_URL = 10;
    final int CASH = 11;
    final int REPLENISH = 12;
    final int PAY_NEW = 13;
    final int ADD_SAMSUNG_PAY = 14;
    final int PERSONAL_LOYALITY = 15;
    final int BONUS_PROGRAM = 16;
    final int DETAIL = 17;
    final int CLOSE = 18;
    final int RENAME = 19;
    final int TERMS = 21;
    final int CONVECTION = 22;
    final int PAY_DEBT = 23;
    final int PAY_DEBT_ANOTHER_BANK = 24;
    final int EARLY_REPAYMENT = 25;
    final int SCHEDULE = 26;
    final int SUBMIT_APPLICATION = 27;
    final static int CHANGE_VISIBILITY_LOCAL = 28;
    final static int ADDITIONAL_INFO = 29;
    final static int LOAN_INFO = 30;
    final static int SERVICE_RATES = 31;
    final static int CASHBACK_ONLINE = 32;
    final static int CASHBACK = 33;
    final static int IS_DIGITAl = 34;
    final static int SET_UP_TRANSFERS = 35;

    /**
     * Subclasses return the product recorded as last/previous in the shared view model; the base
     * returns null, so taps from it record null.
     */
    protected PayProduct getPayProduct() {
        return null;
    }

    /**
     * Private, so every subclass inflates the same header layout.
     */
    private int getLayout() {
        return R.layout.fragment_detali_top;
    }
}
