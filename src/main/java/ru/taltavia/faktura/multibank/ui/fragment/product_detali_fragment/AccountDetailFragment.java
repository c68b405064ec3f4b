package ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel;
import ru.taltavia.faktura.multibank.ui.adapter.ActionListener;
import ru.taltavia.faktura.multibank.ui.fragment.AccountPropsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FinancesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferInnerFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * An account: its balance, its history, its cards and what can be done with it (replenish, transfer
 * from it, requisites, rename, hide).
 */
public class AccountDetailFragment extends ProductDetailFragment implements ActionListener {
    private static final int ACTION_TRANSFER = 11;
    private static final int ACTION_REPLENISH = 12;
    private static final int ACTION_HIDE_PRODUCT = 7;
    private static final int ACTION_DETAILS = 17;
    private static final int ACTION_RENAME = 19;
    private static final int ACTION_HIDE_BALANCE = 28;

    private Account account;

    public static AccountDetailFragment newInstance(Account account, Fragment targetFragment) {
        AccountDetailFragment fragment = new AccountDetailFragment();
        fragment.setArguments(getProductArguments(account));
        fragment.setTargetFragment(targetFragment, 42);
        return fragment;
    }

    /**
     * Opened from another product's details (the account of a card).
     */
    public static AccountDetailFragment newInstance(Account account, ProductDetailFragment from, boolean fromProduct) {
        AccountDetailFragment fragment = newInstance(account, from.getTargetFragment());
        fragment.setFromMainPage(from.isFromMainPage());
        return fragment;
    }

    public static Account getAccount(Bundle args) {
        Object product = args == null ? null : args.get(PRODUCT_KEY);
        return product instanceof Account ? (Account) product : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        account = getAccount(getArguments());
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        title.setText(account.getProductName());
        setInvisibleViews(rootView);
        setMainSum(account.getTotalSum(), account.getCurrency());
        createActions();
        createSettings(false);
        createViewPager(rootView.findViewById(R.id.frame), account, this,
                getResources().getStringArray(R.array.account_detali), null);
        return rootView;
    }

    @Override
    protected PayProduct getPayProduct() {
        return account;
    }

    private void createActions() {
        ArrayList<SimpleImgAndTextRecourseModel> actions = new ArrayList<>();
        if (!account.isClose()) {
            actions.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_replenish_new, R.string.action_replenish,
                    ACTION_REPLENISH));
            actions.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_transfer_or_pay, R.string.action_transfer,
                    ACTION_TRANSFER));
            actions.add(new SimpleImgAndTextRecourseModel(R.string.info));
        }
        actions.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_card_details, R.string.account_details,
                ACTION_DETAILS));
        productDetailViewModelGoogle.setActionsList(actions);
    }

    private void createSettings(boolean forceHideProduct) {
        ArrayList<SimpleImgAndTextRecourseModel> settings = new ArrayList<>();
        if (product.canRename()) {
            settings.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_product_rename, R.string.product_rename,
                    ACTION_RENAME));
        }
        boolean balanceVisible = FakturaApp.getPrefs().getBoolean(product.getProductId(), true);
        if (!account.isClose() && mainSum != null && mainSum.getAmount() != null) {
            settings.add(new SimpleImgAndTextRecourseModel(
                    balanceVisible ? R.drawable.ic_closed_new : R.drawable.ic_opened_new,
                    balanceVisible ? R.string.balance_hide : R.string.balance_show, ACTION_HIDE_BALANCE));
        }
        if (product.canChangeVisibility() && getTargetFragment() instanceof FinancesFragment && !forceHideProduct) {
            settings.add(new SimpleImgAndTextRecourseModel(
                    product.isHidden() ? R.drawable.ic_show_product_programly : R.drawable.ic_hide_product_programly,
                    product.isHidden() ? R.string.product_in_list_show : R.string.product_in_list_hide,
                    ACTION_HIDE_PRODUCT));
        }
        productDetailViewModelGoogle.setSettingsList(settings);
    }

    @Override
    public void clickAction(int actionCode) {
        ArrayList<PayProduct> products = new ArrayList<>();
        products.add(account);
        switch (actionCode) {
            case ACTION_REPLENISH:
                innerClick(TransferInnerFragment.newAccountReplenishFragment(products, false));
                break;
            case ACTION_TRANSFER:
                innerClick(TransferInnerFragment.newAccountReplenishFragment(products, true));
                break;
            case ACTION_DETAILS:
                goToFragment(new AccountPropsFragment());
                break;
            case ACTION_RENAME:
                if (getTargetFragment() instanceof FinancesFragment) {
                    ((FinancesFragment) getTargetFragment()).changeProductName(product, null);
                }
                break;
            case ACTION_HIDE_PRODUCT:
                if (getTargetFragment() instanceof FinancesFragment) {
                    ((FinancesFragment) getTargetFragment()).changeProductVisibility(getProductForChangeVisibility());
                    createSettings(true);
                }
                break;
            case ACTION_HIDE_BALANCE:
                imageHideProduct.performClick();
                break;
        }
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
        return null;
    }
}
