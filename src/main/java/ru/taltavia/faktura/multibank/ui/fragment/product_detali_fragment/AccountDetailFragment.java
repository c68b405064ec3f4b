/*
 * Builds on ProductDetailFragment: onCreateView reads the Account from the arguments, lets the
 * parent build the shared layout, then fills the title, closed-status badge, balance, pager and
 * the two menus. The action and settings lists are handed to productDetailViewModelGoogle, and
 * clickAction receives the codes of the tapped entries. Renaming and hiding from the list act only
 * when the target fragment is a FinancesFragment, so the choice of newInstance variant decides
 * which settings take effect.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFreeDocTypesRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel;
import ru.taltavia.faktura.multibank.ui.adapter.ActionListener;
import ru.taltavia.faktura.multibank.ui.fragment.AccountPropsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FinancesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FreeDocTypesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferInnerFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Details of a current account: its balance, actions (replenish, transfer out, requisites,
 * application), history and settings (rename, hide balance, hide from the list).
 */
public class AccountDetailFragment extends ProductDetailFragment implements ActionListener {

    /**
     * Set in onCreateView from the arguments; every action and getPayProduct use it.
     */
    private Account account;

    public static AccountDetailFragment newInstance(Account account, FinancesFragment targetFragment) {
        AccountDetailFragment fragment = new AccountDetailFragment();
        fragment.setArguments(getProductArguments(account));
        // Rename and visibility changes go back to the finances list through the target.
        fragment.setTargetFragment(targetFragment, 42);
        return fragment;
    }

    /**
     * With a ProductDetailFragment as target, createAccountSettings never offers the
     * hide-from-list entry.
     */
    public static AccountDetailFragment newInstance(Account account, ProductDetailFragment targetFragment,
                                                    boolean withoutBackstack) {
        AccountDetailFragment fragment = new AccountDetailFragment();
        Bundle args = getProductArguments(account);
        args.putBoolean(WITHOUT_BACKSTACK, withoutBackstack);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 42);
        return fragment;
    }

    /**
     * The account stored under the product key, or null when another product (or none) is there.
     */
    public static Account getAccount(Bundle args) {
        // Null arguments, a missing entry or a non-account product all give null.
        if (args == null) return null;
        Product product = args.getParcelable(PRODUCT_KEY);
        return product instanceof Account ? (Account) product : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView needs an Account here: if getAccount gives null, the title line below
        // throws.
        account = getAccount(getArguments());
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        title.setText(account.getProductName());
        // A closed account shows the closed-card icon with its own closed text and, in
        // createAccountActions, loses replenish and take-off.
        if (account.isClose()) {
            ImageView img = rootView.findViewById(R.id.status_card_image);
            TextView text = rootView.findViewById(R.id.status_card_text);
            img.setImageResource(Card.Status.CLOSE.getIcon());
            text.setText(account.getClosedText());
            img.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
        }
        setInvisibleViews(rootView);
        // Kept before createAccountSettings, which offers the balance entry only when mainSum has
        // an amount.
        setMainSum(account.getTotalSum(), account.getCurrency());
        createViewPager(rootView.findViewById(R.id.frame), account, this,
                getResources().getStringArray(R.array.card_detali), null);
        createAccountActions();
        createAccountSettings(false);
        return rootView;
    }

    /**
     * Example: an open account at a bank allowing free documents gets replenish, take-off, submit
     * application, an info header, then details; a closed account at a bank without them gets
     * details alone.
     */
    private void createAccountActions() {
        ArrayList<SimpleImgAndTextRecourseModel> actionsList = new ArrayList<>();
        if (!account.isClose()) {
            actionsList.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_replenish_new,
                    R.string.action_replenish, REPLENISH));
            actionsList.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_transfer_or_pay,
                    R.string.special_action_take_off, CASH));
        }
        // Missing bank settings count as not allowed.
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        if (bankSettings != null && bankSettings.isCanCreateFreeDocsCardAndAccount()) {
            actionsList.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_product_rename,
                    R.string.submit_application, SUBMIT_APPLICATION));
        }
        // The info header is added only when other actions precede details, so it never heads a
        // list of one.
        if (!actionsList.isEmpty()) {
            actionsList.add(new SimpleImgAndTextRecourseModel(R.string.info));
        }
        actionsList.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_card_details,
                R.string.account_details, DETAIL));
        productDetailViewModelGoogle.setActionsList(actionsList);
    }

    /**
     * A forceHideProduct of true leaves out the hide-from-list entry even when the target could
     * handle it.
     */
    private void createAccountSettings(boolean forceHideProduct) {
        ArrayList<SimpleImgAndTextRecourseModel> settingsList = new ArrayList<>();
        if (product.canRename()) {
            settingsList.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_product_rename,
                    R.string.product_rename, RENAME));
        }
        // The balance flag is stored in preferences under the product id and defaults to true
        // (shown), which makes the entry offer to hide the balance.
        boolean visibilityBalance = FakturaApp.getPrefs().getBoolean(product.getProductId(), true);
        if (mainSum != null && mainSum.getAmount() != null) {
            settingsList.add(new SimpleImgAndTextRecourseModel(
                    visibilityBalance ? R.drawable.ic_closed_new : R.drawable.ic_opened_new,
                    visibilityBalance ? R.string.balance_hide : R.string.balance_show,
                    CHANGE_VISIBILITY_LOCAL));
        }
        // Only the finances list can hide the product, so the entry needs it as the target.
        if (product.canChangeVisibility() && getTargetFragment() instanceof FinancesFragment && !forceHideProduct) {
            // The icon and caption offer the opposite of the product's current hidden state.
            settingsList.add(new SimpleImgAndTextRecourseModel(
                    product.isHidden() ? R.drawable.ic_show_product_programly : R.drawable.ic_hide_product_programly,
                    product.isHidden() ? R.string.product_in_list_show : R.string.product_in_list_hide,
                    CHANGE_VISIBILITY));
        }
        productDetailViewModelGoogle.setSettingsList(settingsList);
    }

    @Override
    public void clickAction(int actionCode) {
        // The transfer screens take a list, so the account goes in as its only item.
        ArrayList<PayProduct> accounts = new ArrayList<>();
        accounts.add(account);
        switch (actionCode) {
            case REPLENISH:
                // The flag is false for the replenish entry and true for the take-off one; the
                // same screen serves both.
                innerClick(TransferInnerFragment.newAccountReplenishFragment(accounts, false));
                break;
            case CASH:
                innerClick(TransferInnerFragment.newAccountReplenishFragment(accounts, true));
                break;
            case DETAIL:
                goToFragment(new AccountPropsFragment());
                break;
            case SUBMIT_APPLICATION:
                innerClick(FreeDocTypesFragment.newInstance(GetFreeDocTypesRequest.Type.CARDS_AND_ACCOUNTS));
                break;
            case RENAME:
                // Rename is handed to the finances list; with any other target the tap has no
                // effect.
                if (getTargetFragment() instanceof FinancesFragment) {
                    ((FinancesFragment) getTargetFragment()).changeProductName(product, null);
                }
                break;
            case CHANGE_VISIBILITY:
                if (getTargetFragment() instanceof FinancesFragment) {
                    ((FinancesFragment) getTargetFragment()).changeProductVisibility(getProductForChangeVisibility());
                    // The settings are rebuilt with the force flag, so the hide-from-list entry
                    // disappears after one use on this screen.
                    createAccountSettings(true);
                }
                break;
            case CHANGE_VISIBILITY_LOCAL:
                // Reuses the click handler of imageHideProduct rather than changing the preference
                // here.
                imageHideProduct.performClick();
                break;
        }
    }

    @Override
    protected PayProduct getPayProduct() {
        return account;
    }

    @Override
    public void setTitle() {
        title.setText(account.getProductName());
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_account", null);
    }

    @Override
    public LinearLayout getHeader() {
        // Accounts have no extra header.
        return null;
    }
}
