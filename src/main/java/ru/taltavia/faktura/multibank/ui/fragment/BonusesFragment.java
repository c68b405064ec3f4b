/*
 * Shows a card's bonus balance, with buttons to choose bonus categories, transfer bonuses and read
 * the programme info, all built from the arguments newInstance packs. showBalance prefers the
 * balance pushed by the card-detail view model and otherwise uses the card found in the account by
 * its aux info. Observers on both view models redraw the balance. When categories may be chosen,
 * their button stays disabled until CategoriesListener stores the categories from the request.
 * BonusCategoriesFragment reports changes back through onChangeCategories, and the categories
 * survive recreation through the saved state.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetLoyaltyCategoriesRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.BonusTotal;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.LoyaltyCategories;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.fragment.bonuses_fragment.IBonusesViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.ICardDetailViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.personal_cabinet_loyalty.PersonalCabinetLoyaltyWebViewFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The bonuses of a card's loyalty programme: the balance and what the card allows doing with them
 * (choose the bonus categories, transfer the bonuses), and the programme's rules.
 */
public class BonusesFragment extends DataDroidFragment implements BonusCategoriesFragment.OnChaneCategories {

    /**
     * Argument and saved-state keys; all but CATEGORIES_KEY are written only by newInstance.
     */
    private static final String BONUS_TOTAL_KEY = "bonuses_total";
    private static final String LOYALTY_ID_KEY = "bonuses_loyalty_id";
    private static final String CARD_ID_KEY = "bonuses_card_id";
    private static final String CAN_CHOOSE_CATEGORIES_KEY = "bonuses_can_choose_categories";
    private static final String CAN_TRANSFER_KEY = "bonuses_can_transfer";
    private static final String ACCOUNT_KEY = "product_info_key";
    private static final String CARD_AUX_KEY = "bonuses_card_aux";
    private static final String CATEGORIES_KEY = "bonuses_categories";

    /**
     * Resolved from Koin when the fragment is constructed, before any lifecycle call.
     */
    private final IBonusesViewModel bonusesViewModel = KoinJavaComponent.get(IBonusesViewModel.class);
    private ViewState viewState;
    private LoyaltyCategories loyaltyCategories;
    private Button categoriesButton;
    /**
     * Null until the card-detail view model pushes a value; once set, it wins over the card's own
     * bonus balance.
     */
    private Double bonusBalance;

    public static Fragment newInstance(BonusTotal bonusTotal, Long loyaltyId, String cardId,
                                       boolean canChooseCategories, boolean canTransfer,
                                       Account account, String cardAuxInfo) {
        BonusesFragment fragment = new BonusesFragment();
        Bundle args = new Bundle();
        args.putParcelable(BONUS_TOTAL_KEY, bonusTotal);
        // putLong unboxes loyaltyId, so it must not be null.
        args.putLong(LOYALTY_ID_KEY, loyaltyId);
        args.putString(CARD_ID_KEY, cardId);
        args.putBoolean(CAN_CHOOSE_CATEGORIES_KEY, canChooseCategories);
        args.putBoolean(CAN_TRANSFER_KEY, canTransfer);
        args.putParcelable(ACCOUNT_KEY, account);
        args.putString(CARD_AUX_KEY, cardAuxInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // With restored categories, onCreateView skips the categories request and enables the
            // button at once.
            loyaltyCategories = savedInstanceState.getParcelable(CATEGORIES_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        LinearLayout propsLayout = root.findViewById(R.id.props);
        showBalance(root);

        // The arguments are taken as present, since newInstance always sets them.
        long loyaltyId = args.getLong(LOYALTY_ID_KEY);
        if (args.getBoolean(CAN_CHOOSE_CATEGORIES_KEY)) {
            // The lambda reads loyaltyCategories at click time, so it passes the latest list,
            // including one changed through onChangeCategories. This fragment is passed as the
            // change callback.
            categoriesButton = addButton(propsLayout, R.string.bonus_categories, v -> innerClick(
                    BonusCategoriesFragment.newInstance(loyaltyCategories, loyaltyId, args.getString(CARD_ID_KEY), this, false)));
            // The categories are asked first, so the button opens them ready.
            categoriesButton.setEnabled(loyaltyCategories != null);
            // Requested only when none were restored; CategoriesListener enables the button when
            // the reply carries categories.
            if (loyaltyCategories == null) {
                sendRequest(new GetLoyaltyCategoriesRequest(loyaltyId, args.getString(CARD_ID_KEY))
                        .addListener(new CategoriesListener(this)), false);
            }
        }
        Card card = getCard();
        // Transfer needs both the flag and a card that getCard finds in the account.
        if (args.getBoolean(CAN_TRANSFER_KEY) && card != null) {
            addButton(propsLayout, R.string.bonuses_transfer, v -> innerClick(TransferInnerFragment.newCardTransferBonusFragment(card)));
        }
        TextView infoButton = root.findViewById(R.id.frag_action_button);
        infoButton.setText(R.string.bonuses_program_info);
        infoButton.setOnClickListener(v -> innerClick(LoyaltyInfoFragment.newInstance(loyaltyId)));

        // A bonus transfer elsewhere changes the total; the balance is shown again then.
        bonusesViewModel.bonusTotalData().observe(this, total -> {
            if (getView() != null) showBalance(getView());
        });
        // The card's balance as the card's detail and the bonus transfer (TransferInnerFragment.updateBonus) push it.
        KoinJavaComponent.get(ICardDetailViewModel.class).bonusBalanceData().observe(this, amount -> {
            // Stored even when there is no view, so the next showBalance picks it up.
            bonusBalance = amount;
            if (getView() != null) showBalance(getView());
        });
        return root;
    }

    private Card getCard() {
        Account account = getArguments().getParcelable(ACCOUNT_KEY);
        String aux = getArguments().getString(CARD_AUX_KEY);
        // Null when either argument is missing or no card of the account matches the aux info.
        return account == null || aux == null ? null : account.getCardByAuxInfo(aux);
    }

    private void showBalance(View root) {
        TextView balance = root.findViewById(R.id.frag_action_description);
        Card card = getCard();
        // Order: the pushed balance, then the card's actual bonus balance, else null, which is
        // shown as "0".
        Double amount = bonusBalance != null ? bonusBalance : card == null ? null : card.getActualBonusBalance();
        BankSettings settings = BanksHelper.getSelectedBankSettings();
        LoyaltySettings loyalty = settings == null ? null
                : settings.getLoyaltySettingsById(getArguments().getLong(LOYALTY_ID_KEY));
        String text = getString(R.string.bonuses_balance, amount == null ? "0" : NumberUtils.formatSum(amount));
        // The programme's plural name is added after a space, but only when the selected bank's
        // settings have a programme with this loyalty id and a non-empty name.
        if (loyalty != null && !TextUtils.isEmpty(loyalty.getPluralName())) {
            text = text + " " + loyalty.getPluralName();
        }
        balance.setText(text);
    }

    /**
     * Buttons are appended in call order, so the categories button comes above the transfer
     * button.
     */
    private Button addButton(LinearLayout container, int text, View.OnClickListener listener) {
        Button button = new Button(container.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        container.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onChangeCategories(LoyaltyCategories loyaltyCategories) {
        // Keeps the latest choice, so the next opening of BonusCategoriesFragment and the saved
        // state both use it.
        this.loyaltyCategories = loyaltyCategories;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May be null when the categories were never loaded; onCreate then reads null and the
        // request is sent again.
        outState.putParcelable(CATEGORIES_KEY, loyaltyCategories);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.bonuses_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_bonuses", null);
    }

    private static class CategoriesListener extends OverContentRequestListener<BonusesFragment> {

        CategoriesListener(BonusesFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // A reply without categories under this key leaves the field null and the button
            // disabled.
            fragment.loyaltyCategories = bundle.getParcelable("json/getLoyaltyCategories");
            // The button is null when the card does not allow choosing categories.
            if (fragment.categoriesButton != null) {
                fragment.categoriesButton.setEnabled(fragment.loyaltyCategories != null);
            }
        }
    }

    /**
     * Opens the personal cabinet of the card's loyalty programme at the address the bank gives.
     */
    public static class GetPersonalLoyaltyCabinetInfoListener extends OverContentRequestListener<CardDetailFragment> {

        public GetPersonalLoyaltyCabinetInfoListener(CardDetailFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The cabinet address is read from the "saved_bundle_data" key.
            String url = bundle.getString("saved_bundle_data");
            if (TextUtils.isEmpty(url)) {
                // A missing or empty address shows the server error dialog with code 1 instead of
                // opening the cabinet.
                fragment.showRequestErrorDialog(fragment.getString(R.string.server_error_code_1), 1);
                return;
            }
            fragment.innerClick(PersonalCabinetLoyaltyWebViewFragment.Companion.newInstance(url,
                    R.string.personal_loyalty_cabinet_text, true));
        }
    }
}
