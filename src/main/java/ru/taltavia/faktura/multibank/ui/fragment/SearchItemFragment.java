/*
 * Runs a server-side search whose kind is chosen by a type string passed in the arguments, and
 * that same string keys the recent-query list. onCreateView reads the type before the superclass
 * builds the view. getRequest maps the type to a SearchRequest, or for the combo-box kind to the
 * control's change-event request. A listener writes the returned items and echoed search string
 * back into the fragment, and addFakeResults then prepends placeholder rows. Address and country
 * lookups read earlier choices from the target fragment through the Host sub-interfaces, and a
 * click hands the chosen item to the view the target fragment returns for the request code.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.avtogradbank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.SearchRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.ServiceRequest;
import ru.taltavia.faktura.multibank.model.BankSelectItem;
import ru.taltavia.faktura.multibank.model.CurrencyBankSelectItem;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.model.forms.BillingForm;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.SearchComboBoxControl;
import ru.taltavia.faktura.multibank.model.forms.SearchItemControl;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.ui.adapter.ItemSearchByServerAdapter;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Общий поиск по серверу.
 *
 * @see SearchTextByServerFragment
 */
public class SearchItemFragment extends SearchTextByServerFragment implements TextView.OnEditorActionListener,
        ItemSearchByServerAdapter.Host {

    /**
     * Implemented by the target fragment so a picked item can be delivered to the view that opened
     * the search, looked up by the target request code.
     */
    public interface Host {
        View getChildById(int requestId);
    }

    /**
     * Supplies the country code that the DP_CITY search sends along; the DP_COUNTRY search passes
     * null instead of calling it.
     */
    public interface DpItemListener extends Host {
        String getCountryCode();
    }

    /**
     * Supplies earlier address parts from the target fragment: STREET needs the city, HOUSE needs
     * the city and street, and FLAT needs all three.
     */
    public interface AddressItemListener extends Host {

        String getCity();

        String getStreet();

        String getHouse();
    }

    public interface NestedHost {
        View getChildById(int groupId, int requestId);
    }

    // типы поиска, они же ключи недавних запросов
    public static final String KBK = "recent_search_kbk_set";
    public static final String OKTMO = "recent_search_oktmo_set";
    public static final String CITY = "recent_search_CITY_set";
    public static final String DP_COUNTRY = "recent_search_DP_CO_set";
    public static final String DP_CITY = "recent_search_DP_CI_set";
    public static final String CURRENCY_COUNTRY = "recent_search_CUR_CO_set";
    public static final String CURRENCY_BIC_OR_SWIFT = "recent_search_CUR_SW_set";
    public static final String CURRENCY_BANK_NAME = "recent_search_CUR_B_set";
    public static final String STREET = "recent_search_STREET_set";
    public static final String HOUSE = "recent_search_HOUSE_set";
    /**
     * Unlike the other types, this one builds no SearchRequest: the search runs through a
     * SearchComboBoxControl that must be given with setSearchComboBoxControl.
     */
    public static final String SEARCHCOMBOBOX = "recent_search_combo_box";
    /**
     * BANKS also acts as the fallback, because any type not matched in getRequest searches banks
     * by name.
     */
    public static final String BANKS = "recent_search_bank_set";
    public static final String FLAT = "recent_search_FLAT_set";

    /**
     * Argument keys for the bundle built in newInstance.
     */
    private static final String NAME = "n";
    private static final String HINT = "hn";
    private static final String TYPE = "t";

    private ImageButton backButton;
    private TextView titleTextView;

    /**
     * Rows shown by the adapter. Each response replaces the list, it may be null, and placeholders
     * are inserted at index 0.
     */
    private ArrayList<SelectItem> items;
    /**
     * Copied from the arguments in onCreateView, so it is null before the view exists; getRequest,
     * handleMessage and several overrides branch on it.
     */
    private String type;

    /**
     * Set only for the combo-box type; setting it also seeds items from the control.
     */
    private SearchComboBoxControl searchComboBoxControl;

    /**
     * The hint is shown only for the bank and DP types; see getHint.
     */
    public static SearchItemFragment newInstance(@NonNull String type, @NonNull String name, String hint) {
        SearchItemFragment fragment = new SearchItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        bundle.putString(NAME, name);
        bundle.putString(HINT, hint);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast expects the superclass to supply an ItemSearchByServerAdapter; type can be
        // tested here because onCreateView has already read it.
        ItemSearchByServerAdapter adapter = (ItemSearchByServerAdapter) getAdapter();
        adapter.setSearchComboBox(type.equals(SEARCHCOMBOBOX));

        backButton = view.findViewById(R.id.fragment_filter_BackButton);
        backButton.setOnClickListener(v -> onBackPressed());

        titleTextView = view.findViewById(R.id.fragment_filter_title);
        titleTextView.setText(getArguments().getString(NAME));
    }

    @Override
    protected Request getRequest(@NonNull String searchText) {
        String city;
        String street;
        String house;
        Request request;
        switch (type) {
            case KBK:
                request = SearchRequest.findKbk104(searchText);
                break;
            case OKTMO:
                request = SearchRequest.findOktmo105(searchText);
                break;
            case CITY:
            case STREET:
                city = STREET.equals(type) ?
                        ((AddressItemListener) getTargetFragment()).getCity() : null;
                request = SearchRequest.getAvailableAddressValues(city, searchText);
                break;
            case FLAT:
            case HOUSE:
                // The target fragment must implement AddressItemListener or these casts throw;
                // HOUSE passes a null house, while FLAT passes the chosen one.
                city = ((AddressItemListener) getTargetFragment()).getCity();
                street = ((AddressItemListener) getTargetFragment()).getStreet();
                house = FLAT.equals(type) ?
                        ((AddressItemListener) getTargetFragment()).getHouse() : null;
                request = SearchRequest.getAvailableAddressXMBValues(city, street, house, searchText);
                break;
            case DP_COUNTRY:
            case DP_CITY:
                String countryCode = DP_CITY.equals(type) ?
                        ((DpItemListener) getTargetFragment()).getCountryCode() : null;
                request = SearchRequest.getDpCountryAndCity(countryCode, searchText);
                break;
            case CURRENCY_COUNTRY:
                request = SearchRequest.findCurrencyCountry(searchText);
                break;
            case CURRENCY_BIC_OR_SWIFT:
                request = SearchRequest.findCurrencyBicOrSwift(searchText);
                break;
            case CURRENCY_BANK_NAME:
                request = SearchRequest.findCurrencyBank(searchText);
                break;
            case SEARCHCOMBOBOX:
                // searchNow is raised only while the control builds its change-event request and
                // is lowered before returning. If that request is null, null is returned with no
                // listener attached.
                searchComboBoxControl.setSearchNow(true);
                ServiceRequest changeEventRequest = searchComboBoxControl.getChangeEventRequest();
                if (changeEventRequest != null) {
                    changeEventRequest.addListener(new OnChangeEventListener(this));
                }
                searchComboBoxControl.setSearchNow(false);
                return changeEventRequest;
            default:
                request = SearchRequest.getBanksLikeString(searchText);
        }
        return request.addListener(new SearchRequestListener(this));
    }

    /**
     * Returns the caller's hint only when it is non-empty and the type is BANKS, DP_CITY or
     * DP_COUNTRY; every other case, including missing arguments, falls back to the generic search
     * string.
     */
    protected String getHint() {
        String hint = getArguments() == null ? null : getArguments().getString(HINT);
        if (!TextUtils.isEmpty(hint) && (BANKS.equals(type) || DP_CITY.equals(type) || DP_COUNTRY.equals(type))) {
            return hint;
        }
        return getString(ru.taltavia.faktura.multibank.R.string.action_search);
    }

    /**
     * Prepends a placeholder built from the echoed search string so a value the server did not
     * return can still be picked. For KBK, "0" gets its dedicated row, and a 20-digit string gets
     * a row carrying that code only when there are no results. For example, twenty digits with no
     * hits yield one item whose value is those digits. OKTMO follows the same pattern with 8
     * digits.
     */
    protected void addFakeResults() {
        if (TextUtils.isEmpty(lastResultString)) {
            return;
        }
        switch (type) {
            case KBK:
                if ("0".equals(lastResultString)) {
                    addFakeResult(new BankSelectItem("0",
                            getString(ru.taltavia.faktura.multibank.R.string.kbk_0_not_found)));
                } else if (lastResultString.length() == 20 && TextUtils.isDigitsOnly(lastResultString)
                        && (items == null || items.isEmpty())) {
                    addFakeResult(new BankSelectItem(lastResultString,
                            getString(ru.taltavia.faktura.multibank.R.string.kbk_not_found, lastResultString)));
                }
                break;
            case OKTMO:
                if ("0".equals(lastResultString)) {
                    addFakeResult(new BankSelectItem("0",
                            getString(ru.taltavia.faktura.multibank.R.string.oktmo_0_not_found)));
                } else if (lastResultString.length() == 8 && TextUtils.isDigitsOnly(lastResultString)
                        && (items == null || items.isEmpty())) {
                    addFakeResult(new BankSelectItem(lastResultString,
                            getString(ru.taltavia.faktura.multibank.R.string.oktmo_not_found, lastResultString)));
                }
                break;
            // A free-typed bank row is added unless some returned CurrencyBankSelectItem already
            // has that bank name, compared ignoring case.
            case CURRENCY_BANK_NAME: {
                if (!TextUtils.isEmpty(lastResultString)) {
                    boolean equalsItemCurrency = false;
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            SelectItem selectItem = items.get(i);
                            if (selectItem instanceof CurrencyBankSelectItem) {
                                CurrencyBankSelectItem item = (CurrencyBankSelectItem) selectItem;
                                if (lastResultString.equalsIgnoreCase(item.getBankName())) {
                                    equalsItemCurrency = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!equalsItemCurrency) {
                        addFakeResult(new CurrencyBankSelectItem(true, lastResultString));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Creates the list when the response carried none; index 0 puts the placeholder above the real
     * results.
     */
    private void addFakeResult(SelectItem fakeResult) {
        if (items == null) {
            items = new ArrayList<>(2);
        }
        items.add(0, fakeResult);
    }

    @Override
    protected String getRecentKey() {
        return type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here, before the superclass builds the view, so type is already set for
        // onViewCreated and later callbacks.
        type = getArguments().getString(TYPE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setTitle() {
        setTitle(getArguments().getString(NAME));
    }

    @Override
    public boolean isBankSearch() {
        return BANKS.equals(type);
    }

    @Override
    public List<SelectItem> getItems() {
        return items;
    }

    @Override
    public void onItemClick(Object item) {
        super.onItemClick(item);
        Fragment fragment = getTargetFragment();
        if (fragment instanceof Host) {
            View view = ((Host) fragment).getChildById(getTargetRequestCode());
            SelectItem selectItem = (SelectItem) item;
            if (view instanceof SearchItemControl) {
                ((SearchItemControl) view).updateValue(selectItem);
            }
            if (view instanceof SearchComboBoxControl) {
                if (searchComboBoxControl != null) {
                    searchComboBoxControl.setSelectedItem(selectItem);
                    searchComboBoxControl.onChageEvent();
                }
            }
            onBackPressed();
        }
    }

    public SearchComboBoxControl getSearchComboBoxControl() {
        return searchComboBoxControl;
    }

    /**
     * The control must not be null; its own list replaces items, so the combo box opens showing
     * its current values.
     */
    public void setSearchComboBoxControl(SearchComboBoxControl searchComboBoxControl) {
        this.searchComboBoxControl = searchComboBoxControl;
        this.items = searchComboBoxControl.getItems();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (type.equals(SEARCHCOMBOBOX) && searchComboBoxControl != null) {
            searchComboBoxControl.setSearchValue(textView.getText().toString());
            searchComboBoxControl.setSearchNow(true);
            boolean isValid = searchComboBoxControl.validate();
            searchComboBoxControl.setSearchNow(false);
            if (isValid) {
                viewState.setProgressShowImmediately();
                return super.handleMessage(msg);
            } else {
                viewState.setEmptyShowImmediately(searchComboBoxControl.getErrorValidatorText());
                return false;
            }
        } else {
            return super.handleMessage(msg);
        }
    }

    @Override
    protected void onSearchTextChanged(@NonNull String searchText, boolean onlyAction) {
        super.onSearchTextChanged(searchText, onlyAction);
        // For the combo box the progress indicator is hidden on every text change; handleMessage
        // shows it again once the input validates.
        if (type.equals(SEARCHCOMBOBOX)) {
            viewState.progressHide();
        }
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException e, Request request, int requestCode) {
        int errorCode = e.getErrorCode();
        if (errorCode == 6 || errorCode == 8) {
            FormParams formParams = e.getDetails().getParcelable("saved_bundle_data");
            BillingForm billingForm = formParams.getBillingForm();
            if (billingForm != null) {
                for (Field f : billingForm.getFields()) {
                    if (f.getReqKey().equals(searchComboBoxControl.getReqKey())) {
                        items = (ArrayList<SelectItem>) f.getValues();
                        lastResultString = searchComboBoxControl.getValue();
                    }
                }
            }
            // обрабатываем окно без ошибок (пустой список)
            return true;
        }
        return super.showCustomErrorDialog(e, request, requestCode);
    }

    @Override
    protected int getRecentSize() {
        // At most five recent queries are kept for each type.
        return 5;
    }

    /**
     * Attached to the combo box change-event request; on a reply it clears items and records the
     * control's current value as the last searched string.
     */
    private static class OnChangeEventListener extends OverContentRequestListener<SearchItemFragment> {

        OnChangeEventListener(SearchItemFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle result) {
            fragment.items = null;
            fragment.lastResultString = fragment.searchComboBoxControl.getValue();
        }
    }

    /**
     * Copies the result list and echoed search string from the response, then adds placeholders
     * before refreshing, so the placeholder rows appear in the same redraw.
     */
    protected static class SearchRequestListener extends InsteadOfContentRequestListener<SearchItemFragment> {

        SearchRequestListener(SearchItemFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle data) {
            fragment.items = data.getParcelableArrayList("extra.result");
            fragment.lastResultString = data.getString("extra.resultString");
            fragment.addFakeResults();
            fragment.onContentChanged();
        }
    }
}
