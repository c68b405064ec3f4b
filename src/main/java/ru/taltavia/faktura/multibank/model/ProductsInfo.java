/*
 * Holds a bank's financial products: the inherited account data plus loans and deposits, parsed
 * from one JSON response and filtered by bank settings and a TypeMode. The static parse fills the
 * object, then derives two summaries from the finished lists: a short array of codes for product
 * groups that contain closed items, and the index of the single product a screen can open
 * directly. getProductById resolves a string key back to an account, card, loan, B2P card or
 * deposit. Loans, deposits and the close codes travel through a Parcel after the inherited fields.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.util.NumberUtils;

public class ProductsInfo extends AccountsInfo {

    public static final Parcelable.Creator<ProductsInfo> CREATOR = new Creator<ProductsInfo>() {
        @Override
        public ProductsInfo createFromParcel(Parcel source) {
            return new ProductsInfo(source);
        }

        @Override
        public ProductsInfo[] newArray(int size) {
            return new ProductsInfo[size];
        }
    };

    private ArrayList<Loan> loans;
    private ArrayList<Deposit> deposits;
    private int[] closeProducts;
    private int forwardingPos = -1;

    /**
     * Selects which product groups are parsed, and supplies the string resources for the section
     * title and its hidden-items title.
     */
    public enum TypeMode {
        ALL(R.string.finances, R.string.hidden_products),
        ACCOUNTS(R.string.accounts, R.string.hidden_accounts),
        LOANS(R.string.loans, R.string.hidden_loans),
        DEPOSITS(R.string.deposits, R.string.hidden_deposits),
        BROKERAGE_ACCOUNT(R.string.brokerage_accounts, R.string.hidden_brokerage_accounts);

        private int title;
        private int hiddenTitle;

        TypeMode(int title, int hiddenTitle) {
            this.title = title;
            this.hiddenTitle = hiddenTitle;
        }

        /**
         * The match is exact and case sensitive against the constant name, since toString is not
         * overridden. For example, "LOANS" gives LOANS, while "loans", null or "" all give ALL.
         */
        public static TypeMode getTypeMode(String value) {
            if (TextUtils.isEmpty(value)) return ALL;
            for (TypeMode type : TypeMode.values())
                if (value.equals(type.toString()))
                    return type;
            return ALL;
        }

        public int getTitle() {
            return title;
        }

        public int getHiddenTitle() {
            return hiddenTitle;
        }
    }

    /**
     * Reads loans, deposits and the close codes in the same order writeToParcel writes them after
     * the superclass fields. forwardingPos is not read here, so it keeps its default of -1.
     */
    protected ProductsInfo(Parcel in) {
        super(in);
        loans = in.createTypedArrayList(Loan.CREATOR);
        deposits = in.createTypedArrayList(Deposit.CREATOR);
        closeProducts = in.createIntArray();
    }

    protected ProductsInfo() {
    }


    /**
     * The id is split on '_' or '#'. For example, "AC_12#ab" gives prefix "AC", numeric id 12 and
     * card code "ab". A missing or unparsable number becomes 0 through the fallback passed to
     * NumberUtils.parseLong. An unknown prefix, or no match, returns null.
     */
    public Product getProductById(String id) {
        if (TextUtils.isEmpty(id))
            return null;

        String[] parts = id.split("[_#]");
        long numberId = 0;
        if (parts.length >= 2) {
            numberId = NumberUtils.parseLong(parts[1], 0L);
        }
        List<? extends Product> list = null;
        if (parts[0] != null) {
            switch (parts[0]) {
                // For "AC", regular accounts are searched first and then brokerage accounts. A
                // matching account with a card code but no card carrying that code lets the search
                // go on, and the branch ends without a list, so a miss returns null.
                case "AC":
                    if (accounts != null) {
                        for (Account account : accounts) {
                            if (numberId == account.getId()) {
                                // A card code is compared case-insensitively against the cards of
                                // every limit of the matched account. Without a card code, the
                                // account itself is the result.
                                String auxInfoCode = (parts.length < 3 ? null : parts[2]);
                                if (TextUtils.isEmpty(auxInfoCode)) {
                                    return account;
                                }

                                for (Limit limit : account.getLimits())
                                    for (Card card : limit.getCards())
                                        if (auxInfoCode.equalsIgnoreCase(card.getAuxInfoCode()))
                                            return card;
                            }
                        }
                    }
                    if (brokerageAccount != null) {
                        for (Account account : brokerageAccount) {
                            if (numberId == account.getId()) {
                                String auxInfoCode = (parts.length < 3 ? null : parts[2]);
                                if (TextUtils.isEmpty(auxInfoCode)) {
                                    return account;
                                }

                                for (Limit limit : account.getLimits())
                                    for (Card card : limit.getCards())
                                        if (auxInfoCode.equalsIgnoreCase(card.getAuxInfoCode()))
                                            return card;
                            }
                        }
                    }
                    break;
                case "LN":
                    list = loans;
                    break;
                case "BC":
                    list = b2pCards;
                    break;
                case "DP":
                    list = deposits;
                    break;
            }
        }
        if (list != null) {
            for (Product product : list)
                if (numberId == product.getId())
                    return product;
        }
        return null;
    }

    /**
     * A null JSON object gives an empty object whose loans, deposits and close codes are null.
     * Otherwise, after parsing, loans and deposits are always non-null lists. They must exist
     * before defineCloseProducts runs, because it iterates over both.
     */
    public static ProductsInfo parse(JSONObject jsonObject, long bankId, TypeMode typeMode) throws JSONException {
        ProductsInfo productsInfo = new ProductsInfo();
        if (jsonObject == null) return productsInfo;

        BankSettings bankSettings = BanksHelper.getBankSettings(bankId);
        // Fills the inherited part of the same object before the loan and deposit lists are built.
        parse(productsInfo, jsonObject, typeMode, bankSettings);

        // Loans are read only when settings exist, the bank shows credits, and the mode is ALL or
        // LOANS. Every other path leaves an empty list.
        if (bankSettings != null && bankSettings.isShowCredits() &&
                (typeMode == TypeMode.ALL || typeMode == ProductsInfo.TypeMode.LOANS)) {
            JSONObject loanList = jsonObject.optJSONObject("loanList");
            if (loanList != null) {
                JSONArray loans = loanList.optJSONArray("loans");
                if (loans != null) {
                    productsInfo.loans = new ArrayList<>(loans.length());
                    for (int i = 0; i < loans.length(); i++) {
                        Loan loan = Loan.parse(loans.getJSONObject(i));
                        productsInfo.loans.add(loan);
                    }
                } else
                    productsInfo.loans = new ArrayList<>(0);
            } else
                productsInfo.loans = new ArrayList<>(0);
        } else
            productsInfo.loans = new ArrayList<>(0);

        if (bankSettings != null && bankSettings.isShowDeposits() &&
                (typeMode == TypeMode.ALL || typeMode == ProductsInfo.TypeMode.DEPOSITS)) {
            JSONObject depositList = jsonObject.optJSONObject("depositList");
            if (depositList == null) {
                productsInfo.deposits = new ArrayList<>(0);
            } else {
                JSONArray deposits = depositList.optJSONArray("deposits");
                if (deposits == null) {
                    productsInfo.deposits = new ArrayList<>(0);
                } else {
                    productsInfo.deposits = new ArrayList<>(deposits.length());
                    for (int i = 0; i < deposits.length(); i++) {
                        Deposit deposit = Deposit.parse(deposits.getJSONObject(i));
                        // Deposits with no term or with no contract accounts are dropped, so the
                        // list can be shorter than the JSON array.
                        if (deposit.getTerm() != null && !deposit.getContractAccounts().isEmpty()) {
                            productsInfo.deposits.add(deposit);
                        }
                    }
                }
            }
        } else
            productsInfo.deposits = new ArrayList<>(0);

        defineCloseProducts(productsInfo);
        defineForwardingPos(productsInfo, typeMode);

        return productsInfo;
    }

    /**
     * Adds at most one code per group, so four slots are enough: 0 for a limit with an inactive
     * card, 4 for a shown closed account, 2 for a closed loan, 1 for a closed deposit. The array
     * is then trimmed to the count. For example, with only a closed loan and a closed deposit, the
     * result is [2, 1].
     */
    private static void defineCloseProducts(ProductsInfo productsInfo) {
        int closeProductsIndex = 0;
        productsInfo.closeProducts = new int[4];
        accountsLoop:
        for (Account account : productsInfo.accounts) {
            for (Limit limit : account.getLimits()) {
                // A limit with no cards counts as all active and adds nothing. The labelled break
                // stops the scan over every account at the first limit that has an inactive card.
                boolean allActive = true;
                for (Card card : limit.getCards()) {
                    if (card.isActive()) continue;
                    allActive = false;
                    break;
                }
                if (allActive) continue;

                productsInfo.closeProducts[closeProductsIndex] = 0;
                closeProductsIndex++;
                break accountsLoop;
            }
        }

        for (Account account : productsInfo.accounts) {
            if (account.isShowAtFinancesPage() && account.isClose()) {
                productsInfo.closeProducts[closeProductsIndex] = 4;
                closeProductsIndex++;
                break;
            }
        }

        for (Loan loan : productsInfo.loans) {
            if (loan.isClose()) {
                productsInfo.closeProducts[closeProductsIndex] = 2;
                closeProductsIndex++;
                break;
            }
        }

        for (Deposit deposit : productsInfo.deposits) {
            if (deposit.isClose()) {
                productsInfo.closeProducts[closeProductsIndex] = 1;
                closeProductsIndex++;
                break;
            }
        }

        productsInfo.closeProducts = Arrays.copyOf(productsInfo.closeProducts, closeProductsIndex);
    }

    /**
     * With ALL, forwardingPos stays -1. ACCOUNTS and BROKERAGE_ACCOUNT both fall to the default
     * branch and use the regular accounts list.
     */
    private static void defineForwardingPos(ProductsInfo productsInfo, TypeMode typeMode) {
        if (typeMode == TypeMode.ALL)
            return;

        List<? extends Product> products;
        switch (typeMode) {
            case LOANS:
                products = productsInfo.loans;
                break;
            case DEPOSITS:
                products = productsInfo.deposits;
                break;
            default:
                products = productsInfo.accounts;
        }
        int size = products == null ? 0 : products.size();
        if (size == 0) return;

        // A single product is chosen even when it is closed or hidden.
        if (size == 1) {
            productsInfo.forwardingPos = 0;
            return;
        }

        // Keeps the index only when exactly one product is open and shown. A second such product
        // resets the index to -1 and stops. For example, [closed, open-shown, hidden] gives 1, and
        // two open-shown products give -1.
        for (int i = 0; i < size; i++) {
            Product product = products.get(i);
            if (product.isClose() || !product.isShowAtFinancesPage())
                continue;

            if (productsInfo.forwardingPos != -1) {
                productsInfo.forwardingPos = -1;
                return;
            }

            productsInfo.forwardingPos = i;
        }
    }

    public ArrayList<Loan> getLoans() {
        return loans;
    }

    public List<Deposit> getDeposits() {
        return deposits;
    }

    /**
     * Null means parse returned early on a null JSON object.
     */
    public boolean hasCloseProducts() {
        return closeProducts != null && closeProducts.length > 0;
    }

    /**
     * The values are the group codes built by defineCloseProducts, in the order they were found.
     */
    public int[] getFilterTypes() {
        return closeProducts;
    }

    public int getForwardingPos() {
        return forwardingPos;
    }

    @Override
    public AccountsInfo optimizeForCache() {
        return new AccountsInfo(accounts, b2pCards);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: superclass fields, then loans, deposits and
        // close codes.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(loans);
        dest.writeTypedList(deposits);
        dest.writeIntArray(closeProducts);
    }
}
