/*
 * Shows the payment details of one product (an account, deposit or loan) and lets the user share
 * them. The product comes from the arguments under "product_info_key". onCreateView picks a filler
 * by product type. Each filler chooses a ruble or foreign-currency layout of rows and stores the
 * text to share in mShareText. onViewCreated then builds the QR image on a worker thread for ruble
 * products and sets isQrCodeCreated. The share button uses that flag to choose between sending
 * plain text and going through PermissionUtils to action(), which sends the text with the saved QR
 * image.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.BankDetails;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.CurrencyProperty;
import ru.taltavia.faktura.multibank.model.CurrencyPropertyDetails;
import ru.taltavia.faktura.multibank.model.CurrencyPropertyDetailsWithGroup;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.DepositContractAccount;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.model.Recipient;
import ru.taltavia.faktura.multibank.model.User;
import ru.taltavia.faktura.multibank.ui.AccountInfoHelper;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.adapter.CurrenciesAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.inner.SSLayoutManager;
import ru.taltavia.faktura.multibank.ui.view.RobotoTextView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.FileUtils;
import ru.taltavia.faktura.multibank.util.IOUtils;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsScreen;
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent;

/**
 * Acts as its own PermissionUtils.Host: getFragment, getPermission and getDeniedText supply what
 * the share flow needs, and action() is the work done after permission.
 */
public class AccountPropsFragment extends BaseFragment
        implements AnalyticsScreen, PermissionUtils.Host, CurrenciesAdapter.ClickListener {

    /**
     * Fixed file name inside the app's internal files directory, so each share overwrites the same
     * image file.
     */
    private static final String QR_CODE_IMG_NAME = "QRcode.png";

    private ImageView mQrView;
    private Product product;
    private String mShareText;
    /**
     * Becomes true on the QR worker thread only after a bitmap was produced; while false, sharing
     * falls back to text only.
     */
    private boolean isQrCodeCreated;
    /**
     * Made visible and filled only for multi-currency deposits; read again in onCurrencyClick to
     * get the selected position.
     */
    private RecyclerView recyclerCurrencies;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.fragment_account_props, container, false);
        Button shareButton = (Button) v.findViewById(R.id.props_share);
        if (FakturaApp.isLiteMode()) {
            UiUtils.makeBtnDark(shareButton);
        }

        recyclerCurrencies = (RecyclerView) v.findViewById(R.id.recycler_currencies);

        // Products of a type other than 0, 4 or 3 fill no rows but still get the share listener,
        // with mShareText left null.
        Product product = (Product) getArguments().get("product_info_key");
        this.product = product;
        if (product != null) {
            switch (product.getProductType()) {
                case 0:
                    setAccountProps(v);
                    break;
                case 4:
                    // A deposit can open on any of its currencies; this index selects both the
                    // contract account and the highlighted currency, and defaults to 0.
                    int currPosition = 0;
                    if (getArguments() != null) {
                        currPosition = getArguments().getInt("currency_position_in_deposit", 0);
                    }
                    setDepositProps(v, currPosition);
                    break;
                case 3:
                    setLoanProps(v);
                    break;
            }

            shareButton.setOnClickListener(v1 -> {
                if (isQrCodeCreated) {
                    // Passes this fragment as the Host; onRequestPermissionsResult below runs
                    // action() when request 122 is granted.
                    PermissionUtils.safeCalledAction((PermissionUtils.Host) getFragment());
                } else {
                    //пока qr не создан делимся legacy способом
                    ActionUtils.sendText(getLifecycleActivity(), mShareText, R.string.account_details);
                }
            });
        }
        return v;
    }

    /**
     * Ruble loans get bank rows plus the repayment balance amount, balance date and message.
     * Foreign-currency loans use User.USER_EN_NAME as recipient and the bank's properties for the
     * loan currency. Both append the payment purpose through the returned helper.
     */
    private void setLoanProps(View v) {
        Loan loan = (Loan) product;
        Recipient recipient = loan.getRecipient();
        if (isRubProduct()) {
            fullInfoRub(v, loan.getRepayAccount(), loan.getClientName(), loan.getCurrency(), loan.getOpenDate(), recipient.getRepayAccountBalanceAmount(), recipient.getBankInfo())
                    .addPropsViewProductDetali(R.string.payment_purpose, loan.getRepayPaymentPurpose());
            setRepayAccountData(recipient.getRepayAccountBalanceDate(), recipient.getRepayAccountBalanceMessage(), v);
            mShareText = recipient.getDetails(getContext());
        } else {
            fullInfoCurrency(v, loan.getRepayAccount(), User.USER_EN_NAME, loan.getCurrency(), loan.getOpenDate(), recipient.getRepayAccountBalanceAmount(), recipient.getBankInfo())
                    .addPropsViewProductDetali(R.string.payment_purpose, loan.getRepayPaymentPurpose());
            // The null check on getBankInfo() passes a null list when the recipient has no bank,
            // and getCurrencyProperty then returns null.
            mShareText = AccountInfoHelper.getAccountCurrencyDetails(
                    getContext(),
                    loan.getRepayAccount(),
                    recipient.getBankInfo(),
                    loan.getCurrency(),
                    User.USER_EN_NAME,
                    getCurrencyProperty(loan.getCurrency(), recipient.getBankInfo() != null ? recipient.getBankInfo().getCurProperties() : null));
        }
    }

    /**
     * Runs from onCreateView and again on every currency click. Rows are replaced, not appended,
     * because getCommonPropsHelper clears the layout first, and mShareText is rewritten for the
     * selected currency.
     */
    private void setDepositProps(View v, int currencyPosition) {
        Deposit deposit = (Deposit) product;
        DepositContractAccount contractAccount = deposit.getContractAccounts().get(currencyPosition);
        // isRubProduct is true for a deposit only when it is single-currency with a ruble first
        // currency, so every multi-currency deposit takes the else branch.
        if (isRubProduct()) {
            fullInfoRub(v, contractAccount.getAccount().getNumber(), deposit.getOwnerName(), contractAccount.getAccount().getCurrency(), deposit.getOpenDateS(), null,
                    BanksHelper.getBankInfo(deposit.getBankId()));
            mShareText = deposit.getDetails(getContext());
        } else {

            final BankInfo bankInfo = BanksHelper.getBankInfo(deposit.getBankId());
            // Inside the else branch the selected currency is compared to the exact code "RUB". A
            // multi-currency deposit showing rubles still gets the ruble layout, but its share
            // text comes from AccountInfoHelper.getAccountDetails, not deposit.getDetails.
            if ("RUB".equals(product.getCurrency(currencyPosition).getCode())) {
                fullInfoRub(v, contractAccount.getAccount().getNumber(), deposit.getOwnerName(), contractAccount.getAccount().getCurrency(), deposit.getOpenDateS(), null,
                        BanksHelper.getBankInfo(deposit.getBankId()));
                mShareText = AccountInfoHelper.getAccountDetails(getContext(),
                        contractAccount.getNumber(),
                        deposit.getBankId(),
                        contractAccount.getCurrency(),
                        deposit.getOwnerName(), R.string.account_props_recipient);
            } else {
                fullInfoCurrency(v, contractAccount.getAccount().getNumber(), User.USER_EN_NAME, contractAccount.getAccount().getCurrency(), deposit.getOpenDateS(), null, bankInfo);
                mShareText = AccountInfoHelper.getAccountCurrencyDetails(
                        getContext(),
                        contractAccount.getAccount().getNumber(),
                        bankInfo,
                        contractAccount.getAccount().getCurrency(),
                        User.USER_EN_NAME,
                        getCurrencyProperty(contractAccount.getAccount().getCurrency(), bankInfo != null ? bankInfo.getCurProperties() : null));
            }
        }
        // The currency strip is rebuilt on each call, with the currency at currencyPosition marked
        // as selected.
        if (deposit.isMultiCurrency()) {
            showMultiCurrencies(deposit.getCurrencyList(), this, currencyPosition);
        }
    }

    /**
     * Same ruble or foreign split as the other fillers. The bank is looked up by the account's
     * bank id, and a null result simply leaves out the bank rows.
     */
    private void setAccountProps(View v) {
        Account account = (Account) product;
        if (isRubProduct()) {
            fullInfoRub(v, account.getNumber(), account.getOwner(), account.getCurrency(), account.getOpenDate(), null,
                    BanksHelper.getBankInfo(account.getBankId()));
            mShareText = account.getDetails(getContext());
        } else {

            final BankInfo bankInfo = BanksHelper.getBankInfo(account.getBankId());
            fullInfoCurrency(v, account.getNumber(), User.USER_EN_NAME, account.getCurrency(), account.getOpenDate(), null,
                    bankInfo);
            mShareText = AccountInfoHelper.getAccountCurrencyDetails(getContext(),
                    account.getNumber(),
                    bankInfo,
                    account.getCurrency(),
                    User.USER_EN_NAME,
                    getCurrencyProperty(account.getCurrency(), bankInfo != null ? bankInfo.getCurProperties() : null));
        }
    }

    /** Проверка продукта. true, если продукт рублевый. */
    private boolean isRubProduct() {
        // Each branch uses the same cast as that type's filler, and any other type counts as
        // non-ruble. Example: a deposit holding rubles and dollars gives false, because
        // isMultiCurrency is checked before the first currency.
        if (product.getProductType() == 4) {
            return !((Deposit) product).isMultiCurrency() && Currency.isRu(product.getCurrency(0).getCode());
        } else if (product.getProductType() == 3) {
            return Currency.isRu(((Loan) product).getCurrency().getCode());
        } else if (product.getProductType() == 0) {
            return Currency.isRu(((Account) product).getCurrency().getCode());
        }
        return false;
    }

    /**
     * Linear search by Currency.equals that returns the first match. It returns null for a null or
     * empty list or when nothing matches; fullInfoCurrency then shows the SWIFT row instead.
     */
    private CurrencyProperty getCurrencyProperty(Currency currency, List<CurrencyProperty> properties) {
        final int size;
        // The size is assigned inside the condition only after the null check, and reused as the
        // loop bound.
        if (properties == null || (size = properties.size()) == 0) {
            return null;
        }
        for (int i = 0; i < size; i++) {
            CurrencyProperty property = properties.get(i);
            if (property.getCurrency().equals(currency)) {
                return property;
            }
        }
        return null;
    }

    /**
     * Each view changes only when its text is non-empty; otherwise it keeps the visibility set in
     * the layout.
     */
    private void setRepayAccountData(String date, String repayAccountBalanceMessage, View view) {
        final RobotoTextView date_view = (RobotoTextView) view.findViewById(R.id.repay_account_balance_date);
        final RobotoTextView repay_message = ((RobotoTextView) view.findViewById(R.id.repay_account_balance_comment));
        if (!TextUtils.isEmpty(date)) {
            date_view.setText(getString(R.string.repay_account_balance_date, date));
            date_view.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(repayAccountBalanceMessage)) {
            repay_message.setText(repayAccountBalanceMessage);
            repay_message.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // getQrCode returns a value only for ruble products, so foreign-currency screens never
        // show the QR view.
        final String qrCode = getQrCode();
        if (!TextUtils.isEmpty(qrCode)) {
            mQrView = (ImageView) v.findViewById(R.id.qr);
            mQrView.setVisibility(View.VISIBLE);
            // Encoding runs off the main thread; the finished bitmap is posted to the fragment's
            // view so setImageBitmap runs on the UI thread.
            new Thread(() -> {
                Bitmap qr = null;
                try {
                    // The pixel size comes from R.dimen.qr_size. A WriterException is recorded to
                    // Crashlytics and leaves qr null, so isQrCodeCreated stays false.
                    qr = IOUtils.createQr(qrCode, getResources().getDimensionPixelSize(R.dimen.qr_size));
                } catch (WriterException e) {
                    FakturaApp.crashlytics.recordException(e);
                    e.printStackTrace();
                }

                // getView() is checked again here so nothing is posted once the fragment's view is
                // gone.
                if (qr != null && getView() != null) {
                    isQrCodeCreated = true;
                    final Bitmap qrFinal = qr;
                    getView().post(() -> mQrView.setImageBitmap(qrFinal));
                }
            }).start();

        }
        v.findViewById(R.id.account_props_back_button).setOnClickListener(v1 -> onBackPressed());
    }

    private String getQrCode() {
        if (product instanceof Account && isRubProduct()) {
            return ((Account) product).getQrCode();
        } else if (product instanceof Deposit && isRubProduct()) {
            // For deposits the QR always comes from the first contract account, whichever currency
            // is selected.
            return ((Deposit) product).getContractAccounts().get(0).getAccount().getQrCode();
        } else if (product instanceof Loan && isRubProduct()) {
            return ((Loan) product).getQrCode();
        }

        return null;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.account_details);
    }

    /**
     * Ruble layout: the common rows, then full bank name, BIC, correspondent account, INN and KPP.
     * The helper is returned so callers can add more rows.
     */
    private PropsHelper fullInfoRub(View v, String id, String owner, Currency cur,
                                    String openDate, String sum, BankDetails bankDetails) {

        final PropsHelper h = getCommonPropsHelper(v, id, owner, cur, openDate, sum);

        // With null bank details only the common rows are shown.
        if (bankDetails != null) {
            h.addPropsViewProductDetali(R.string.cur_payee_bank, bankDetails.getFullName());
            h.addPropsViewProductDetali(R.string.account_props_bic, bankDetails.getBic());
            h.addPropsViewProductDetali(R.string.account_props_ks, bankDetails.getCorrAcc());

            h.addPropsViewProductDetali(R.string.account_props_inn, bankDetails.getInn());
            h.addPropsViewProductDetali(R.string.account_props_kpp, bankDetails.getKpp());
        }
        return h;
    }


    /**
     * Foreign-currency layout: the common rows, then the bank's English name and legal address,
     * then rows that depend on whether the bank has a property entry for this currency.
     */
    private PropsHelper fullInfoCurrency(View v, String id, String owner, Currency cur,
                                         String openDate, String sum, BankDetails bankDetails) {

        final PropsHelper h = getCommonPropsHelper(v, id, owner, cur, openDate, sum);

        if (bankDetails != null) {
            h.addPropsViewProductDetali(R.string.cur_payee_bank, bankDetails.getEnName());
            h.addPropsViewProductDetali(R.string.cur_payee_bank_address, bankDetails.getEnLegalAddress());

            final CurrencyProperty currencyProperty = getCurrencyProperty(cur, bankDetails.getCurProperties());
            if (currencyProperty != null) {
                final List<CurrencyPropertyDetails> details = currencyProperty.getCurPropertyDetails();
                if (details != null) {
                    // Plain name/value rows come first, and grouped details are added after them
                    // as expandable sections.
                    for (CurrencyPropertyDetails detail : details) {
                        h.addPropsViewProductDetali(detail.getName(), detail.getValue());
                    }
                }
                final List<CurrencyPropertyDetailsWithGroup> listsWithGroup = currencyProperty.getCurPropertyDetailsWithGroup();
                if (listsWithGroup != null) {
                    for (CurrencyPropertyDetailsWithGroup group : listsWithGroup) {
                        h.addPropsViewProductDetaliExpend(group);
                    }
                }
            } else {
                // SWIFT is shown only when the bank has no property entry for this currency; an
                // entry supplies its own rows instead.
                h.addPropsViewProductDetali(R.string.cur_payee_bank_swift, bankDetails.getSwift());
            }
        }
        return h;
    }

    /**
     * Clears R.id.account_props before adding rows, which lets setDepositProps redraw the same
     * layout on a currency switch.
     */
    private PropsHelper getCommonPropsHelper(final View v, final String id,
                                             final String owner, final Currency cur,
                                             final String openDate, String sum) {
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.account_props);
        layout.removeAllViews();
        PropsHelper h = new PropsHelper(layout, true);
        h.addSpace();

        h.addPropsViewProductDetali(R.string.account_props_number, id);
        // Only the loan path passes a sum. For example, an amount of "1000" becomes "1000 "
        // followed by the currency code formatted by SumTextView; an empty sum leaves out the row.
        if (!TextUtils.isEmpty(sum)) {
            h.addPropsViewProductDetali(R.string.account_props_amount, sum + " " + SumTextView.formatCode(cur.getCode(), false));
        }
        h.addPropsViewProductDetali(R.string.account_props_recipient, owner);
        h.addPropsViewProductDetali(R.string.account_props_currency, cur.toString());
        h.addPropsViewProductDetali(R.string.account_props_opened, openDate);
        return h;
    }

    private void showMultiCurrencies(final ArrayList<Currency> currencyList, final CurrenciesAdapter.ClickListener listener, int currentPositionInDeposit) {
        recyclerCurrencies.setVisibility(View.VISIBLE);
        recyclerCurrencies.setLayoutManager(new SSLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The currency at the given position is handed to the adapter so that circle is drawn as
        // selected.
        Currency currentCurrency = product.getCurrency(currentPositionInDeposit);
        CurrenciesAdapter adapter = new CurrenciesAdapter(getContext(), currencyList, currentCurrency);
        adapter.setNonSelectedDrawable(R.drawable.circle_currency_white_20);
        adapter.setListener(listener);
        adapter.setInvertSelection(false); //не закрашиваем весь кружок
        recyclerCurrencies.setAdapter(adapter);
    }

    @Override
    public void onCurrencyClick() {
        // Reads the new selection from the adapter (0 if none) and redraws the deposit, which also
        // replaces the adapter in showMultiCurrencies.
        int position = 0;
        CurrenciesAdapter adapter = ((CurrenciesAdapter) recyclerCurrencies.getAdapter());
        if (adapter != null) position = adapter.getSelectedPosition();
        setDepositProps(getView(), position);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_account_details", null);
    }

    //*********** share button actions and permission check ***********

    @Override
    public void action() {
        // Writes the bitmap shown in mQrView to the fixed file, gets a shareable Uri from
        // ActionUtils and sends it together with mShareText. It is reached from the share button
        // only after isQrCodeCreated was set.
        File file = new File(getContext().getFilesDir(), QR_CODE_IMG_NAME);
        try {
            //save image on disk and get the uri of that file
            Bitmap qrCodeBitmap = ((BitmapDrawable) mQrView.getDrawable()).getBitmap();
            FileUtils.recordBitmapToFile(qrCodeBitmap, file);
            Uri imgUri = ActionUtils.getUriForFile(getContext(), file);
            ActionUtils.sendTextAndImage(getLifecycleActivity(), mShareText, imgUri, R.string.account_details);
        } catch (IOException e) {
            // A write failure is recorded and shown to the user as an error dialog instead of
            // opening the share sheet.
            FakturaApp.crashlytics.recordException(e);
            e.printStackTrace();
            showSimpleDialog(R.string.server_error_code_1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission analytics are sent for every result, before the branch.
        PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults, getAnalyticsFragmentName());
        // Any other request code, an empty result array or a denial shows the text from
        // getDeniedText.
        if (requestCode == 122
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            action();
        } else {
            showSimpleDialog(getDeniedText());
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showSimpleDialog(@StringRes int messageId) {
        SimpleDialogFragment.createBuilder(this)
                .setMessage(messageId)
                .setNegativeButtonText(0)
                .show();
    }

    @Override
    public int getDeniedText() {
        return R.string.need_permision_write_storage;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public String getPermission() {
        // The permission PermissionUtils checks before the image is saved and shared.
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    /**
     * A single-method contract for types that can build their share text from a Context.
     */
    public interface DetailInterface {
        String getDetails(Context context);
    }
}
