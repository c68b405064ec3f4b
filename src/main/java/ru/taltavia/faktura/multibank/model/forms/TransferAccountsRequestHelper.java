/*
 * Narrows the accounts helper for transfers between the client's own products: it keeps a
 * transferType for callers and replaces the base request with
 * GetFinancesRequest.newAccountsRequestWithoutCache.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.network.request.Request;

/**
 * The products of a transfer between the client's own products: deposits count as accounts here
 * (money can go to and come from them).
 */
public class TransferAccountsRequestHelper extends AccountsRequestHelper {
    private final Object transferType;

    public TransferAccountsRequestHelper(DataDroidFragment fragment, Bundle savedInstanceState, Object transferType) {
        super(fragment, savedInstanceState);
        // Stored as given and only handed back by getTransferType; this class never reads it.
        this.transferType = transferType;
    }

    public Object getTransferType() {
        return transferType;
    }

    /**
     * All the client's products, so the deposits come with the accounts.
     */
    @Override
    protected Request newAccountsRequest() {
        return GetFinancesRequest.newAccountsRequestWithoutCache();
    }
}
