/*
 * Turns one bank's product lists into a single flat RecyclerView list made of sections: an
 * optional investments block, then accounts with their cards and pay cards, then loans, deposits
 * and brokerage accounts. Each section has a title row at its start position, its product rows,
 * and a trailing "hidden products" row when the filter hid some of them. init(ProductsInfo)
 * computes every section start and the total row count. getItemViewType, getProduct, getTile and
 * getHiddenType then turn a row position back into a section and an item by comparing it with
 * those starts. The nested holders fill the row views, and any ImageWorker they return is stored
 * back in the adapter's fields for the next bind.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.ProductsFilterHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.CardType;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.DepositContractAccount;
import ru.taltavia.faktura.multibank.model.Limit;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.model.MyInvesting;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.model.TotalAmount;
import ru.taltavia.faktura.multibank.model.TotalsInfo;
import ru.taltavia.faktura.multibank.ui.dialog.ObjectsFilterDialog;
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.IMainPageViewModel;
import ru.taltavia.faktura.multibank.ui.inner.SwipeRecyclerViewHolder;
import ru.taltavia.faktura.multibank.ui.view.HideEmptyImageView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public abstract class AbstractFinancesAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Row type codes returned by getItemViewType. Product rows pass through getProductType, which
     * can also return Integer.MAX_VALUE for CRD accounts; that value matches none of these codes.
     */
    private static final int TYPE_VIEW_STATE = -1;
    protected static final int TYPE_TITLE = 0;
    static final int TYPE_SINGLE = 1;
    static final int TYPE_CARD_IN_LIMIT = 2;
    static final int TYPE_MULTI_DEPOSIT = 3;
    protected static final int TYPE_LITE_CARD = 4;
    private static final int TYPE_HIDDEN_SECTION = 5;
    protected static final int TYPE_ACCOUNT_LOAN_DEPOSIT = 6;
    protected static final int TYPE_TITLE_IS_MW = 7;
    protected static final int TYPE_INVEST_PRODUCT = 8;
    /**
     * Accounts and their visible cards flattened in display order. The account row comes first,
     * then the cards of each of its limits. A CRD account contributes only its cards.
     */
    List<Product> accountsAndCards;
    private List<? extends Product> loans;
    private List<? extends Product> deposits;
    private List<? extends Product> brokerageAccounts;
    private List<B2PCard> b2pCards;
    private ProductsInfo productsInfo;
    protected LayoutInflater inflater;
    protected ClickListener listener;
    ImageWorker bankLogoImageWorker;
    ImageWorker loyaltyImageWorker;
    private boolean hasHiddenAC;
    private boolean hasHiddenLoans;
    private boolean hasHiddenDeposits;
    private boolean hasHiddenBrokerageAccounts;
    /**
     * Section start positions. Each one is the index of that section's title row, and its items
     * follow at start+1 onward. When a section is empty, its start equals the next section's
     * start, because init adds no rows for it.
     */
    private int depositsStartPos;
    private int loansStartPos;
    private int accountsStartPos;
    private int brokerStartPos;
    private int investStartPos;
    /**
     * Index just before the first pay card row, so getProduct maps the row at b2pCardsPos+1 to
     * b2pCards index 0. init sets it only when there is at least one pay card.
     */
    private int b2pCardsPos;
    long currentBankId = BanksHelper.getSelectedBankId();
    /**
     * Number of rows, which is one past the last row of the brokerage section. Each
     * hidden-products row sits at a section end, and the brokerage one is at totalCount-1.
     */
    private int totalCount;
    private ProductsInfo.TypeMode typeMode;
    /**
     * Filter mode passed to every ProductsFilterHelper this adapter creates.
     */
    private int hiddenMode;
    private IMainPageViewModel mainPageViewModel = KoinJavaComponent.get(IMainPageViewModel.class);
    /**
     * When this is non-null, init reserves row 0 for an investments title, plus row 1 for the
     * investment product if the user is an investor.
     */
    private MyInvesting myInvesting = null;

    /**
     * Accounts-only constructor. It builds one section from a plain account list, with the title
     * at 0 and items at 1..size. All later starts and totalCount are set to size+1, so there are
     * no loan, deposit, brokerage or hidden rows. With a null context nothing is set up and the
     * adapter reports zero rows.
     */
    AbstractFinancesAdapter(Context context, List<Account> accounts) {
        if (context != null) {
            inflater = LayoutInflater.from(context);
            typeMode = ProductsInfo.TypeMode.ACCOUNTS;
            hiddenMode = 0;
            init(accounts, true);
            // Every section after accounts starts past the last item, so it is empty. Example:
            // with 4 flattened entries, these all become 5 and rows 0..4 are shown.
            loansStartPos = depositsStartPos = brokerStartPos = totalCount = accountsAndCards.size() + 1;
        }
    }

    /**
     * Full constructor. The inflater, modes and layout are set only when the listener can supply a
     * Context. Otherwise totalCount stays 0 and the list stays empty.
     */
    AbstractFinancesAdapter(ClickListener listener, ProductsInfo productsInfo, ProductsInfo.TypeMode typeMode,
                            int hiddenMode) {
        this.listener = listener;
        if (listener != null && listener.getContext() != null) {
            inflater = LayoutInflater.from(listener.getContext());
            this.typeMode = typeMode;
            this.hiddenMode = hiddenMode;
            init(productsInfo);
        }
    }

    /**
     * Shows a card's bonus balance and loyalty icon, or hides both. Both views must exist; if
     * either is null the worker is returned unchanged. The icon and the amount share one tint, the
     * active colour when the bonus is available and the inactive one otherwise. The possibly
     * replaced ImageWorker is returned so the caller can pass it back in on the next call.
     */
    private static ImageWorker setBonusInfoForView(Context context,
                                                   ImageWorker worker,
                                                   SumTextView sumView,
                                                   ImageView iconView, Card card, long currentBankId) {
        Double bonusBalance = card.getBonusBalanceOnList();
        boolean isBonusAvailable = card.isBonusAvailable();

        LoyaltySettings loyaltySettings =
                card.getLoyaltySettings(currentBankId);

        if (sumView == null || iconView == null) {
            return worker;
        }

        // A missing loyalty configuration for this bank or a missing balance hides both views
        // rather than showing an empty amount.
        if (loyaltySettings == null || bonusBalance == null) {
            sumView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else {
            sumView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);

            int color = isBonusAvailable ?
                    loyaltySettings.getActiveColor(context) :
                    loyaltySettings.getInactiveColor(context);
            sumView.setTextColor(color);
            sumView.setSum(bonusBalance, null);
            iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            worker = ImageWorker.loadLoyaltyIcon(worker, loyaltySettings.getListIcon(), iconView);
        }
        return worker;
    }

    /**
     * Recomputes all section starts and totalCount from productsInfo, using typeMode to decide
     * which sections get content. Each section's count includes its hidden-products row. A section
     * with count n takes n+1 rows (title plus items) and an empty one takes none. When
     * productsInfo or its accounts list is null, only the investment fields are touched and
     * earlier positions are kept.
     */
    public void init(ProductsInfo productsInfo) {
        ProductsFilterHelper helper;
        int count;
        this.productsInfo = productsInfo;
        int investRecourceCount = 0;
        // The investments block always starts at row 0. It holds a title and, only for an
        // investor, one product row.
        if (myInvesting != null) {
            investStartPos = 0;
            if (myInvesting.isInvestor()) {
                investRecourceCount = 1;
            }
        }
        if (productsInfo != null && productsInfo.getAccounts() != null) {
            // Example: with investing data and an investor, the title is at 0, the product at 1
            // and accountsStartPos is 2. For a non-investor it is 1. Without investing data it is
            // 0.
            accountsStartPos = myInvesting != null ? investStartPos + investRecourceCount + 1 : investRecourceCount;

            count = 0;
            if (typeMode == ProductsInfo.TypeMode.ALL || typeMode == ProductsInfo.TypeMode.ACCOUNTS) {
                // init(accounts, false) fills accountsAndCards and returns the helper whose hidden
                // flag tells whether to add a hidden row. Pay cards are filtered separately and
                // appended after the accounts and cards.
                helper = init(productsInfo.getAccounts(), false);
                count += accountsAndCards == null ? 0 : accountsAndCards.size();
                b2pCards = new ProductsFilterHelper<>(hiddenMode).getVisibleProducts(productsInfo.getB2pCards(), true);
                int b2pCardsSize = (b2pCards == null ? 0 : b2pCards.size());
                if(b2pCardsSize > 0){
                    // Example: accountsStartPos 0 with 3 accounts and cards gives b2pCardsPos 3,
                    // so 2 pay cards occupy rows 4 and 5. With a hidden row at 6, loansStartPos
                    // becomes 0+6+1 = 7.
                    b2pCardsPos = accountsStartPos + count;
                    count += b2pCardsSize;
                }
                hasHiddenAC = helper != null && helper.hasHiddenProducts();
                if (hasHiddenAC) {
                    count++;
                }
            }

            loansStartPos = accountsStartPos + (count > 0 ? count + 1 : 0);
            count = 0;
            if (typeMode == ProductsInfo.TypeMode.ALL || typeMode == ProductsInfo.TypeMode.LOANS) {
                helper = new ProductsFilterHelper<>(hiddenMode);
                // Loans, deposits and brokerage accounts each use a fresh helper, so every hidden
                // flag reflects only its own section. The second argument is passed through to the
                // helper as given.
                loans = helper.getVisibleProducts(productsInfo.getLoans(), 2);
                count += loans == null ? 0 : loans.size();
                hasHiddenLoans = helper.hasHiddenProducts();
                if (hasHiddenLoans) {
                    count++;
                }
            }

            depositsStartPos = loansStartPos + (count > 0 ? count + 1 : 0);

            count = 0;
            if (typeMode == ProductsInfo.TypeMode.ALL || typeMode == ProductsInfo.TypeMode.DEPOSITS) {
                helper = new ProductsFilterHelper<>(hiddenMode);
                deposits = helper.getVisibleProducts(productsInfo.getDeposits(), TYPE_SINGLE);
                count += deposits == null ? 0 : deposits.size();
                hasHiddenDeposits = helper.hasHiddenProducts();
                if (hasHiddenDeposits) {
                    count++;
                }
            }

            brokerStartPos = depositsStartPos + (count > 0 ? count + 1 : 0);
            count = 0;

            if (typeMode == ProductsInfo.TypeMode.ALL || typeMode == ProductsInfo.TypeMode.BROKERAGE_ACCOUNT) {
                helper = new ProductsFilterHelper<>(hiddenMode);
                brokerageAccounts = helper.getVisibleProducts(productsInfo.getBrokerageAccount(), TYPE_LITE_CARD);
                count += brokerageAccounts == null ? 0 : brokerageAccounts.size();
                hasHiddenBrokerageAccounts = helper.hasHiddenProducts();
                if (hasHiddenBrokerageAccounts) {
                    count++;
                }
            }

            // The count>0 test mirrors the other sections: a zero count adds nothing, so an empty
            // brokerage section leaves totalCount equal to brokerStartPos.
            totalCount = brokerStartPos + (count > 0 ? count + 1 : count);
        }
    }

    /**
     * Chooses the row type for a product. A CRD account gets Integer.MAX_VALUE, which matches no
     * declared type. An open multi-currency deposit gets the multi-deposit layout and a closed one
     * the plain layout. A card gets the in-limit layout when more than one visible card shares its
     * limit. Any other product is a single row.
     */
    protected int getProductType(Product product) {
        if (product instanceof Account) {
            return ((Account) product).isCRD() ? Integer.MAX_VALUE : TYPE_ACCOUNT_LOAN_DEPOSIT;
        } else if (product instanceof Deposit) {
            return ((Deposit) product).isMultiCurrency() && !product.isClose() ? TYPE_MULTI_DEPOSIT : TYPE_ACCOUNT_LOAN_DEPOSIT;
        } else if (product instanceof Loan) {
            return TYPE_ACCOUNT_LOAN_DEPOSIT;
        } else if (product instanceof Card) {
            return getVisibleCardCountInLimit((Card) product, true) > 1 ? TYPE_CARD_IN_LIMIT : TYPE_SINGLE;
        }
        return TYPE_SINGLE;
    }

    /**
     * Counts the visible cards that share this card's limit, looking only at accountsAndCards. The
     * cacheOnly flag is passed through to the helper as given.
     */
    public int getVisibleCardCountInLimit(Card card, boolean cacheOnly) {
        return ProductsFilterHelper.getVisibleCardCountInLimit(accountsAndCards, card, cacheOnly);
    }

    /**
     * Creates only the state container and hidden-section rows here. Any other type gets an empty
     * placeholder view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_VIEW_STATE:
                // Wraps the listener's existing state container instead of inflating a layout.
                // This needs a non-null listener, which the accounts-only constructor never sets.
                View view = listener.getViewState().getContainer();
                return new FakeHolder(view);

            case TYPE_HIDDEN_SECTION:
                view = inflater.inflate(R.layout.finance_hidden_section, parent, false);
                return new HiddenSectionHolder(view, this);

            default:
                return new FakeHolder(new View(parent.getContext()));
        }
    }

    /**
     * @param accounts        list of accounts
     * @param fromConstructor is constructor
     */
    protected ProductsFilterHelper<Account> init(List<Account> accounts, boolean fromConstructor) {
        if (accounts == null) {
            return null;
        }
        boolean showHiddenCards = !fromConstructor
                && ObjectsFilterDialog.getValueOfCheckbox(0);

        // Each account is told whether hidden cards are shown before filtering, so the helper sees
        // the current choice.
        for (Account a : accounts) {
            a.defineExistenceHiddenCards(showHiddenCards);
        }

        ProductsFilterHelper helper = new ProductsFilterHelper<>(hiddenMode);
        if (!fromConstructor) {
            accounts = helper.getVisibleProducts(accounts, TYPE_LITE_CARD);
        }

        // Rebuilt from scratch on every call, so products from an earlier init never linger. The
        // capacity of twice the account count is only a sizing hint.
        accountsAndCards = new ArrayList<>(accounts == null ? 0 : accounts.size() * 2);
        if (accounts == null) {
            return helper;
        }

        for (Account account : accounts) {
            if (!account.isCRD()) {
                accountsAndCards.add(account);
            }
            boolean hasCRD = false;
            for (Limit l : account.getLimits()) {
                for (Card c : l.getCards()) {
                    // A card is added only when the helper accepts it under the current
                    // hidden-card choice. Cards keep the order of limits, and within each limit
                    // the order of its cards.
                    if (helper.isShowCard(c, showHiddenCards, fromConstructor)) {
                        if (account.isCRD() && !hasCRD) {
                            hasCRD = true;
                        }
                        accountsAndCards.add(c);
                    }
                }
            }
        }

        return helper;
    }

    /**
     * The checks run in a fixed order, and that order decides ties. Hidden rows win first. Next
     * come MW title rows for the accounts and deposits sections, then the investments title and
     * product. Then the remaining section titles, and finally product rows. Example: if loans and
     * deposits are both empty, loansStartPos == depositsStartPos, and in MW mode that row becomes
     * an MW title.
     */
    @Override
    public int getItemViewType(int position) {
        // Each hidden row is the last row of its section, which is the row just before the next
        // section's start.
        if ((position == loansStartPos - 1 && hasHiddenAC)
                || (position == depositsStartPos - 1 && hasHiddenLoans)
                || (position == brokerStartPos - 1 && hasHiddenDeposits)
                || (position == totalCount - 1 && hasHiddenBrokerageAccounts)) {
            return TYPE_HIDDEN_SECTION;
        } else if ((position == accountsStartPos || position == depositsStartPos) && Session.getInstance().isMW()) {
            return TYPE_TITLE_IS_MW;
        } else if (position == investStartPos && myInvesting != null) {
            return TYPE_TITLE;
        } else if (myInvesting != null && position < accountsStartPos) {
            return TYPE_INVEST_PRODUCT;
        } else if (position == accountsStartPos || position == loansStartPos ||
                position == depositsStartPos || position == brokerStartPos) {
            return TYPE_TITLE;
        } else {
            Product product = getProduct(position);
            return getProductType(product);
        }
    }

    /**
     * True when nothing follows the accounts title position, meaning every section is empty.
     */
    public boolean emptyList() {
        return accountsStartPos == totalCount;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    /**
     * Maps a product row to its list, checking sections from last to first. The first section
     * whose start lies below the position and whose list is non-empty wins. The index subtracts
     * the start and one more for the title. Example: deposits starting at 10 means row 12 is
     * deposits index 1. Returns null when no section matches.
     */
    protected Product getProduct(int position) {
        if(position > brokerStartPos && brokerageAccounts != null && !brokerageAccounts.isEmpty()){
            return brokerageAccounts.get(position - brokerStartPos - 1);
        }
        if(position > depositsStartPos && deposits != null && !deposits.isEmpty()){
            return deposits.get(position - depositsStartPos - 1);
        }
        if(position > loansStartPos && loans != null && !loans.isEmpty()){
            return loans.get(position - loansStartPos - 1);
        }
        // Pay card rows follow the account and card rows and are checked first, so rows past
        // b2pCardsPos never reach accountsAndCards.
        if(position > b2pCardsPos && b2pCards != null && !b2pCards.isEmpty()){
            return b2pCards.get(position - b2pCardsPos - 1);
        }
        if(position > accountsStartPos && accountsAndCards != null && !accountsAndCards.isEmpty()){
            return accountsAndCards.get(position - accountsStartPos - 1);
        }
        return null;
    }

    /**
     * Picks the title string for a section start. The loans title is used only when the loans
     * section is non-empty, meaning depositsStartPos lies past it. Otherwise the shared position
     * falls through to deposits or, below it, accounts. The brokerage title is checked first, so
     * it wins when it shares a position with an empty deposits section.
     */
    protected int getTile(int position) {
        if (position == brokerStartPos) {
            return R.string.brokerage_accounts;
        } else if (position == investStartPos && myInvesting != null) {
            return R.string.investments;
        } else if (position == loansStartPos && depositsStartPos > loansStartPos) {
            return R.string.loans;
        } else if (position == depositsStartPos) {
            return R.string.deposits;
        } else {
            return R.string.accounts;
        }
    }

    /**
     * Builds the MW total text from the main page view model, using deposit totals at the deposits
     * title and account totals elsewhere. The label is followed by a space and then one formatted
     * amount per line, so two totals give "label A\nB". Returns null when no totals list exists,
     * and the title row then hides the total view.
     */
    protected String getTotalAmountText(int position, Resources resources) {
        TotalsInfo totalsInfo;
        if (position == depositsStartPos) {
            totalsInfo = mainPageViewModel.getDepositTotalsInfo();
        } else {
            totalsInfo = mainPageViewModel.getAccountTotalsInfo();
        }
        if (totalsInfo != null && totalsInfo.getTotalsList() != null) {
            StringBuilder totalText = new StringBuilder();
            totalText.append(resources.getString(R.string.total_amount))
                    .append(" ");
            boolean firsString = true;
            for (TotalAmount totalAmount : totalsInfo.getTotalsList()) {
                if (!firsString) {
                    totalText.append("\n");
                }
                boolean notZero = true;
                totalText.append(totalAmount.formatTotalAmount(notZero));
                firsString = false;
            }
            return totalText.toString();
        }
        return null;
    }

    /**
     * Mirrors the hidden-row checks of getItemViewType, in reverse section order, to tell which
     * section a hidden row belongs to. Any position that matches none of them maps to ACCOUNTS.
     */
    private ProductsInfo.TypeMode getHiddenType(int position) {
        return ((position == totalCount - 1 && hasHiddenBrokerageAccounts) ?
                ProductsInfo.TypeMode.BROKERAGE_ACCOUNT :
                (position == brokerStartPos - 1 && hasHiddenDeposits) ?
                        ProductsInfo.TypeMode.DEPOSITS :
                        (position == depositsStartPos - 1 && hasHiddenLoans) ?
                                ProductsInfo.TypeMode.LOANS :
                                ProductsInfo.TypeMode.ACCOUNTS);
    }

    protected abstract int getDepositCurrencyLayout();

    /**
     * Binds one currency of a multi-currency deposit into the container's child at that index. A
     * missing child is inflated and appended. The holder is cached in the view's tag by the
     * CurrencyDepositHolder constructor, so reused views skip the lookups. The divider is hidden
     * under the last contract account only.
     */
    private void getDepositCurrency(View view, Deposit product, int currencyPosition, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(getDepositCurrencyLayout(), parent, false);
            parent.addView(view);
        }
        CurrencyDepositHolder currencyDepositHolder = (CurrencyDepositHolder) view.getTag();
        if (currencyDepositHolder == null) {
            currencyDepositHolder = new CurrencyDepositHolder(view, this);
        }
        currencyDepositHolder.setProduct(product, currencyPosition, true);
        if (currencyDepositHolder.divider != null) {
            currencyDepositHolder.divider.setVisibility(product.getContractAccounts().size() - 1 == currencyPosition ?
                    View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reads the tags that BaseHolder.setProduct stores on each product row, so click handling can
     * find the row's product and currency index.
     */
    protected Product getProductByView(View view) {
        Object obj = UiUtils.getTagByView(view, R.id.tag_req_key);
        return (Product) obj;
    }

    protected int getPositionByView(View view) {
        Object obj = UiUtils.getTagByView(view, R.id.tag_position);
        // An untagged view yields index 0.
        return obj == null ? 0 : (int) obj;
    }

    /**
     * Pay cards load a bank logo and payment logo through the shared worker, and the possibly new
     * worker is returned to the caller. Every other product uses its own drawable resource.
     */
    private static ImageWorker setProductIcon(ImageView imageView, Product product, ImageWorker bankLogoImageWorker) {
        if (product instanceof B2PCard) {
            B2PCard b2pCard = (B2PCard) product;
            bankLogoImageWorker = ImageWorker.loadBankLogo(bankLogoImageWorker, imageView, b2pCard.getBankIcon(),
                    b2pCard.getPayLogo());
        } else {
            imageView.setImageResource(product.getIcon());
        }
        return bankLogoImageWorker;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fills a row according to the type getItemViewType gives for the same position, so the
        // holder cast here must match what onCreateViewHolder built for that type. Types with no
        // case here, including TYPE_CARD_IN_LIMIT, are left as created.
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                ((TitleHolder) holder).title.setText(getTile(position));
                ((TitleHolder) holder).drawDivider(position);
                if (myInvesting != null && position == investStartPos) {
                    ((TitleHolder) holder).addInvestor(myInvesting.isInvestor());
                }
                break;
            case TYPE_SINGLE:
                Product product = getProduct(position);
                SingleHolder singleHolder = (SingleHolder) holder;
                if (product != null) {
                    // The image workers returned by the holder are kept in adapter fields, so each
                    // later bind passes in the worker from the previous one.
                    bankLogoImageWorker = singleHolder.setProduct(product, bankLogoImageWorker, false);
                    loyaltyImageWorker = singleHolder.setBonusInfo(product, loyaltyImageWorker, currentBankId);
                }
                boolean showAccount = false;
                if (product instanceof Card) {
                    Card card = (Card) product;

                    //кнока отображается только для первой карты, перед которой показывается счет на лимите
                    showAccount = !ProductsFilterHelper.hasPreviousInLimit(accountsAndCards, card, TYPE_SINGLE)
                            && !card.getAccount().isCRD();
                }
                // showAccount swaps the limit sign and divider on, and trades the 16dp logo margin
                // and top margin for the 4dp one.
                singleHolder.sign.setVisibility(showAccount ? View.VISIBLE : View.GONE);
                singleHolder.divider.setVisibility(showAccount ? View.VISIBLE : View.GONE);
                singleHolder.marginLogo16dp.setVisibility(!showAccount ? View.VISIBLE : View.GONE);
                singleHolder.marginLogo4dp.setVisibility(showAccount ? View.VISIBLE : View.GONE);
                singleHolder.topMarginView.setVisibility(!showAccount ? View.VISIBLE : View.GONE);
                break;
            case TYPE_MULTI_DEPOSIT:
                MultiDepositHolder depositHolder = (MultiDepositHolder) holder;
                Deposit deposit = (Deposit) getProduct(position);

                depositHolder.setProduct(deposit);

                if (deposit != null) {
                    // Binds one child view per contract account, reusing existing children. It
                    // then removes any children left over from a previous, larger deposit, from
                    // the end. Example: 3 old children and 2 currencies remove index 2 only.
                    int count = deposit.getContractAccounts().size();
                    for (int i = 0; i < count; i++) {
                        getDepositCurrency(depositHolder.listView.getChildAt(i),
                                deposit, i, depositHolder.listView);
                    }
                    for (int j = depositHolder.listView.getChildCount() - 1; j >= count; j--) {
                        depositHolder.listView.removeViewAt(j);
                    }
                }
                break;
            case TYPE_HIDDEN_SECTION:
                HiddenSectionHolder sectionHolder = (HiddenSectionHolder) holder;
                sectionHolder.setMode(getHiddenType(position));
                break;
            case TYPE_ACCOUNT_LOAN_DEPOSIT: {
                Product accountOrLoan = getProduct(position);
                SingleHolder accountOrLoanHolder = (SingleHolder) holder;
                if (accountOrLoan != null) {
                    // A product found in the brokerage list is shown with the brokerage account
                    // icon instead of the plain account icon.
                    boolean needDrawBalance = brokerageAccounts != null &&  brokerageAccounts.contains(accountOrLoan);
                    bankLogoImageWorker = accountOrLoanHolder.setProduct(accountOrLoan, bankLogoImageWorker, needDrawBalance);
                    loyaltyImageWorker = accountOrLoanHolder.setBonusInfo(accountOrLoan, loyaltyImageWorker, currentBankId);
                }
                break;
            }
            case TYPE_TITLE_IS_MW:
                TitleHolder mwTitleHolder = (TitleHolder) holder;
                // MW titles carry a total under the heading. When no totals exist, that view is
                // hidden rather than left with stale text from a recycled row.
                String totalAmountText =
                        getTotalAmountText(position, mwTitleHolder.title.getResources());
                if (totalAmountText != null) {
                    mwTitleHolder.totalSumm.setText(totalAmountText);
                }
                mwTitleHolder.totalSumm.setVisibility(totalAmountText != null ? View.VISIBLE : View.GONE);
                mwTitleHolder.title.setText(getTile(position));
                mwTitleHolder.drawDivider(position);
                if (myInvesting != null && position == investStartPos) {
                    mwTitleHolder.addInvestor(myInvesting.isInvestor());
                }
                break;
            case TYPE_INVEST_PRODUCT:
                SingleHolder investHolder = (SingleHolder) holder;
                investHolder.setInvestProduct(myInvesting);
                break;
            default:
                break;
        }
    }

    /**
     * Changing the investing data shifts every later section. init runs again with the current
     * productsInfo so positions include or drop the investment rows.
     */
    public void setMyInvesting(MyInvesting myInvesting) {
        this.myInvesting = myInvesting;
        init(productsInfo);
    }

    /**
     * Callbacks and context source for the adapter. getContext decides whether the adapter is set
     * up at all, and getViewState supplies the state row's view.
     */
    public interface ClickListener {
        void onAccountClick(Account account);

        void onCardClick(Card card);

        void onLoanClick(Loan loan);

        void onDepositClick(Deposit item, int currencyPosition);

        void addNewProduct();

        void clickInvestProduct(Boolean isInvestor);

        ViewState getViewState();

        Context getContext();
    }

    /**
     * Base for swipeable product rows. When the swipe actions view exists, its show, hide, rename
     * and delete buttons all report to the given click listener.
     */
    protected abstract static class BaseHolder extends SwipeRecyclerViewHolder {
        View deleteBtn;
        View hideBtn;
        View showBtn;
        View renameBtn;

        BaseHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
            if (actions != null) {
                showBtn = actions.findViewById(R.id.show_btn);
                showBtn.setOnClickListener(listener);
                hideBtn = actions.findViewById(R.id.hide_btn);
                hideBtn.setOnClickListener(listener);
                renameBtn = actions.findViewById(R.id.rename_btn);
                renameBtn.setOnClickListener(listener);
                deleteBtn = actions.findViewById(R.id.delete_btn);
                deleteBtn.setOnClickListener(listener);
            }
        }

        /**
         * Tags the row with its product and index for getProductByView and getPositionByView.
         * Exactly one of show and hide is offered, depending on whether the product is hidden, and
         * neither appears when its visibility can't change.
         */
        protected void setProduct(Product product, int curPosition, boolean emptyName) {
            itemView.setTag(R.id.tag_req_key, product);
            itemView.setTag(R.id.tag_position, curPosition);

            if (actions != null) {
                if (product.canChangeVisibility()) {
                    showBtn.setVisibility(product.isHidden() ? View.VISIBLE : View.GONE);
                    hideBtn.setVisibility(product.isHidden() ? View.GONE : View.VISIBLE);
                } else {
                    showBtn.setVisibility(View.GONE);
                    hideBtn.setVisibility(View.GONE);
                }
                renameBtn.setVisibility(product.canRename() ? View.VISIBLE : View.GONE);
                deleteBtn.setVisibility(product.canDelete() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Row showing one amount of a product, selected by a currency index, with the next payment
     * amount and date. Its constructor caches itself in the view's tag, which getDepositCurrency
     * relies on to reuse views.
     */
    protected static class CurrencyDepositHolder extends BaseHolder {
        TextView nextPayment;
        TextView nextDate;
        TextView secondary;
        SumTextView sum;
        SumTextView secondarySum;
        View divider;

        CurrencyDepositHolder(View view, View.OnClickListener listener) {
            super(view, listener);
            sum = view.findViewById(R.id.right_top);
            secondary = view.findViewById(R.id.left_bottom);
            secondarySum = view.findViewById(R.id.right_bottom);
            divider = view.findViewById(R.id.divider);

            nextDate = view.findViewById(R.id.item_single_next_date);
            nextPayment = view.findViewById(R.id.item_single_next_payment);
            view.setTag(this);
        }

        @Override
        protected void setProduct(Product product, int currencyPosition, boolean emptyName) {
            super.setProduct(product, currencyPosition, emptyName);
            sum.setSum(product.getListSum(currencyPosition), product.getCurrency(currencyPosition));

            if (product instanceof Card || product instanceof B2PCard || emptyName) {

                if (nextPayment != null) {
                    nextPayment.setVisibility(View.GONE);
                }

                if (nextDate != null) {
                    nextDate.setVisibility(View.GONE);
                }

                Double nextSum = product.getNextListSum(currencyPosition);

                if (nextSum == null) {
                    secondarySum.setVisibility(View.GONE);
                } else {
                    secondarySum.setVisibility(View.VISIBLE);
                    secondarySum.setSum(nextSum, product.getCurrency(currencyPosition));
                }

                String nextPayString = product.getNextDate(secondary.getContext(), nextSum);

                if (nextPayString == null || nextPayString.isEmpty()) {
                    secondary.setVisibility(View.GONE);
                } else {
                    secondary.setVisibility(View.VISIBLE);
                    secondary.setText(nextPayString);
                }
            } else {

                if (secondarySum != null) {
                    secondarySum.setVisibility(View.GONE);
                }

                if (secondary != null) {
                    secondary.setVisibility(View.GONE);
                }

                Double nextSum = product.getNextListSum(currencyPosition);

                // This branch dereferences nextPayment and nextDate without a null check, so any
                // layout bound through it must contain both views.
                if (nextSum == null) {
                    nextPayment.setVisibility(View.GONE);
                } else {
                    nextPayment.setVisibility(View.VISIBLE);
                    String price = NumberUtils.formatSum(nextSum) + " " + product.getCurrency(currencyPosition).getCurrencySymbol();
                    nextPayment.setText(price);
                }

                String nextPayString = product.getNextDate(nextDate.getContext(), nextSum);

                if (nextPayString == null || nextPayString.isEmpty()) {
                    nextDate.setVisibility(View.GONE);
                } else {
                    nextDate.setVisibility(View.VISIBLE);
                    nextDate.setText(nextPayString);
                }
            }

            // For a card, the visible secondary line is replaced by the masked last four digits of
            // its number.
            if (product instanceof Card && secondary.getVisibility() == View.VISIBLE) {
                String last4Pan = secondary.getContext().getResources().getString(R.string.pan_mask, ((Card) product).getLast4Pan());
                secondary.setText(last4Pan);
            }

            // For deposits, the next-amount view (secondarySum when emptyName, otherwise
            // nextPayment) is shown only when a next date exists for the first contract account's
            // next interest amount. This overrides the visibility set above.
            if (product instanceof Deposit) {
                DepositContractAccount contractAccount = ((Deposit) product).getContractAccounts().get(0);
                TextView showNext = emptyName ? secondarySum : nextPayment;
                showNext.setVisibility(product.getNextDate(showNext.getContext(), contractAccount.getNextInterestAmount()) == null ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Row that opens a section's hidden products. The adapter is its click listener, and the
     * section's mode is stored in the row's tag.
     */
    protected static class HiddenSectionHolder extends RecyclerView.ViewHolder {
        TextView name;

        HiddenSectionHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            name = itemView.findViewById(R.id.name);
        }

        protected void setMode(ProductsInfo.TypeMode mode) {
            itemView.setTag(R.id.tag_req_key, mode);
            name.setText(mode.getHiddenTitle());
        }
    }


    protected static class FakeHolder extends RecyclerView.ViewHolder {
        FakeHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Multi-currency deposit row. It shows the deposit name and holds the container that
     * onBindViewHolder fills with one child per contract account.
     */
    protected static class MultiDepositHolder extends BaseHolder {
        TextView name;
        LinearLayout listView;

        MultiDepositHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
            listView = itemView.findViewById(R.id.currency_list);
            name = itemView.findViewById(R.id.name);
        }

        /**
         * Tags the row with currency index 0 so a click on the header maps to the first currency.
         */
        protected void setProduct(Product product) {
            super.setProduct(product, 0, true);
            name.setText(product.getProductName());
        }
    }

    /**
     * Section title row. Whether the header shows depends on showHeader. The add-product button
     * also requires the selected bank to allow the product showcase, which counts as allowed when
     * no bank settings exist.
     */
    protected static class TitleHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView totalSumm;
        ImageView divider;
        ImageView addNew;
        CardView cardAdd;
        private boolean allowShowProductShowcaseFragment;
        private BankSettings selectedBankSettings;
        ConstraintLayout addNewProduct;
        private Boolean showHeader;

        TitleHolder(View itemView, View.OnClickListener listener, Boolean showHeader) {
            super(itemView);
            this.showHeader = showHeader;
            title = itemView.findViewById(R.id.header_name);
            divider = itemView.findViewById(R.id.top_divider);
            addNew = itemView.findViewById(R.id.add_new_product);
            addNew.setOnClickListener(listener);
            cardAdd = itemView.findViewById(R.id.open_new_product);
            addNewProduct = itemView.findViewById(R.id.constr_open_new_product);
            addNewProduct.setOnClickListener(listener);
            selectedBankSettings = BanksHelper.getSelectedBankSettings();
            allowShowProductShowcaseFragment = selectedBankSettings == null || selectedBankSettings.isAllowShowProductShowcaseFragment();
            addNewProduct.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            addNew.setVisibility((showHeader && allowShowProductShowcaseFragment) ? View.VISIBLE : View.GONE);
            title.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            totalSumm = itemView.findViewById(R.id.text_total_summ);
        }

        /**
         * Only the first row of the list skips the top divider and may show the open-new-product
         * card.
         */
        void drawDivider(int position) {
            divider.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
            cardAdd.setVisibility(position == 0 && showHeader && allowShowProductShowcaseFragment ? View.VISIBLE : View.GONE);
        }

        /**
         * In the investments title, the add button is shown only to non-investors. It is tagged
         * with the investments string id, presumably so its click can be told apart from other add
         * buttons.
         */
        void addInvestor(boolean isPositive) {
            addNew.setVisibility(!isPositive ? View.VISIBLE : View.GONE);
            addNew.setTag(R.string.investments);
        }
    }

    /**
     * Single product row used for accounts, cards, loans, deposits and the investment product. It
     * adds the logo, status badge, name and limit-related spacing.
     */
    public static class SingleHolder extends CurrencyDepositHolder {
        HideEmptyImageView logo;
        ImageView statusCardImage;
        TextView statusText;
        ImageView bonusImage;
        TextView name;
        ImageView divider;
        private ImageView logoCardType;
        private ImageView sign;
        private View topMarginView;
        private View marginLogo16dp;
        private View marginLogo4dp;

        public SingleHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
            logoCardType = itemView.findViewById(R.id.logo_card_type);
            logo = itemView.findViewById(R.id.logo);
            statusCardImage = itemView.findViewById(R.id.card_status_image);
            statusText = itemView.findViewById(R.id.item_single_status_product_text);
            name = itemView.findViewById(R.id.left_top);
            sign = itemView.findViewById(R.id.limit_account_sign);
            // When the layout has no right_bottom view, the bonus amount view stands in as
            // secondarySum, and only then is the bonus image looked up.
            if (secondarySum == null) {
                secondarySum = itemView.findViewById(R.id.bonus_amount);
                bonusImage = itemView.findViewById(R.id.bonus_image);
            }
            divider = itemView.findViewById(R.id.top_divider);
            topMarginView = itemView.findViewById(R.id.account_margin_top);
            marginLogo16dp = itemView.findViewById(R.id.margin_logo_top_16);
            marginLogo4dp = itemView.findViewById(R.id.margin_logo_top_4);
        }

        /**
         * Binds currency index 0 with emptyName false, then the name, icon, type logo and status.
         * It returns the possibly replaced bank logo worker for the adapter to keep.
         */
        protected ImageWorker setProduct(Product product, ImageWorker bankLogoImageWorker, boolean needDrawBalance) {
            super.setProduct(product, 0, false);
            name.setText(product.getProductName());
            bankLogoImageWorker = setProductIcon(logo, product, bankLogoImageWorker);
            setLogo(product.getProductType(), product, needDrawBalance);
            setProductStatus(product);
            return bankLogoImageWorker;
        }

        /**
         * Fills the row from investing data in roubles. The profit line reads as profit, currency
         * symbol and the profit percent in brackets, and is always drawn in the positive colour.
         * The tag on the swipeable content lets a click be recognised as the investment row.
         */
        private void setInvestProduct(MyInvesting myInvesting){
            itemView.findViewById(R.id.swipeable_content).setTag(R.string.investments);
            logo.setImageDrawable(logo.getContext().getResources().getDrawable(R.drawable.ic_brokerage_account));

            name.setText(myInvesting.getProductName());

            sum.setSum(myInvesting.getBalance(), Currency.RUB);

            String profitText = NumberUtils.formatSum(myInvesting.getProfit()) + " "
                    + Currency.RUB.getCurrencySymbol() + " (" + NumberUtils.formatSum(myInvesting.getProfitPercent()) + " %)";
            nextPayment.setVisibility(View.VISIBLE);
            nextPayment.setText(profitText);
            nextPayment.setTextColor(nextPayment.getContext().getResources().getColor(R.color.app_positive_sum));
        }

        /**
         * Maps the product type code to a drawable: 0 account, or brokerage account when
         * needDrawBalance is set; 3 loan; 4 deposit. Cards and pay cards draw their own logos.
         * Other codes leave the icon already set by setProductIcon. The card-type badge is hidden
         * first, so only setCardLogo can show it again.
         */
        private void setLogo(int type, Product product, boolean needDrawBalance) {
            int logoId = 0;
            logoCardType.setVisibility(View.GONE);
            switch (type) {
                case 0: // account
                    logoId = needDrawBalance ? R.drawable.ic_brokerage_account : R.drawable.ic_account;
                    break;
                case 1: // card
                    setCardLogo((Card) product);
                    logoId = 0;
                    break;
                case 4:
                    logoId = R.drawable.ic_deposit;
                    break;
                case 3:
                    logoId = R.drawable.ic_loan;
                    break;
                case 5: // b2p card
                    setB2pCardLogo((B2PCard) product);
                    logoId = 0;
                    break;
            }

            if (logoId != 0) {
                logo.setImageDrawable(logo.getContext().getResources().getDrawable(logoId));
            }
        }

        /**
         * A status is shown for a card whose status is not WORK, or for any closed product. Cards
         * use their own status colour, text and icon. Other closed products borrow the CLOSE
         * status look with the product's closed text.
         */
        private void setProductStatus(Product product) {
            boolean showStatus = product instanceof Card && ((Card) product).getStatus() != Card.Status.WORK
                    || product.isClose();
            statusCardImage.setVisibility(showStatus ? View.VISIBLE : View.GONE);

            // Elevation is available from Lollipop on, so it is set only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Resources resources = statusCardImage.getContext().getResources();
                statusCardImage.setElevation((int) resources.getDimension(R.dimen.padding_small));
            }

            statusText.setVisibility(showStatus ? View.VISIBLE : View.GONE);

            if (showStatus && product instanceof Card) {
                Card.Status status = ((Card) product).getStatus();
                statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), status.getColor()));
                statusText.setText(status.getHintExtra());
                statusCardImage.setImageResource(status.getIcon());
            } else if(showStatus){
                statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), Card.Status.CLOSE.getColor()));
                statusText.setText(product.getClosedText());
                statusCardImage.setImageResource(Card.Status.CLOSE.getIcon());
            }
        }

        private void setCardLogo(Card card) {
            logoCardType.setImageResource(card.getType().getIcon());
            // INVISIBLE rather than GONE for the default type, so the badge keeps its space. The
            // card's named image is used when it resolves to a non-zero id, otherwise a virtual or
            // plain card stub.
            logoCardType.setVisibility(card.getType() != CardType.DEFAULT ? View.VISIBLE : View.INVISIBLE);
            logo.setImageResource(getCardImage(card) != 0 ? getCardImage(card) : getCardStub(card));
        }

        private int getCardStub(Card card) {
            return card.isVirtual() || card.isDigitalCard() ? R.drawable.ic_virtual_stub : R.drawable.ic_stub_card_for_finance;
        }

        private void setB2pCardLogo(B2PCard card) {
            // Loads with no reusable worker and discards the one returned.
            ImageWorker.loadBankLogo(null, logo, card.getBankIcon(), card.getPayLogo());
            logoCardType.setVisibility(View.INVISIBLE);
        }

        private int getCardImage(Card card) {
            return UiUtils.getImage(card != null ? card.getIconName() : null);
        }

        /**
         * Only cards get bonus views. For other products only the bonus image is hidden, and
         * secondarySum keeps whatever setProduct left in it.
         */
        protected ImageWorker setBonusInfo(Product product, ImageWorker loyaltyImageWorker, long currentBankId) {
            if (product instanceof Card) {
                loyaltyImageWorker = setBonusInfoForView(itemView.getContext(),
                        loyaltyImageWorker, secondarySum, bonusImage, (Card) product, currentBankId);
            } else if (bonusImage != null) {
                bonusImage.setVisibility(View.GONE);
            }
            return loyaltyImageWorker;
        }

        /**
         * Fills the row for a single card outside the list. It applies a border background, shows
         * the secondary line, logo, status, name, next date and total sum, and then bonus info
         * with no reusable image worker.
         */
        public void setCard(Card card, long currentBankId) {
            itemView.setBackgroundResource(R.drawable.account_border_bg);
            secondary.setTextColor(UiUtils.SECONDARY_TEXT);
            secondary.setVisibility(View.VISIBLE);

            setCardLogo(card);

            statusCardImage.setImageResource(card.getStatus().getIcon());
            statusCardImage.setVisibility(card.getStatus() == Card.Status.WORK ? View.GONE : View.VISIBLE);
            name.setText(card.getName());
            secondary.setText(card.getNextDate(itemView.getContext(), null));

            sum.setSum(card.getTotalSum(), card.getCurrency());

            AbstractFinancesAdapter.setBonusInfoForView(itemView.getContext(),
                    null, secondarySum, bonusImage, card, currentBankId);

        }

    }
}
