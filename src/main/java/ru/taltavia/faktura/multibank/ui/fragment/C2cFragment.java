/*
 * Builds and submits a card-to-card transfer form whose variant comes from the fragment arguments.
 * The variants are: to a card of the same bank, to another bank, a card-only mode, or card-only
 * with a preset receiver card. requestData reads those flags and the bank's C2C settings before
 * calling the base class, and createForm then sets up the source and receiver comboboxes, the
 * optional surname field and the amount. Each receiver change sends a holder-name lookup whose
 * reply NameListener shows in a read-only field. createRequest picks one of three request types
 * from the receiver product and whether an existing order is being paid.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.B2pCardToCardTransferRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.CardToCardTransferRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.PayOrderRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.UserByCardRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Card2CardSettings;
import ru.taltavia.faktura.multibank.model.CardForInnerTransfer;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.AccountsControl;
import ru.taltavia.faktura.multibank.model.forms.Callable;
import ru.taltavia.faktura.multibank.model.forms.ChangeListener;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment;
import ru.taltavia.faktura.multibank.util.ValidatorUtils;
import ru.taltavia.faktura.network.request.Request;

/**
 * Card2Card fragment. It just shows form and send transfer order.
 */
public class C2cFragment extends PaymentFragment implements
        CardWebViewFragment.ReturnCardHost, Callable {

    /**
     * Argument and saved-state keys: IS_INNER is written by newInstance, ONLY_CARD_TO_CARD and
     * CARD by the other factories, and CARD_FOR_INNER_C2C by onSaveInstanceState.
     */
    private static final String ONLY_CARD_TO_CARD = "without_account";
    private static final String IS_INNER = "is_inner_c2c";
    private static final String CARD = "card";
    private static final String CARD_FOR_INNER_C2C = "card_for_inner_c2c";

    /**
     * Receiver-side settings picked in requestData from the own-bank or other-bank C2C settings;
     * createForm calls methods on it, so requestData always leaves it non-null.
     */
    private Card2CardSettings payeeSettings;

    private TextboxControl sum;
    private AccountsControl to;
    private TextboxControl payeeSurname;
    private TextboxControl cardPayeeName;

    /**
     * Copied from the arguments in requestData; together they choose the combobox types, the title
     * and the toolbar icon.
     */
    private boolean onlyCardToCard;
    private boolean isInner;

    /**
     * Receiver product restored from saved state or rebuilt from the order; createForm puts it
     * back into the receiver combobox so a recreated screen keeps an inner-transfer card.
     */
    private PayProduct payProduct;

    public static Fragment newInstance(boolean isInner) {
        Fragment fragment = new C2cFragment();
        Bundle b = new Bundle();
        b.putBoolean(IS_INNER, isInner);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Card-only variant: always built with isInner false, with the ONLY_CARD_TO_CARD flag added to
     * the same arguments bundle.
     */
    public static Fragment onlyCardToCard() {
        Fragment fragment = newInstance(false);
        fragment.getArguments().putBoolean(ONLY_CARD_TO_CARD, true);
        return fragment;
    }

    /**
     * Оплата кредита на карту (карта получателя задана заранее)
     */
    public static Fragment payLoanCard(Card card) {
        // Builds on the card-only variant; the CARD argument later makes the receiver read-only
        // and hides the swap button.
        Fragment fragment = C2cFragment.onlyCardToCard();
        Bundle args = fragment.getArguments();
        args.putParcelable(CARD, card);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Order.Type getOrderType() {
        // A missing bundle or an absent IS_INNER flag falls back to the external order type.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean(IS_INNER, false)) {
            return Order.Type.TRANSFER_OTHER_CARD_INSIDE_BANK;
        }
        return Order.Type.CARD2CARD_EXTERNAL;
    }

    @Override
    protected boolean hasCommissionType() {
        return Session.getInstance().isMW();
    }

    @Override
    protected TextboxControl getAmountControl() {
        return sum;
    }

    @Override
    protected void requestData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Missing arguments leave both flags false; they are set before super.requestData so the
        // base class sees them already filled.
        onlyCardToCard = arguments != null && arguments.getBoolean(ONLY_CARD_TO_CARD);
        isInner = arguments != null && arguments.getBoolean(IS_INNER);
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        // Without selected bank settings an empty Card2CardSettings is used, so later calls on
        // payeeSettings still have an object to work on.
        if (bankSettings != null) {
            payeeSettings = isInner
                    ? bankSettings.getOwnBankC2CSettings()
                    : bankSettings.getOtherBankC2CSettings();
        } else {
            payeeSettings = new Card2CardSettings();
        }
        // Only an inner-transfer card saved by onSaveInstanceState is restored; a fresh start
        // leaves payProduct null.
        payProduct = savedInstanceState == null ? null : savedInstanceState.getParcelable(CARD_FOR_INNER_C2C);
        super.requestData(savedInstanceState);
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        // Card-only mode takes priority over isInner; e.g. onlyCardToCard false and isInner true
        // gives C2C_INNER_WRITE_OFF.
        AccountComboboxType fromType = onlyCardToCard
                ? AccountComboboxType.C2C_OTHER_WRITE_OFF_ONLY_CARD
                : isInner
                ? AccountComboboxType.C2C_INNER_WRITE_OFF
                : AccountComboboxType.C2C_OTHER_WRITE_OFF;
        boolean allowSaveAddedCard = payeeSettings.allowSaveAddedCard();
        // The receiver type also depends on whether added cards may be saved; e.g. isInner false
        // with allowSaveAddedCard false gives C2C_OTHER_WRITE_ON_NOT_SAVED_CARDS.
        AccountComboboxType toType = onlyCardToCard
                ? AccountComboboxType.C2C_OTHER_WRITE_ON_ONLY_CARD
                : isInner
                ? allowSaveAddedCard
                ? AccountComboboxType.C2C_INNER_WRITE_ON
                : AccountComboboxType.C2C_INNER_WRITE_ON_NOT_SAVED_CARDS
                : allowSaveAddedCard
                ? AccountComboboxType.C2C_OTHER_WRITE_ON
                : AccountComboboxType.C2C_OTHER_WRITE_ON_NOT_SAVED_CARDS;

        // When an order is being paid the fields are prefilled from it; for inner transfers the
        // receiver and surname are also made read-only.
        boolean hasOrder = orderForm != null;
        boolean hasFixedReceiver = isInner && hasOrder;

        fromAccountField = (AccountsControl) formLayout.findViewById(R.id.account_from);
        fromAccountField.setVisibility(View.VISIBLE);
        fromAccountField.setFragment(this)
                .setField(Field.newCombobox(null, R.string.payment_from, fromType,
                        hasOrder ? orderForm.getFrom() : null, hasOrder));
        fromAccountField.showCheckBoxSaveCard();

        to = (AccountsControl) formLayout.findViewById(R.id.account_to);
        to.setVisibility(View.VISIBLE);
        to.setFragment(this)
                .setField(Field.newCombobox(null, R.string.payment_to, toType,
                        hasOrder
                                ? orderForm.getTo()
                                : null, hasOrder)
                        .setReadOnly(hasFixedReceiver));
        if (allowSaveAddedCard) {
            to.showCheckBoxSaveCard();
        }
        // The source is linked to the receiver before the check, which requires at least two
        // different products, since a transfer needs distinct cards on each side.
        fromAccountField.addRelatedViews(to);
        // no cards from which you can transfer money to another card
        if (!to.hasAtLeastTwoDifferentProducts()) {
            throw new NoPayAccountsException(getString(R.string.no_transfer_cards));
        }

        payeeSurname = formLayout.addTextbox(Field.newTextbox(R.string.surname_recipient,
                hasOrder
                        ? orderForm.getToName()
                        : null, false, false, true)
                .setReadOnly(hasFixedReceiver));
        payeeSurname.addValidator(ValidatorUtils.getNameDpPatternValidator(getContext()));
        payeeSurname.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Starts hidden; it is shown below when the settings require a surname, and in card-only
        // mode methodToPass then decides its visibility.
        payeeSurname.setVisibility(View.GONE);

        // имя получателя по номеру карты, заполняется после ответа сервера
        cardPayeeName = formLayout.addTextbox(Field.newTextbox(null, R.string.payment_payee, null, true));
        cardPayeeName.setVisibility(View.GONE);

        // For a fixed inner receiver with nothing restored, the receiver card is rebuilt from the
        // order's masked PAN and its inside-bank flag.
        if (hasFixedReceiver && payProduct == null) {
            payProduct = new CardForInnerTransfer(orderForm.getPanmask(),
                    null, null, orderForm.isInsideBank());
        }
        if (payProduct != null) {
            to.setChosenProduct(payProduct);
        }

        Card card = null;
        // A preset card from payLoanCard becomes the read-only receiver and is removed from the
        // source list, so the same card cannot be on both sides.
        if (getArguments() != null && getArguments().getParcelable(CARD) != null) {
            card = getArguments().getParcelable(CARD);
            to.setChosenProduct(card);
            to.setReadOnly(true);
            fromAccountField.deleteChosenProduct(card);
        }

        if (payeeSettings.needSurname()) {
            payeeSurname.setVisibility(View.VISIBLE);
        }
        // In card-only mode both comboboxes call methodToPass on change, and the direct call sets
        // the initial surname visibility, overriding the settings check above.
        if (onlyCardToCard) {
            fromAccountField.setCallable(this);
            to.setCallable(this);
            methodToPass();
        }

        // swap button between cards
        if (onlyCardToCard && card == null) {
            View img = formLayout.findViewById(R.id.swap);
            img.setVisibility(View.VISIBLE);
            img.setOnClickListener(this);
        }

        sum = formLayout.addTextbox(Field.newTextbox(R.string.payment_sum,
                hasOrder
                        ? orderForm.getSumS()
                        : null, true, true, true));
        sum.setFragment(this);

        //fills in the field "Card recipient"
        to.setChangeListener(new ChangeListener() {
            @Override
            public void methodToPass(int newIndex) {
                sendRequestPayeeName();
            }
        });
        // The listener refreshes the holder name on every receiver change; this direct call covers
        // the receiver chosen during setup.
        sendRequestPayeeName();
    }

    /**
     * Sends a lookup only if the selected bank shows masked holder names and a receiver is chosen.
     * The id comes from the receiver's account when present; otherwise the product id's digits are
     * parsed, e.g. "1234 56** **** 7890" becomes 1234567890. With neither available the id stays
     * 0.
     */
    private void sendRequestPayeeName() {
        if (BanksHelper.getBankInfo(BanksHelper.getSelectedBankId()).getSettings().isShowMaskedCardPayeeName()
                && !to.isEmptyProduct()) {
            long cardId = 0;
            if (to.getAccount() == null) {
                if (to.getPayProduct() != null &&
                        to.getPayProduct().getProductId() != null) {
                    String cardIdWithoutStars = to.getPayProduct().getProductId().replaceAll("[^0-9]", "");
                    cardId = Long.parseLong(cardIdWithoutStars);
                }
            } else {
                cardId = to.getPayProduct().getAccount().getId();
            }
            Request request = new UserByCardRequest(cardId, BanksHelper.getSelectedBankId());
            sendRequest(request.addListener(new NameListener(this)));
        }
    }

    /**
     * A null or empty name from the server hides the field instead of showing a blank value.
     */
    private void showMaskedCardPayeeName(String value) {
        if (TextUtils.isEmpty(value)) {
            cardPayeeName.setVisibility(View.GONE);
        } else {
            cardPayeeName.setValue(value);
            cardPayeeName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void methodToPass() {
        // Invoked by both comboboxes in card-only mode, so the surname field follows the current
        // source and receiver pair.
        payeeSurname.setVisibility(needSurname() ? View.VISIBLE : View.GONE);
    }

    /**
     * True only when the own-bank settings ask for a surname and fromMyCardToB2pCardOwnBank holds
     * for the source field; it reads the own-bank settings whatever isInner is.
     */
    public boolean needSurname() {
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        Card2CardSettings c2cSettings = bankSettings == null ? null : bankSettings.getOwnBankC2CSettings();
        return c2cSettings != null
                && c2cSettings.needSurname()
                && fromAccountField.fromMyCardToB2pCardOwnBank();
    }

    @Override
    public String getTitleName() {
        // Priority is preset card, then card-only, then order, then inner versus other bank; e.g.
        // payLoanCard gets the replenish title although it is also card-only.
        Bundle args = getArguments();
        return getString(args != null && args.getParcelable(CARD) != null
                ? R.string.card_actions_replenish_title
                : onlyCardToCard
                ? R.string.c2c_b2p
                : orderForm != null
                ? R.string.by_card_number
                : isInner
                ? R.string.by_card_number_own_bank
                : R.string.by_card_number_other_bank);
    }

    @Override
    protected boolean validate() {
        if (!super.validate()) {
            return false;
        }
        // Runs after the base checks pass and rejects a source and receiver whose ids are equal.
        if (fromAccountField.getPayProduct() != null
                && fromAccountField.getPayProduct().equalIds(to.getPayProduct())) {
            showValidateError(R.string.transfer_equals_cards);
            return false;
        }
        return true;
    }

    @Override
    protected Request createRequest() {
        // A hidden or never-built surname field sends null, so text typed before the field was
        // hidden is not submitted.
        String payeeSurname = this.payeeSurname == null || this.payeeSurname.getVisibility() == View.GONE
                ? null
                : this.payeeSurname.getValue();
        // Inner-transfer receivers use the card params and rnd value with the merchant from
        // settings, or a PayOrderRequest when an order is paid. Any other receiver goes through
        // the B2P request, which also carries the 3-D Secure values.
        if (to.getPayProduct() instanceof CardForInnerTransfer) {
            if (orderForm == null) {
                CardForInnerTransfer card = (CardForInnerTransfer) to.getPayProduct();
                return new CardToCardTransferRequest(fromAccountField.getValue(),
                        sum.getValue(),
                        payeeSettings.getMerchant(),
                        card.getParams(),
                        card.getRnd(),
                        payeeSurname,
                        getTemplateId(),
                        getPfmCategoryCode(),
                        getSrvCodes());
            } else {
                return new PayOrderRequest(fromAccountField.getValue(),
                        sum.getValue(),
                        getOrderId(),
                        getTemplateId(),
                        getPfmCategoryCode());
            }
        }
        return new B2pCardToCardTransferRequest(fromAccountField.getValue(),
                to.getValue(), sum.getValue(), payeeSurname, getTemplateId(), getPfmCategoryCode(),
                getThreeDsMethodCompId(), getThreeDSServerTransID(), getThreeDSThreeDSMethodURL(),
                isCode19isAlreadyTaken(), getSrvCodes());
    }

    @Override
    public void onClick(@NonNull View v) {
        // The swap view gets this click listener only in card-only mode with no preset card.
        if (v.getId() == R.id.swap) {
            // Copies the source product into the receiver; the source takes the receiver's product.
            to.setChosenProduct(fromAccountField.getPayProduct());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only inner-transfer cards are saved, matching what requestData restores; to is still
        // null if the form was never built.
        if (to != null && to.getPayProduct() instanceof CardForInnerTransfer) {
            outState.putParcelable(CARD_FOR_INNER_C2C, to.getPayProduct());
        }
    }

    @Override
    protected void send3Ds20request() {
        // After the base step the transfer request is rebuilt from the current field values and
        // sent with the verify listener. The work is posted to the UI thread because createRequest
        // reads the views, and it is skipped when no activity is attached.
        super.send3Ds20request();
        Activity activity = getLifecycleActivity();
        if (activity == null) return;

        activity.runOnUiThread(() -> {
            Request request = createRequest();
            request.addListener(getVerifyListener());
            sendRequest(request);
        });
    }

    @Override
    protected PaymentToolbarParams getToolbarParams() {
        return new PaymentToolbarParams(
                getTitleName(),
                null,
                isInner ? R.drawable.ic_transfer_myself : R.drawable.ic_transfer_another,
                R.color.green_text,
                R.color.c2c_fragment_appbar_background_color,
                false,
                null);
    }

    @Override
    protected String getAnalyticsCategory() {
        return "transfers";
    }

    @Override
    public String getAnalyticsScreenName() {
        return "screen_transfer_c2c_b2p";
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_pay_two_acc_form;
    }

    /**
     * Receive and show the name of the card holder.
     */
    protected static class NameListener extends OverContentRequestListener<C2cFragment> {

        NameListener(C2cFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(@NonNull Bundle bundle) {
            // The holder name arrives under this bundle key; a null or empty value hides the
            // field.
            String userName = bundle.getString("json/getUserByCard");
            fragment.showMaskedCardPayeeName(userName);
        }

    }


}
