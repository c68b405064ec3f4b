package ru.taltavia.faktura.multibank.model.forms;

import android.os.Bundle;

import java.util.List;

import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;

/**
 * The products of a transfer between the client's own products: deposits count as accounts here
 * (money can go to and come from them).
 */
public class TransferAccountsRequestHelper extends AccountsRequestHelper {
    private final Object transferType;
    private boolean merged;

    public TransferAccountsRequestHelper(DataDroidFragment fragment, Bundle savedInstanceState, Object transferType) {
        super(fragment, savedInstanceState);
        this.transferType = transferType;
    }

    public Object getTransferType() {
        return transferType;
    }

    /**
     * Adds the deposits to the accounts offered (once).
     */
    public void mergeAccountsWithDeposit() {
        if (merged || !(accounts instanceof ProductsInfo)) return;
        List<Deposit> deposits = ((ProductsInfo) accounts).getDeposits();
        List<Account> list = accounts.getAccounts();
        if (deposits == null || list == null) return;
        for (Deposit deposit : deposits) {
            Object product = deposit;
            if (product instanceof Account && !list.contains(product)) {
                list.add((Account) product);
            }
        }
        merged = true;
    }
}
