/*
 * Shows the detail screen of one payment card: the card face, balance, bonus block, status, grace
 * period and two tile lists (actions and settings) whose integer keys are dispatched by
 * clickAction. The card is never parcelled itself; it is looked up in the parcelled account by the
 * aux info code kept in the arguments. Each loan-info refresh (swipe, bonus update, or on start
 * when permitted) replaces the account through RefreshInfoListener and updateArgumentObjects. The
 * action list is rebuilt when bonus data or the cashback link arrives, and the settings list is
 * rebuilt on every wallet icon update; both are pushed to productDetailViewModelGoogle. Wallet
 * token status is resolved off the main thread when needed and posted back through frame.post, and
 * nested listener classes write request results back into the fragment's fields.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.listener.EmptyOverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.NotVisibleRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetAndroidOpcRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetAndroidPayCardTokensRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFreeDocTypesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetOnlineCashbackLinkRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetPersonalLoyaltyCabinetInfoRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetSamsungOpcRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.RefreshLoanInfoRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.ResendingDigitalCardAttributesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.ResendingVCardAttributesRequest;
import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayApi;
import ru.taltavia.faktura.multibank.api.tapandpay.SamsungPayApi;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.AccountCode;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.BonusTotal;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.LoanPayment;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel;
import ru.taltavia.faktura.multibank.ui.FragmentHelper;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.adapter.ActionListener;
import ru.taltavia.faktura.multibank.ui.adapter.CurrenciesAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.ReplenishCardModeDialog;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.AbstractFinancesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.AccountPropsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.AdmitadCashbackFragment;
import ru.taltavia.faktura.multibank.ui.fragment.BonusesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.C2cFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CardChangePinFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CardChangeStateFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CardLimitsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CardReissueFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CashWithdrawalByQrCodeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FinancesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FreeDocTypesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.LoanPropsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.LoanScheduleFragment;
import ru.taltavia.faktura.multibank.ui.fragment.LoyaltyInfoFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferInnerFragment;
import ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment.IAbstractFinancesViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.CardInfoFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.ICardDetailViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.LoanInfoFragment;
import ru.taltavia.faktura.multibank.ui.fragment.onboarding.OnBoardingDialog;
import ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates.PaymentsWithTemplatesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.TransferByPhoneSettingsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment;
import ru.taltavia.faktura.multibank.ui.view.ProgressDialogViewState;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.UtilsKt;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;
import ru.taltavia.faktura.network.request.Request;

public class CardDetailFragment extends ProductDetailFragment
        implements SwipeRefreshLayout.OnRefreshListener, AndroidPayApi.Host, SamsungPayApi.Host, CurrenciesAdapter.ClickListener, ActionListener {
    /**
     * Holds the card's aux info code. getCard and onCreateView use it to find the card inside the
     * account stored under "product_info_key".
     */
    public static final String CARD_INFO_KEY = "card_info_key";
    private static final String BONUS_TOTAL_KEY = "bonus_total_key";
    /**
     * isContainCode looks for this code among the account's codes, and createSubTitleMw uses the
     * result to choose between the credit and debit subtitles.
     */
    public static final String MW_CODE = "DOG_CRLIMIT";
    /**
     * Both view models are taken from the Koin container when the fragment is constructed, so the
     * fragment does not own their lifetime.
     */
    private final ICardDetailViewModel cardDetailViewModel = KoinJavaComponent.get(ICardDetailViewModel.class);

    protected Account account;
    protected Card card;
    protected SwipeRefreshLayout swipeLayout;
    private View frame;
    private TextView statusText;
    private ImageView statusImage;
    private ImageView logo;
    private ImageView logoCardType;
    private ImageView logoCardTypeSecond;
    /**
     * Stays null until the bonus balance LiveData emits. While it is null, the bonus block and the
     * loyalty tiles appear only if the card can choose bonus categories.
     */
    private Double bonusAmount;
    private BonusTotal bonusTotal;
    private LoyaltySettings loyaltySettings;
    private ImageWorker loyaltyImageWorker = null;
    /**
     * Set only by GetOnlineCashbackLinkListener with a non-empty link. A non-null value is what
     * keeps the online cashback tile (key 32) when the bonus observer rebuilds the actions.
     */
    private String cashBackUrl;
    /**
     * Kept as a field so a receiver left over from an earlier view can be unregistered in
     * onViewCreated, and the current one in onDestroy.
     */
    private BroadcastReceiver tokenReceiver;
    private final IAbstractFinancesViewModel abstractFinancesViewModel = KoinJavaComponent.get(IAbstractFinancesViewModel.class);

    private ProgressDialogViewState dialogViewState;

    /**
     * Builds the fragment through the three-argument overload, which always sets a Bundle, so
     * getArguments is non-null here and only the extra flag is added.
     */
    public static CardDetailFragment newInstance(Card card, BonusTotal bonusTotal, Fragment targetFragment, boolean withoutBackstack) {
        CardDetailFragment fragment = newInstance(card, bonusTotal, targetFragment);
        Bundle args = fragment.getArguments();
        args.putBoolean("without_backstack", withoutBackstack);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The card must be non-null, since its aux code and account are read at once. Only the account
     * is parcelled, so the card is later found again by aux code and reflects whatever account
     * data was passed.
     */
    public static CardDetailFragment newInstance(Card card, BonusTotal bonusTotal, Fragment targetFragment) {
        CardDetailFragment fragment = new CardDetailFragment();
        Bundle args = new Bundle();
        args.putString(CARD_INFO_KEY, card.getAuxInfoCode());
        args.putParcelable("product_info_key", card.getAccount());
        args.putParcelable(BONUS_TOTAL_KEY, bonusTotal);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 42);
        return fragment;
    }

    /**
     * Returns null when the bundle is null or holds no account. It also returns null when the
     * account has no card with the stored aux code.
     */
    public static Card getCard(Bundle args) {
        Account account = args == null ? null : args.getParcelable("product_info_key");
        return account != null ? account.getCardByAuxInfo(args.getString(CARD_INFO_KEY)) : null;
    }

    /**
     * Reads the card from the arguments rather than the field, so it still works with a null card
     * icon name. setImageProduct treats a 0 result as no image and falls back to a stub.
     */
    private int getCardImage() {
        Card card = getCard(getArguments());
        return UiUtils.getImage(card != null ? card.getIconName() : null);
    }

    @Override
    public ViewStateInterface getViewState() {
        return dialogViewState;
    }

    /**
     * Runs after onCreateView, so account, card and swipeLayout are already set. An automatic loan
     * refresh happens only when the account permits it; otherwise pull-to-refresh is disabled
     * altogether.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (account.getPermissions().isCanUpdateLoanInfo()) {
            onRefresh();
            // onRefresh already turned the spinner on; setting it again in a posted runnable
            // applies it after the pending layout pass as well.
            swipeLayout.post(() -> swipeLayout.setRefreshing(true));
        } else {
            swipeLayout.setEnabled(false);
        }
        // A retained fragment can get a new view without being destroyed, so the receiver from the
        // previous view is removed before a new one is registered. This avoids double callbacks.
        if (tokenReceiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tokenReceiver);
        tokenReceiver = new AndroidTokenReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(tokenReceiver, ActionUtils.createIntentFilter("tpchcal"));
        // createSubTitleMw and setGracePeriodBlock look views up through getView(), which is
        // available by the time onViewCreated runs.
        createSubTitleMw();
        setGracePeriodBlock();
        // The link arrives asynchronously in GetOnlineCashbackLinkListener, which stores it and
        // rebuilds the action list with the cashback tile.
        if (card.isAvailableOnlineCashback())
            sendRequest(new GetOnlineCashbackLinkRequest(card.getProductId()).addListener(new GetOnlineCashbackLinkListener(this)));

        // When the account holds more than one card, the shared view model's transition counter is
        // bumped. The second argument is passed as null.
        if (getAllCardInAccount(account, null) != null && getAllCardInAccount(account, null).size() > 1)
            productDetaliViewModel.incrementTransitionCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a refresh is running, the wallet icons are skipped, because a successful refresh
        // ends in updateArgumentObjects, which redraws both icons anyway.
        if (!swipeLayout.isRefreshing()) {
            updateAndroidPayIcons();
            updateSamsungPayIcons();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Created before super.onCreateView, so getViewState returns a non-null state from then
        // on.
        dialogViewState = new ProgressDialogViewState(getLifecycleActivity());
        Bundle args = getArguments();
        // The stored aux code is expected to match a card of the account; card is dereferenced
        // unconditionally throughout this method.
        account = args.getParcelable("product_info_key");
        card = account.getCardByAuxInfo(args.getString(CARD_INFO_KEY));
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        frame = view.findViewById(R.id.frame);
        // Registers this fragment as the refresh listener, so a pull gesture calls onRefresh.
        swipeLayout = UiUtils.settingSwipeRefreshLayout(view, R.id.container, this);
        logo = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.logo);
        logoCardType = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.logo_card_type);
        logoCardTypeSecond = view.findViewById(R.id.logo1);
        statusText = view.findViewById(R.id.status_card_text);
        statusImage = view.findViewById(R.id.status_card_image);
        ((ImageView)  frame.findViewById(ru.taltavia.faktura.avtogradbank.R.id.logo)).setImageResource(card.getType().getIcon());
        ((TextView) frame.findViewById(R.id.pan)).setText(card.getLast4Pan());
        ((TextView) frame.findViewById(R.id.owner)).setText(card.getCardHolderName());
        // Digital and virtual cards also show the first four PAN digits, which needs the layout
        // re-anchoring done in showVirtualPan.
        if (card.isDigitalCard() || card.isVirtual())
            showVirtualPan();
        // Seeds the view model with the card and, when known, its bonus balance. The observer then
        // receives the latest balance.
        cardDetailViewModel.updateCard(card);
        if (card.getActualBonusBalance() != null) cardDetailViewModel.updateBonusBalance(card.getActualBonusBalance());
        // Each bonus balance emission redraws the balance block and rebuilds the actions, keeping
        // the cashback tile if a link is already known. It also starts a new loan-info refresh.
        cardDetailViewModel.bonusBalanceData().observe(getViewLifecycleOwner(), amount -> {
            bonusAmount = amount;
            updateCardBalance();
            createCardMaps(cashBackUrl != null);
            onRefresh();
        });
        // The bonus total from the arguments seeds the view model. The observer below is tied to
        // the fragment's lifecycle (not the view's) and keeps the field current for the bonuses
        // screen (key 9).
        bonusTotal = getArguments().getParcelable(BONUS_TOTAL_KEY);
        if (bonusTotal != null) cardDetailViewModel.updateBonusTotal(bonusTotal);
        cardDetailViewModel.bonusTotalData().observe(this, v -> bonusTotal = v);
        createViewPager(frame, account, this, getResources().getStringArray(R.array.card_detali), null);
        updateCardBalance();
        // The first action list is built without the cashback tile; the tile is added once the
        // link request succeeds.
        createCardMaps(false);
        createCardSettings(false);
        setImageProduct();
        ((BaseActivity) getLifecycleActivity()).getToolbar().setBackgroundColor(getResources().getColor(R.color.toolbar_bg));
        ((TextView) frame.findViewById(R.id.fragmentCardDetailExpireDateForCard)).setText(card.getExpireDateForCard());
        title.setText(card.getDetailName());
        showAnotherCardInAccount(view, account, card);
        // Multi-currency chips appear only when the limit carries amounts; tapping one calls
        // onCurrencyClick.
        if (card.getLimit().getAmounts() != null && card.getLimit().getAmounts().size() > 0)
            showMultiCurrencies(view, card.getLimit().getCurrencyList(card), this);
        showLoanBlock(view, card.getAccount().getLoan());
            // setTransitionName exists from API 21. The view model's postfix is appended to each
            // view id to form the shared-element name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                logo.setTransitionName(logo.getId() + productDetaliViewModel.getTransitionNamePostfix());
                logoCardType.setTransitionName(logoCardType.getId() + productDetaliViewModel.getTransitionNamePostfix());
            }
        return view;
    }

    @Override
    public void onDestroy() {
        // The spinner is stopped before the view goes away, and the token receiver registered in
        // onViewCreated is released after the super call.
        swipeLayout.setRefreshing(false);
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tokenReceiver);
    }

    /**
     * Shows the main sum, then the bonus block. The block is hidden when the bank has no loyalty
     * settings for this card, or when there is no bonus amount and categories cannot be chosen.
     * Example: settings present, bonusAmount null, canChooseBonusCategories true, empty balance
     * gives a visible block reading "activate category".
     */
    private void updateCardBalance() {
        setMainSum(card.getTotalSum(), card.getCurrency());
        //bonusContainer
        View bonusContainerView = frame.findViewById(R.id.block_bonus);
        // This local shadows the loyaltySettings field; only createCardMaps writes the field.
        LoyaltySettings loyaltySettings = card.getLoyaltySettings(BanksHelper.getSelectedBankId());
        if (loyaltySettings == null || (bonusAmount == null && !card.canChooseBonusCategories())) {
            bonusContainerView.setVisibility(View.GONE);
        } else {
            bonusContainerView.setVisibility(View.VISIBLE);
            // 9 opens the bonuses screen
            frame.findViewById(R.id.bonus_view).setOnClickListener(v -> clickAction(9));
            // The container's click is handled by the fragment itself, separately from the
            // bonus_view listener above.
            bonusContainerView.setOnClickListener(this);
            SumTextView bonusAmountView = bonusContainerView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.bonus_amount);
            if (card.canChooseBonusCategories() && card.emptyBonusBalance()) {
                bonusAmountView.setText(R.string.activate_category);
            } else {
                bonusAmountView.setSum(bonusAmount, null);
                ImageView bonusImageView = bonusContainerView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.bonus_image);
                bonusImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                // The previous worker is passed in and the returned one is kept, so the next call
                // can reuse it.
                loyaltyImageWorker = ImageWorker.loadLoyaltyIcon(loyaltyImageWorker, loyaltySettings.getListIcon(), bonusImageView);
            }
        }
        updateStatusView();
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on only if it is off, so a swipe-started refresh is not toggled.
        if (!swipeLayout.isRefreshing()) swipeLayout.setRefreshing(true);
        // The loan id is sent only when a loan is known, else null. The response goes to
        // RefreshInfoListener, which replaces the account and calls updateArgumentObjects with
        // refresh set to true.
        requestManager.execute(new RefreshLoanInfoRequest(account.getId(), loan != null ? Long.valueOf(loan.getId()) : null)
                .addListener(new RefreshInfoListener()));
    }

    public void updateStatusView() {
        Card.Status status = card.getStatus();
        // A working card hides the status views, as the layout sets them (a lock may have shown
        // them). Only the other statuses get a colour, a hint text and an icon.
        if (status == Card.Status.WORK) {
            statusText.setVisibility(View.GONE);
            statusImage.setVisibility(View.GONE);
            return;
        }
        // For every status other than WORK, the colour, hint text and icon all come from the
        // status enum itself.
        statusText.setTextColor(ContextCompat.getColor(getContext(), status.getColorDetail()));
        statusText.setText(getString(status.getHintExtra()));
        statusImage.setImageResource(status.getIcon());
        statusText.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean canActionWithProduct() {
        BankSettings settings = BanksHelper.getSelectedBankSettings();
        return settings != null
                && settings.isShowTransfersToMyAcc()
                && account.getSettings()
                .getSetting(2)
                .isAvailableForCardOrAccount(card.getAuxInfoCode());
    }

    // Action keys below are handled in clickAction
    private void createCardMaps(boolean hasOnlineCashback) {
        ArrayList<SimpleImgAndTextRecourseModel> typesAction = new ArrayList<>();

        // Replenish (key 12) needs an active card plus either an internal transfer or a
        // card-to-card route. getReplenishFragment picks between them using the same two checks.
        if ((hasTransferInner() || hasC2cB2PWithoutFrame()) && card.isActive())
            typesAction.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_replenish_new, R.string.action_replenish, 12));

        // Pay (key 13) is offered only for a card in WORK status on an account that may pay.
        if (account.getPermissions().isCanPay() && card.getStatus() == Card.Status.WORK) {
            typesAction.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_transfer_or_pay, R.string.action_pay, 13));
        }

        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();

        if (bankSettings != null && bankSettings.isCashWithdrawalByQrCode() && card.isCashWithdrawalByQrCode()) {
            typesAction.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_cash_new, R.string.withdraw_cash, 11));
        }

        if (bankSettings != null && bankSettings.isCanCreateFreeDocsCardAndAccount()) {
            typesAction.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_product_rename, R.string.submit_application, 27));
        }

        loyaltySettings = card.getLoyaltySettings(BanksHelper.getSelectedBankId());
        // This is the same condition that shows the bonus block in updateCardBalance, so loyalty
        // tiles and the bonus block appear together. It also stores the field that key 16 reads.
        if (loyaltySettings != null && (bonusAmount != null || card.canChooseBonusCategories())) {
            if (card.isAvailablePersonalLoyaltyCabinet()) {
                typesAction.add(new SimpleImgAndTextRecourseModel(
                        R.drawable.ic_personal_loyalty_cabinet
                        , R.string.personal_loyalty_cabinet_text
                        , getTitleForActionCard(R.string.bonus_and_points, typesAction)
                        , 15));
            }

            if (loyaltySettings.isAvailablePageInfo())
                typesAction.add(new SimpleImgAndTextRecourseModel(
                        R.drawable.ic_bonus_program
                        , R.string.bonus_program
                        , getTitleForActionCard(R.string.bonus_and_points, typesAction)
                        , 16));
        }

        if (bankSettings != null && bankSettings.getAdmitadCashBackSetting() != null)
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_cashback
                    , R.string.cashback
                    , getTitleForActionCard(R.string.bonus_and_points, typesAction)
                    , 33));

        // True only when a cashback link was received, so key 32 always has a non-null cashBackUrl
        // to open.
        if (hasOnlineCashback)
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_cashback
                    , R.string.online_cashback_link_text
                    , getTitleForActionCard(R.string.bonus_and_points, typesAction)
                    , 32));

        // Special offers (key 10) are excluded in lite mode and need a non-empty URL in the bank
        // settings.
        if (!FakturaApp.isLiteMode() && bankSettings != null && !TextUtils.isEmpty(bankSettings.getSweetCardUrl()) && !TextUtils.isEmpty(bankSettings.getSweetCardUrl())) {
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_special_offers
                    , R.string.special_ofers
                    , getTitleForActionCard(R.string.bonus_and_points, typesAction)
                    , 10));
        }

        if (card.getAccount().getLoan() != null && card.getAccount().getLoan().hasSchedule()) {
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_schedule
                    , R.string.loans_detail_schedule
                    , getTitleForActionCard(R.string.info, typesAction)
                    , 26));
        }

        if (card.getAccount().getLoan() != null && card.getAccount().getLoan().getOutstandingDebt() != null)
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_product_info
                    , R.string.loans_info
                    , getTitleForActionCard(R.string.info, typesAction)
                    , 30));

        // Key 29 lists the card's own codes, while key 31 below lists the account codes filtered
        // by this card's aux code.
        if (card.getCodes() != null && !card.getCodes().isEmpty())
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_additional_info
                    , R.string.additional_info
                    , getTitleForActionCard(R.string.info, typesAction)
                    , 29));

        List<AccountCode> codes = getCardCodes();
        if (codes != null && !codes.isEmpty())
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_service_rates
                    , R.string.service_rates
                    , getTitleForActionCard(R.string.info, typesAction)
                    , 31));

        if (card.isVirtual())
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_card_details
                    , R.string.card_details
                    , getTitleForActionCard(R.string.info, typesAction)
                    , 4));

        // Virtual cards get key 4 and digital cards with attributes enabled get key 34. Both use
        // the same icon and label but send different resend requests.
        if (card.isDigitalCard() && card.isDigitalCardAttributesEnabled())
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_card_details,
                    R.string.card_details,
                    getTitleForActionCard(R.string.info, typesAction),
                    34));

        // The account details tile is left out for accounts where isCRD is true.
        if (!account.isCRD())
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_card_details
                    , R.string.account_details
                    , getTitleForActionCard(R.string.info, typesAction)
                    , 5));
        if (card.getAccount().getLoan() != null)
            typesAction.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_product_detail_terms
                    , R.string.product_detail_terms
                    , getTitleForActionCard(R.string.info, typesAction)
                    , 21));

        // Replaces the whole list in the view model, so the previous tiles are never merged with
        // the new ones.
        productDetailViewModelGoogle.setActionsList(typesAction);
    }

    /**
     * Rebuilds the settings tiles from scratch on each wallet icon update. isHide drops the
     * visibility toggle (key 7); clickAction passes true right after toggling.
     */
    private void createCardSettings(boolean isHide) {
        ArrayList<SimpleImgAndTextRecourseModel> typesSetting = new ArrayList<>();
        // A null status skips the tile; it is offered only once AndroidPayApi reports that the
        // status allows tokenizing.
        Integer status = AndroidPayApi.needRequestStatus(card);
        if (!FakturaApp.isAppGallery && status != null && AndroidPayApi.canTokenize(status)) {
            typesSetting.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_google_pay_white, R.string.add_google_pay_card, 8));
        }
        if (!FakturaApp.isAppGallery && SamsungPayApi.canTokenizeOrActivate(card)) {
            typesSetting.add(new SimpleImgAndTextRecourseModel(R.drawable.samsung_pay_black, R.string.add_samsung_pay_card, 14));
        }

        if (card.isSetVisaAlias())
            typesSetting.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_replenish_new, R.string.set_up_transfers, 35));

        if (card.isShowLimitsAndTransScheme() || card.isShowTransSchemes()) {
            // Both labels use key 6. The limits label wins when isShowLimitsAndTransScheme is
            // true, and the settings label is used otherwise.
            int limits = card.isShowLimitsAndTransScheme() ? R.string.account_detail_limits : R.string.account_detail_settings;
            typesSetting.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_limit_new, limits, 6));
        }

        if (card.canRename()) {
            typesSetting.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_product_rename, R.string.product_rename, 19));
        }

        // The hidden-balance flag is stored per product id and defaults to hidden (true). The tile
        // appears only when the main sum has an amount to hide.
        boolean isBalanceHide = FakturaApp.getPrefs().getBoolean(product.getProductId(), true);
        int imageBalance = isBalanceHide ? R.drawable.ic_closed_new : R.drawable.ic_opened_new;
        int titleBalance = isBalanceHide ? R.string.balance_hide : R.string.balance_show;
        if (mainSum != null && mainSum.getAmount() != null)
            typesSetting.add(new SimpleImgAndTextRecourseModel(imageBalance, titleBalance, 28));

        // The visibility toggle (key 7) needs FinancesFragment as the target, because only that
        // fragment can change product visibility. Its icon and label flip with the card's current
        // hidden state.
        if (card.canChangeVisibility() && getTargetFragment() instanceof FinancesFragment && !isHide)
            typesSetting.add(new SimpleImgAndTextRecourseModel(
                            card.isHidden() ? R.drawable.ic_show_product_programly : R.drawable.ic_hide_product_programly
                            , card.isHidden() ? R.string.product_in_list_show : R.string.product_in_list_hide
                            , 7)
            );

        if (card.isChangePinEnabledByRequestOrUrl())
            typesSetting.add(new SimpleImgAndTextRecourseModel(
                    R.drawable.ic_pin_change_new
                    , R.string.change_card_pin_short
                    , 3)
            );

        if (card.isCardReissueEnabled())
            typesSetting.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_reissue_card_new, R.string.card_reissue, 2));

        // Lock and unlock are never offered together; lock wins when both are allowed.
        if (card.isCanLock())
            typesSetting.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_block_card, R.string.lock_card, 0));
        else if (card.isCanUnlock()) {
            typesSetting.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_block_card, R.string.unlock_card, 1));
        }

        productDetailViewModelGoogle.setSettingsList(typesSetting);
    }

    @Override
    public void clickAction(int key) {
        switch (key) {
            case 0:
                goToFragment(CardChangeStateFragment.lock());
                break;
            case 1:
                goToFragment(CardChangeStateFragment.unlock());
                break;
            case 2:
                goToFragment(new CardReissueFragment());
                break;
            case 3:
                goToFragment(new CardChangePinFragment());
                break;
            case 4:
                // The spinner is turned on here and turned off by
                // ResendingVCardAttributesListener.removeSwipeRefreshing when the request ends.
                swipeLayout.setRefreshing(true);
                sendRequest(new ResendingVCardAttributesRequest(card.getProductId()).addListener(new ResendingVCardAttributesListener(this)), true);
                break;
            case 5:
                goToFragment(new AccountPropsFragment());
                break;
            case 6:
                goToFragment(new CardLimitsFragment());
                break;
            case 7:
                // The product list is updated through the target fragment, then the settings are
                // rebuilt without the toggle so it cannot be pressed again on this screen.
                if (getTargetFragment() instanceof FinancesFragment) {
                    ((FinancesFragment) getTargetFragment()).changeProductVisibility(getProductForChangeVisibility());
                    createCardSettings(true);
                }
                break;
            case 8:
                provisionCardToAndroid();
                break;
            case 9:
                // Without a loyalty id the click is ignored. The aux code is taken from the
                // arguments, which updateArgumentObjects keeps in step with the current card.
                if (card.getLoyaltyId() != null) {
                    innerClick(BonusesFragment
                            .newInstance(
                                      bonusTotal
                                    , card.getLoyaltyId()
                                    , card.getProductId()
                                    , card.canChooseBonusCategories()
                                    , card.canChooseBonusTransfer()
                                    , account
                                    , getArguments()
                                            .getString(CARD_INFO_KEY))
                    );
                }
                break;
            case 10:
                innerClick(new WebViewFragment());
                break;
            case 11:
                goToFragment(new CashWithdrawalByQrCodeFragment());
                break;
            case 12:
                innerClick(getReplenishFragment());
                break;
            case 13:
                innerClick(getPayNewFragment());
                break;
            case 14:
                // Tokenizes when SamsungPayApi says the card can be tokenized, otherwise starts
                // activation; the tile itself appears for either case.
                if (SamsungPayApi.canTokenize(card)) {
                    SamsungPayApi.doWalletInfo(getContext());
                } else SamsungPayApi.activateSamsungPay(getContext());
                break;
            case 15:
                sendRequest(
                        new GetPersonalLoyaltyCabinetInfoRequest(card.getProductId())
                        .addListener(
                                new BonusesFragment
                                .GetPersonalLoyaltyCabinetInfoListener(this)));
                break;
            case 16:
                // loyaltySettings is non-null here, since createCardMaps adds key 16 only after
                // the field was set to a non-null value.
                innerClick(LoyaltyInfoFragment.newInstance(loyaltySettings.getLoyaltyId()));
                break;
            case 26:
                goToFragment(new LoanScheduleFragment());
                break;
            case 30:
                goToFragment(new LoanInfoFragment(account.getLoan()));
                break;
            case 27:
                innerClick(FreeDocTypesFragment.newInstance(GetFreeDocTypesRequest.Type.CARDS_AND_ACCOUNTS));
                break;
            case 28:
                // Reuses the balance-hiding image's own click handling instead of repeating it.
                imageHideProduct.performClick();
                break;
            case 29:
                // The cast requires card.getCodes() to return an ArrayList. The info list is
                // placed in the shared view model before CardInfoFragment opens, with this
                // fragment as its target under request code 44.
                productDetailViewModelGoogle.setInfoList((ArrayList<AccountCode>) card.getCodes(), card.getCurrency());
                Fragment fragment = CardInfoFragment.newInstanceWithTitle(getString(R.string.additional_info));
                fragment.setTargetFragment(this, 44);
                goToFragment(fragment);
                break;
            case 31:
                // getCardCodes always builds a new ArrayList, so this cast holds.
                productDetailViewModelGoogle.setInfoList((ArrayList<AccountCode>) getCardCodes(), card.getCurrency());
                fragment = CardInfoFragment.newInstanceWithTitle(getString(R.string.service_rates));
                fragment.setTargetFragment(this, 44);
                goToFragment(fragment);
                break;
            case 32:
                // cashBackUrl is non-null here, because key 32 exists only after a non-empty link
                // was stored.
                goToFragment(WebViewFragment.newInstance(cashBackUrl, R.string.online_cashback_link_text, false));
                break;
            case 33:
                goToFragment(new AdmitadCashbackFragment());
                break;
            case 34:
                swipeLayout.setRefreshing(true);
                sendRequest(new ResendingDigitalCardAttributesRequest(card.getProductId())
                        .addListener(new ResendingDigitalCardAttributesListener(this)), true);
                break;
            case 35:
                goToFragment(new TransferByPhoneSettingsFragment());
                break;
            case 21:
                goToFragment(new LoanPropsFragment());
                break;
            case 19:
                // Renaming, like visibility, goes through the target FinancesFragment and is
                // ignored otherwise.
                if (getTargetFragment() instanceof FinancesFragment) {
                    ((FinancesFragment) getTargetFragment()).changeProductName(card, null);
                }
                break;
        }
    }

    /**
     * For digital and virtual cards, shows the first four PAN digits and moves the expiry date
     * under them. The hide-balance text, main sum and both wallet icons are then re-anchored below
     * the new rows.
     */
    private void showVirtualPan() {
        frame.findViewById(R.id.pan_mask_start).setVisibility(View.VISIBLE);
        //setup first 4 numbers
        TextView panStart = frame.findViewById(R.id.pan_start);
        panStart.setVisibility(View.VISIBLE);
        panStart.setText(card.getFirst4Pan());
        //setup pan_mask
        ImageView panMask = frame.findViewById(R.id.pan_mask);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) panMask.getLayoutParams();
        layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.medium_indent));
        panMask.setLayoutParams(layoutParams);
        //setup expire date
        TextView expireDate = frame.findViewById(R.id.fragmentCardDetailExpireDateForCard);
        ConstraintLayout.LayoutParams layoutParamsExpireDate = (ConstraintLayout.LayoutParams) expireDate.getLayoutParams();
        layoutParamsExpireDate.topToBottom = panStart.getId();
        // startToEnd is unset so that the expiry date is pinned to the parent's start alone, not
        // to the view it followed before.
        layoutParamsExpireDate.startToEnd = ConstraintLayout.LayoutParams.UNSET;
        layoutParamsExpireDate.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        expireDate.setLayoutParams(layoutParamsExpireDate);
        //setup bottom panel icons
        ConstraintLayout.LayoutParams signHideTextParams = (ConstraintLayout.LayoutParams) signHideText.getLayoutParams();
        signHideTextParams.topToBottom = expireDate.getId();
        signHideText.setLayoutParams(signHideTextParams);
        ConstraintLayout.LayoutParams mainSumParams = (ConstraintLayout.LayoutParams) mainSum.getLayoutParams();
        mainSumParams.topToBottom = expireDate.getId();
        mainSum.setLayoutParams(mainSumParams);

        ImageView samsungPayIcon = frame.findViewById(R.id.samsung_pay_icon);
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) samsungPayIcon.getLayoutParams();
        layoutParams1.topToBottom = panStart.getId();
        samsungPayIcon.setLayoutParams(layoutParams1);
        ImageView androidPayIcon = frame.findViewById(R.id.android_pay_icon);
        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) androidPayIcon.getLayoutParams();
        layoutParams2.topToBottom = panStart.getId();
        androidPayIcon.setLayoutParams(layoutParams2);
    }


    /**
     * With both routes available, a dialog lets the user choose; with only card-to-card, the
     * card-to-card screen opens. Otherwise the internal transfer screen opens, which is the
     * remaining case, since key 12 is added only when one route exists.
     */
    private Fragment getReplenishFragment() {
        if (hasTransferInner() && hasC2cB2PWithoutFrame())
            return ReplenishCardModeDialog.newInstance(card, account, loan);
        else if (hasC2cB2PWithoutFrame())
            return C2cFragment.payLoanCard(card);
        else
            return TransferInnerFragment.newCardReplenishFragment(card, account, loan, true);
    }

    /**
     * When Currency.isRu accepts the account's currency code, the card and account are set as the
     * chosen pay product and the templates screen opens. Other currencies open the
     * currency-exchange replenishment screen.
     */
    private Fragment getPayNewFragment() {
        if (Currency.isRu(account.getCurrency().getCode())) {
            productDetaliViewModel.getChoosenPayProduct().setValue(getPayProductsCard());
            return new PaymentsWithTemplatesFragment();
        } else {
            return TransferInnerFragment.newAccountReplenishCurrencyExchangeFragment(getPayProductsCard(), true);
        }

    }

    /**
     * The card comes first and its account second.
     */
    private ArrayList<PayProduct> getPayProductsCard() {
        ArrayList<PayProduct> list = new ArrayList<>();
        list.add(card);
        list.add(account);
        return list;
    }

    /**
     * Scans the cached product info for an account with a different id that may pay. A null
     * product info or accounts list yields false.
     */
    private boolean hasAnotherAccountWithCanPay() {
        if (abstractFinancesViewModel.getProductsInfo() != null &&
                abstractFinancesViewModel.getProductsInfo().accounts != null)
            for (Account acc : abstractFinancesViewModel.getProductsInfo().accounts) {
                if (this.account.getId() != acc.getId() && acc.getPermissions().isCanPay())
                    return true;
            }
        return false;
    }

    /**
     * Requires bank settings that allow card-to-card transfers, and the account's setting number 7
     * being available for this card's aux code.
     */
    private boolean hasC2cB2PWithoutFrame() {
        BankSettings settings = BanksHelper.getSelectedBankSettings();
        return settings != null
                && settings.isAllowCardToCardTransfer()
                && account.getSettings()
                .getSetting(7)
                .isAvailableForCardOrAccount(card.getAuxInfoCode());
    }

    private boolean hasTransferInner() {
        return hasAnotherAccountWithCanPay() && canActionWithProduct();
    }

    //set main image
    private void setImageProduct() {
        // Both type logos get the network icon. The main logo uses the named card image, or the
        // virtual or plain stub when the name resolves to 0.
        logoCardType.setImageResource(card.getType().getIcon());
        logoCardTypeSecond.setImageResource(card.getType().getIcon());
        logo.setImageResource(getCardImage() != 0 ? getCardImage() : getCardStub(card));
        logoCardType.setVisibility(View.VISIBLE);
    }

    private int getCardStub(Card card) {
        if (card.isVirtual() || card.isDigitalCard())
            return R.drawable.ic_virtual_stub_detali;
        else
            return R.drawable.ic_stub_card;
    }

    @Override
    protected Product getProductForChangeVisibility() {
        return card;
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_card", null);
    }

    /**
     * Returns 0 while no account is set.
     */
    public long getAccountId() {
        if (account == null) return 0;
        return account.getId();
    }

    /**
     * Applies a freshly loaded account and does nothing when the account is null or the fragment
     * is detached. The card is found again by aux code; if it is gone, the screen is left via
     * back. Otherwise the arguments are updated for recreation, and the spinner, balance, wallet
     * icons and menu are refreshed.
     */
    public void updateArgumentObjects(Account account, boolean refresh) {
        FragmentActivity activity = getLifecycleActivity();
        if (account == null || activity == null) return;
        this.loan = account.getLoan();
        // The card field is replaced before the null check, so after a missing card the field is
        // null and only the back navigation follows.
        card = account.getCardByAuxInfo(card.getAuxInfoCode());
        if (card == null) {
            activity.onBackPressed();
        } else {
            getArguments().putParcelable("product_info_key", account);
            getArguments().putString(CARD_INFO_KEY, card.getAuxInfoCode());
            swipeLayout.setRefreshing(false);
            updateCardBalance();
            updateAndroidPayIcons();
            updateSamsungPayIcons();
            activity.invalidateOptionsMenu();
            AbstractFinancesFragment fragment = FragmentHelper.getFinancesFragment(activity);
            // Only a refresh-driven update is forwarded to the finances list.
            if (refresh && fragment != null) fragment.updateAccount(account);
        }
    }

    @Override
    public void provisionCardToAndroid() {
        sendRequest(new GetAndroidOpcRequest(card)
                .addListener(new EmptyOverContentRequestListener(this)));
    }

    @Override
    public void provisionToAndroidSuccess() {
        FakturaApp.crashlytics.log("DROID-10107, CardDetailFragment:503");
        // The icons are redrawn first with Integer.MAX_VALUE as the local status. onDataChanged
        // then reloads the real token list.
        updateAndroidPayIcons(Integer.MAX_VALUE);
        onDataChanged();
    }

    /**
     * Loads the Android tokens synchronously on a new thread and posts the result back to the main
     * thread through frame. A null bundle keeps the old tokens, but the spinner is still stopped.
     */
    private void onDataChanged() {
        swipeLayout.setRefreshing(true);
        new Thread(() -> {
            Bundle bundle = RequestManager.from().executeSyncSafe(new GetAndroidPayCardTokensRequest(card));
            frame.post(() -> {
                if (bundle != null) {
                    card.setAndroidPayTokens(bundle.getStringArrayList("json/getAndroidPayCardTokens"));
                    updateAndroidPayIcons();
                }
                swipeLayout.setRefreshing(false);
            });
        }).start();
    }

    /**
     * A locally known status is applied at once. Otherwise the token status is requested on a
     * background thread, because the call blocks, and the result is posted to the main thread.
     */
    private void updateAndroidPayIcons() {
        Integer resultStatus = AndroidPayApi.needRequestStatus(card);
        if (resultStatus != null){
            FakturaApp.crashlytics.log("DROID-10107, CardDetailFragment:525");
            updateAndroidPayIcons(resultStatus);
        }else new Thread(() -> {
            int status = AndroidPayApi.requestTokenStatus(card);
            FakturaApp.crashlytics.log("DROID-10107, CardDetailFragment:530");
            frame.post(() -> updateAndroidPayIcons(status));
        }).start();
    }

    /**
     * The settings are rebuilt first so the Google tile matches the new status, even when the view
     * is gone. With a view, the icon shows for a tokenized status, the onboarding dialog is
     * offered when tokenizing is possible, and a shared layout is applied if both wallet icons are
     * visible.
     */
    private void updateAndroidPayIcons(int localTokenStatus) {
        FakturaApp.crashlytics.log("DROID-10107, CardDetailFragment:537, localTokenStatus = " + localTokenStatus);
        createCardSettings(false);
        if (frame == null)
            return;
        frame.findViewById(R.id.android_pay_icon)
                .setVisibility(AndroidPayApi.isTokenized(localTokenStatus) ? View.VISIBLE : View.GONE);
        if (AndroidPayApi.canTokenize(localTokenStatus))
            showOnBoarding();
        ifSamsungAndGooglePayAdded();
    }

    /**
     * When both wallet icons are visible, the Android icon is pinned to the parent's start under
     * the PAN, the Samsung icon is placed to its right, and the currency list moves below them.
     * Nothing is reverted when one icon later hides.
     */
    private void ifSamsungAndGooglePayAdded() {
        ImageView androidPayIcon = frame.findViewById(R.id.android_pay_icon);
        ImageView samsungPayIcon = frame.findViewById(R.id.samsung_pay_icon);
        RecyclerView currencies = frame.findViewById(R.id.recycler_currencies);
        if (androidPayIcon.getVisibility() == View.VISIBLE && samsungPayIcon.getVisibility() == View.VISIBLE) {
            ConstraintLayout.LayoutParams androidParams = (ConstraintLayout.LayoutParams) androidPayIcon.getLayoutParams();
            androidParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            androidParams.setMarginStart((int) getResources().getDimension(R.dimen.padding_medium));
            androidParams.topToBottom = R.id.pan;
            androidParams.topMargin = (int) getResources().getDimension(R.dimen.padding_small);
            androidPayIcon.setLayoutParams(androidParams);
            ConstraintLayout.LayoutParams samsungParams = (ConstraintLayout.LayoutParams) samsungPayIcon.getLayoutParams();
            samsungParams.startToEnd = R.id.android_pay_icon;
            samsungParams.setMarginStart((int) getResources().getDimension(R.dimen.medium_indent));
            samsungParams.topToBottom = R.id.pan;
            samsungParams.topMargin = (int) getResources().getDimension(R.dimen.padding_small);
            samsungPayIcon.setLayoutParams(samsungParams);
            ConstraintLayout.LayoutParams currenciesParams = (ConstraintLayout.LayoutParams) currencies.getLayoutParams();
            currenciesParams.topToBottom = R.id.android_pay_icon;
            currencies.setLayoutParams(currenciesParams);
        }
    }

    @Override
    public void provisionCardToSamsung(String encodedData, String dataType) {
        sendRequest(new GetSamsungOpcRequest(card, encodedData, dataType)
                .addListener(new EmptyOverContentRequestListener(this)));
    }

    @Override
    public void provisionToSamsungSuccess() {
        // Provisioning succeeded, so the icon is shown without asking for the status again.
        updateSamsungPayIcons(true);
    }

    @Override
    public void updateSamsungPayIcons() {
        if (SamsungPayApi.needRequestStatus()) {
            updateSamsungPayIcons(false);
            SamsungPayApi.init(getLifecycleActivity(), null);
        } else
            updateSamsungPayIcons(SamsungPayApi.isTokenized(card));
    }

    private void updateSamsungPayIcons(boolean isTokenized) {
        createCardSettings(false);
        if (frame == null)
            return;
        frame.findViewById(R.id.samsung_pay_icon).setVisibility(isTokenized ? View.VISIBLE : View.GONE);
        ifSamsungAndGooglePayAdded();
    }

    @Override
    public void onCurrencyClick() {
        Currency currency = ((CurrenciesAdapter) recyclerCurrencies.getAdapter()).getCurrent();
        setMainSum(card.getLimit().getAmountFromCurrency(currency, card), currency);
    }

    /**
     * Only for MW sessions: shows a credit subtitle when the account has a loan, or when the card
     * has codes and the account contains MW_CODE, and a debit subtitle otherwise. Example: no loan
     * and an empty card code list gives debit even if the account has MW_CODE. The title's top
     * margin is then raised to fit the subtitle.
     */
    private void createSubTitleMw() {
        if (Session.getInstance().isMW()) {
           boolean isLoan = card.getAccount().getLoan() != null;
           boolean isCard = (card.getCodes() != null && !card.getCodes().isEmpty()
                   && isContainCode()) ;
            TextView subTitle = getView().findViewById(R.id.text_sub_name);
            subTitle.setVisibility(View.VISIBLE);
            int text = isCard || isLoan ? R.string.credit_card : R.string.debit_card;
            subTitle.setText(text);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) title.getLayoutParams();
            params.topMargin = (int) getResources().getDimension(R.dimen.padding_medium);
            title.setLayoutParams(params);
        }
    }

    /**
     * A linear scan of the account's codes; a null or empty code list gives false.
     */
    private boolean isContainCode() {
        if (account.getCodes() != null && !account.getCodes().isEmpty()) {
            for (AccountCode code : account.getCodes()) {
                if (code.getCode().equals(MW_CODE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always returns a new list, which is empty when the account has no codes, holding only the
     * account codes that UtilsKt.filterCodes keeps for this card's aux code.
     */
    private List<AccountCode> getCardCodes() {
        List<AccountCode> codes = new ArrayList<>();
        List<AccountCode> originCodes = card.getAccount().getCodes();
        if (originCodes != null) {
            codes.addAll(UtilsKt.filterCodes(originCodes, card.getAuxInfoCode()));
        }
        return codes;
    }

    protected static class ResendingDigitalCardAttributesListener
            extends OverContentRequestListener<CardDetailFragment> {

        ResendingDigitalCardAttributesListener(CardDetailFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {

        }

    }

    /**
     * An inner class, so it reaches the fragment's fields directly. A successful response replaces
     * the account and applies it with refresh set to true; an error only stops the spinner and
     * keeps the old data.
     */
    protected class RefreshInfoListener extends NotVisibleRequestListener {
        @Override
        public void setBundle(Bundle bundle) {
            CardDetailFragment.this.account = bundle.getParcelable("json/refreshLoanInfo");
            updateArgumentObjects(CardDetailFragment.this.account, true);
        }

        @Override
        public void onError(Request request) {
            swipeLayout.setRefreshing(false);
        }

        @Override
        public int getType() {
            return 0;
        }
    }

    /**
     * Answers key 4. A non-empty URL opens the card details page in a web view; otherwise a dialog
     * shows the virtual card props message.
     */
    protected class ResendingVCardAttributesListener
            extends OverContentRequestListener<CardDetailFragment> {

        ResendingVCardAttributesListener(CardDetailFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            String url = bundle.getString("url");
            if (url != null && !url.isEmpty()) {
                fragment.innerClick(WebViewFragment.newInstance(url, R.string.card_details, false));
            } else {
                SimpleDialogFragment.createBuilder(CardDetailFragment.this)
                        .setAppTitle()
                        .setMessage(R.string.virtual_card_props)
                        .show();
            }
        }

        @Override
        protected void removeSwipeRefreshing() {
            fragment.swipeLayout.setRefreshing(false);
        }

    }

    /**
     * Answers the request sent in onViewCreated. Only a non-empty link is stored, followed by a
     * rebuild of the action tiles with the cashback entry; an empty or missing link changes
     * nothing.
     */
    protected static class GetOnlineCashbackLinkListener extends OverContentRequestListener<CardDetailFragment> {
        GetOnlineCashbackLinkListener(CardDetailFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            String url = bundle.getString("linkUrl");
            if (url != null && !url.isEmpty()) {
                fragment.cashBackUrl = url;
                fragment.createCardMaps(true);
            }
        }
    }

    /**
     * Any broadcast matching the registered filter reloads the Android token list through
     * onDataChanged.
     */
    protected class AndroidTokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDataChanged();
        }
    }

    /**
     * Shows the add-to-wallet dialog at most once, as the preference flag is written before
     * showing. The dialog's button runs key 8, which provisions the card. Nothing is shown when
     * there is no fragment manager, and the flag then stays unset.
     */
    private void showOnBoarding() {
        OnBoardingDialog onBoardingDialog = OnBoardingDialog.newInstance(
                R.drawable.ic_add_to_wallet,
                R.string.add_to_wallet_title,
                R.string.add_to_wallet_description,
                R.string.add_to_wallet_button_text, () -> clickAction(8));

        FragmentManager fragmentManager = getFragmentManager();
        SharedPreferences prefs = FakturaApp.getPrefs();
        boolean alreadyShown = prefs.getBoolean("add_card_on_boarding_already_show_key", false);
        if (fragmentManager != null && !alreadyShown) {
            prefs.edit().putBoolean("add_card_on_boarding_already_show_key", true).apply();
            onBoardingDialog.show(fragmentManager, "add_card_on_boarding_already_show_key");
        }
    }

    /**
     * The grace period block is shown only when the loan's next payment has a non-empty grace
     * period. Its comment text is filled only when the loan has one; otherwise the layout's
     * defaults remain.
     */
    private void setGracePeriodBlock() {
        LoanPayment loanPayment;
        if (card.getAccount().getLoan() != null) {
            loanPayment = card.getAccount().getLoan().getNextPayment();
        } else {
            loanPayment = null;
        }
        if (loanPayment != null
                && loanPayment.getGracePeriod() != null
                && !loanPayment.getGracePeriod().isEmpty()) {

            ConstraintLayout gracePeriodBlock = getView().findViewById(R.id.constr_grace_period);
            gracePeriodBlock.setVisibility(View.VISIBLE);
            TextView gracePeriodTitle = getView().findViewById(R.id.text_date_grace_period);
            gracePeriodTitle.setText(loanPayment.getGracePeriod());
            if (card.getAccount().getLoan().getGraceComment() != null) {
                TextView gracePeriodDate = getView().findViewById(R.id.text_comment_grace_period);
                gracePeriodDate.setText(card.getAccount().getLoan().getGraceComment());
            }
        }
    }

    @Override
    protected PayProduct getPayProduct() {
        return card;
    }
}
