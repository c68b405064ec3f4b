/*
 * Lists the operations of one account or card product, with a period selector in the header. The
 * product id is taken from the card in the arguments if there is one, otherwise from the account.
 * A request is sent only once the filter has a start date, and each date change clears the list
 * and refreshes it. Without an account, swipe refresh is disabled and only the empty message
 * appears. Requests ask for totals and no category, and each loaded list's expense and incoming
 * sums are shown on the selector.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.Date;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.PfmFilter;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.AccountDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.DepositDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.SelectPeriod;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.TimeUtils;

public class PfmProductOperationsFragment extends PfmOperationsFragment implements SelectPeriod.OnDateChangedListener, PfmFilterFragment.Host {

    public static PfmProductOperationsFragment newInstance(Account account) {
        PfmProductOperationsFragment fragment = new PfmProductOperationsFragment();
        Bundle args = new Bundle();
        args.putParcelable("product_info_key", account);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the normal instance, then calls setHistory and isntShowCoastAnalys, whose flags the
     * base updateAdapter reads when the view is created.
     */
    public static PfmProductOperationsFragment newInstanceForCardHistory(Account account) {
        PfmProductOperationsFragment fragment =
                PfmProductOperationsFragment.newInstance(account);
        fragment.setHistory();
        fragment.isntShowCoastAnalys();
        return fragment;
    }

    private Account account;

    private SelectPeriod selectPeriod;

    @Override
    protected boolean addEmptyRowInEnd() {
        // True only when operations are loaded and the account's loan reports canPay. For example,
        // an empty list gives false even for a payable loan.
        return pfmOperationsList != null && !pfmOperationsList.isPfmOperationsEmpty() &&
                account != null && account.getLoan() != null && account.getLoan().canPay();
    }

    @Override
    protected int getEmptyImageId() {
        // Deposits get their own empty image; every other parent uses the base image.
        if (getParentFragment() instanceof DepositDetailFragment) {
            return R.drawable.empty_deposit_statement;
        } else {
            return super.getEmptyImageId();
        }
    }

    protected boolean allowStatement() {
        return account != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        account = AccountDetailFragment.getAccount(bundle);
        Card card = CardDetailFragment.getCard(bundle);
        // The card's product id takes precedence over the account's; with neither, a null id is
        // set.
        filter.setProductId(card != null ? card.getProductId() : (account != null ? account.getProductId() : null), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Fragment parent = getParentFragment();
        // The header has to be chosen before super.onCreateView, because the base builds its
        // adapter with it there. A CardDetailFragment parent gets no shared header, so the period
        // selector itself becomes the header.
        if (parent instanceof ProductDetailFragment) {
            header = ((ProductDetailFragment) parent).getHeader();
        }
        if (parent instanceof CardDetailFragment) {
            header = null;
        }
        boolean allowStatement = allowStatement();
        if (allowStatement) {
            selectPeriod = new SelectPeriod(getContext(), true);
            selectPeriod.setCalendarVisibility(true, true);
            selectPeriod.setOnDateChangedListener(this);
            if (header == null) {
                header = selectPeriod;
            } else {
                ((LinearLayout) header).addView(selectPeriod);
            }
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        swipeLayout.setEnabled(allowStatement);
        if (!allowStatement) {
            viewState.setEmptyShow(R.string.no_operations);
        }
        if (FakturaApp.isLiteMode()) {
            viewState.inverseForm(true);
        }
        return view;
    }

    @Override
    public void updateOperations() {
        if (allowStatement()) {
            super.updateOperations();
        }
    }

    @Override
    protected void setOperationsRequest(boolean clearList) {
        // No request is sent until the period has a start, which also skips the base
        // onCreateView's first request.
        if (filter.getFrom() != null) {
            super.setOperationsRequest(clearList);
        }
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        super.setData(savedInstanceState);
        // Expenses, incoming and the account's first currency go to the selector; with no list
        // loaded, both sums are null.
        selectPeriod.setPfmAmounts(pfmOperationsList == null ? null : pfmOperationsList.getExpenses(),
                pfmOperationsList == null ? null : pfmOperationsList.getIncoming(),
                account != null ? account.getCurrency(0) : null);
    }

    @Override
    public void onDateChanged(Date beginOfPeriod, Date endOfPeriod, String periodName) {
        filter.setPeriod(TimeUtils.formatServerDate(beginOfPeriod),
                TimeUtils.formatServerDate(endOfPeriod), periodName);
        // The filter period is updated even when no request can run. Otherwise the list is
        // cleared, setData(null) shows the empty state, and onRefresh loads the new period.
        if (allowStatement() && viewState != null) {
            pfmOperationsList = null;
            setData(null);
            onRefresh();
        }
    }

    /**
     * Filter changes from a filter screen are ignored here; this list follows the period selector.
     */
    @Override
    public void setNewFilter(PfmFilter filter) {
    }

    @Override
    protected String getPfmCategoryCode() {
        return null;
    }

    @Override
    protected boolean needTotals() {
        return true;
    }
}
