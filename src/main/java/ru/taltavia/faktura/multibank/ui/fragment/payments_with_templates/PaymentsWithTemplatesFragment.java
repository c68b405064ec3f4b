/*
 * Builds the payments screen from four sources: saved templates, transfer and payment category
 * grids, a services grid and a phone-transfer contacts block. Templates come from saved state or
 * arguments. If neither holds a list, the view model's needStartRequest flag is raised, and the
 * observer registered in onViewCreated sends GetTemplatesRequest. Its result goes back into the
 * view model, whose list observer refreshes the horizontal recycler. Picking a contact, from the
 * saved-contacts row or the system picker, sends FindUserByPhoneNumberRequest, and the dialog
 * callbacks below then open the matching transfer form.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.FindUserByPhoneNumberRequest;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetRegionsAndCategories;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetTemplatesRequest;
import ru.taltavia.faktura.multibank.api.db.ServicesDbHelper;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.ContactsHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.model.PaymentItem;
import ru.taltavia.faktura.multibank.model.Service;
import ru.taltavia.faktura.multibank.model.Template;
import ru.taltavia.faktura.multibank.model.User;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.dialog.ModeDialog;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentSearchHostFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferByPhoneFragment;
import ru.taltavia.faktura.multibank.ui.fragment.VadsTransferFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.phone_transfer.ChoosePhoneTransferDialog;
import ru.taltavia.faktura.multibank.ui.fragment.phone_transfer.PhoneTransferFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductDetaliViewModel;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.ViewUtilsKt;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Acts as click target for category grids and templates, as host for template update broadcasts,
 * as READ_CONTACTS permission page, and as callback for the contacts row and the phone-transfer
 * choice dialog.
 */
public class PaymentsWithTemplatesFragment extends PaymentSearchHostFragment implements
        AdapterView.OnItemClickListener, GetTemplatesRequest.TemplateHost, PermissionUtils.PageHost, FpsContactsAdapter.FpsListener, ChoosePhoneTransferDialog.Callback {

    /**
     * The templates "show all" link appears only when there are more templates than this, e.g. 5
     * templates show it, 4 hide it.
     */
    private static final int NUMBER_ALL_CONDITION = 4;
    private TemplatesViewModel viewModel;
    private FpsPaymentsViewModel fpsPaymentsViewModel;
    private ProductDetaliViewModel productDetaliViewModel;
    private ViewState viewState;
    /**
     * Null means not loaded yet, while an empty list means loaded with no templates; checkAllEmpty
     * relies on that difference. The list is also written to saved state so a recreated fragment
     * skips the request.
     */
    private ArrayList<Template> templates;
    /**
     * Registered once in onCreateView while null, and unregistered in onDestroy.
     */
    private GetTemplatesRequest.UpdateReceiver receiver;
    private View templatesTitle;
    private View transfersTitle;
    private View paymentTitle;
    private View servicesTitle;
    private View allEmptyView;
    private RecyclerView paymentRecycler;
    private RecyclerView transfersRecycler;
    private RecyclerView templatesRecycler;
    private RecyclerView servicesRecycler;
    private TextView showAllTemplate;
    /**
     * Kept after a lookup is sent, because showCustomErrorDialog reuses it to open the
     * fast-payments form when the lookup fails with a handled code.
     */
    private String numberFromContacts;
    /**
     * Set together with numberFromContacts; clickVads passes it on to the VADS form.
     */
    private String namemContacts;
    /**
     * These strings are only sent as the item_id parameter of the "click_phone_transfer_block"
     * analytics event.
     */
    private static final String FPS_SELF = "Выбран перевод себе в другой банк";
    private static final String FPS_OTHER = "Выбран перевод по номеру телефона";
    private static final String FPS_ALL = "Выбрана кнопка все";
    private static final String FPS_REPEAT_CONTACT = "Выбран контакт по которому ранее осуществлялась оплата";
    /**
     * Only the contacts "show all" button sets this, so action() opens the picker only after that
     * button; showDenied resets it.
     */
    private boolean isClickShowAllContacts = false;

    /**
     * Uses the same "saved_bundle_data" key that onCreateView reads and onSaveInstanceState
     * writes.
     */
    public static Fragment newInstance(ArrayList<Template> templates) {
        Fragment f = new PaymentsWithTemplatesFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList("saved_bundle_data", templates);
        f.setArguments(b);
        return f;
    }

    /**
     * A PaymentItem supplies its own form fragment; any other object is cast to CategoryType and
     * resolved through CategoryType. A null fragment does nothing.
     */
    private void onCategoryOrTemplateClick(BaseFragment f, Object o, View v) {
        Fragment fragment = null;
        if (o instanceof PaymentItem) {
            PaymentItem paymentItem = (PaymentItem) o;
            fragment = paymentItem.getFormFragment();
        } else {
            fragment = CategoryType.getPayFragmentByCategory(v, f.getContext(), (CategoryType) o);
        }
        // While a pay product is chosen in the shared ProductDetaliViewModel, the form replaces
        // the last fragment instead of being pushed onto the back stack.
        if (productDetaliViewModel.getChoosenPayProduct().getValue() != null && fragment != null) {
            f.replaceLastFragment(fragment);
        } else if (fragment != null) {
            // A ModeDialog is added with a null second argument; every other form gets this
            // fragment.
            f.addToBackStack(fragment, fragment instanceof ModeDialog ? null : f);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        // The view model is activity-scoped, so a product chosen on the product-detail screen of
        // the same activity is visible here.
        productDetaliViewModel = ViewModelProviders.of(getLifecycleActivity()).get(ProductDetaliViewModel.class);
        FragmentActivity lifecycleActivity = getLifecycleActivity();
        if (lifecycleActivity != null) {
            // Activity scope keeps the template list and contacts across recreation of this
            // fragment.
            viewModel = ViewModelProviders.of(lifecycleActivity).get(TemplatesViewModel.class);
            fpsPaymentsViewModel = ViewModelProviders.of(lifecycleActivity).get(FpsPaymentsViewModel.class);
        }
        View v = inflater.inflate(R.layout.fragment_payments, container, false);
        viewState = new ViewState(v.findViewById(R.id.templates_container), state, true);
        templatesRecycler = v.findViewById(R.id.templates_recycler);
        templatesRecycler.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), RecyclerView.HORIZONTAL, false));
        templatesRecycler.setNestedScrollingEnabled(false);
        // The adapter position is looked up in the templates field, so the adapter must hold that
        // same list; setTemplatesData passes it in.
        templatesRecycler.setAdapter(new TemplatesAdapterRecycler(true, (templatesAdapter, integer) -> {
            onCategoryOrTemplateClick(this, templates.get(integer), v);
            return null;
        }));
        allEmptyView = v.findViewById(R.id.all_empty);
        Bundle bundle = getArguments();
        // Saved state comes first, then the newInstance arguments, otherwise null.
        templates = state != null
                ? state.getParcelableArrayList("saved_bundle_data")
                : bundle != null
                ? bundle.getParcelableArrayList("saved_bundle_data")
                : null;
        // A null list only raises the flag here; the request itself is sent by the observer
        // registered in onViewCreated.
        if (templates == null) {
            requestTemplates();
        } else {
            viewModel.setTemplatesLists(templates);
            // Posting defers setTemplatesData until after this method has assigned templatesTitle
            // and the other views it touches below.
            templatesRecycler.post(() -> {
                setTemplatesData();
            });
        }
        templatesTitle = v.findViewById(R.id.templates_title);
        transfersTitle = v.findViewById(R.id.transfers_title);
        transfersRecycler = v.findViewById(R.id.transfers_and_payments_grid);
        servicesTitle = v.findViewById(R.id.service_title);
        servicesRecycler = v.findViewById(R.id.service_recycler);
        paymentTitle = v.findViewById(R.id.payments_title);
        paymentRecycler = v.findViewById(R.id.payments_recycler);
        // Fills the grids from the cached categories now. If they have not been updated yet, the
        // request below calls setPaymentsData again through PaymentsRequestListener.
        setPaymentsData();
        if (!GetRegionsAndCategories.isUpdated()) {
            sendRequest(new GetRegionsAndCategories().addListener(new PaymentsRequestListener(this)), false);
        }
        Context context = getContext();
        // The null check stops a second registration when the view is recreated for the same
        // fragment instance.
        if (receiver == null && context != null) {
            receiver = new GetTemplatesRequest.UpdateReceiver<>(this);
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, GetTemplatesRequest.getUpdateFilter());
        }
        createToolbar(v);
        showAllTemplate = v.findViewById(R.id.templates_show_all);
        // Starts hidden; setTemplatesData shows it once the list is long enough.
        showAllTemplate.setVisibility(View.GONE);
        showAllTemplate.setOnClickListener((view) -> {
            innerClick(new TemplatesFragment());
        });
        createFpsBlock(v);
        return v;
    }

    /**
     * && binds tighter than ||, so the block shows when FPS transfer and show-by-phone are both
     * on, or when the visa alias flag alone is on. For example FPS on, show-by-phone off, alias on
     * still shows it. Otherwise the whole content_fps container is hidden.
     */
    private void createFpsBlock(View v) {
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        if (bankSettings != null && (bankSettings.isTransferFpsEnabled() && bankSettings.isShowTransfersByPhone() || bankSettings.isGetVisaAlias())) {
            TextView showAll = v.findViewById(R.id.fps_show_all);
            showAll.setOnClickListener(view -> {
                Analytics.logEventPushWithParameter("click_phone_transfer_block", "item_id", FPS_ALL);
                isClickShowAllContacts = true;
                PermissionUtils.safeCalledAction(this);
            });
            FpsContactsAdapter fpsContactsAdapter = new FpsContactsAdapter(this);
            RecyclerView fpsRecycler = v.findViewById(R.id.fps_recycler);
            fpsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            fpsRecycler.setAdapter(fpsContactsAdapter);
            // Observed with this fragment as owner; "show all" appears only for more than two
            // items, e.g. 3 items show it, 2 hide it.
            fpsPaymentsViewModel.getListFpsItems().observe(this, items -> {
                fpsContactsAdapter.setItems(items);
                showAll.setVisibility(items.size() > 2 ? View.VISIBLE : View.GONE);
            });
            // Items load asynchronously into listFpsItems; the padding_56 dimension is passed as a
            // whole number of pixels.
            fpsPaymentsViewModel.retriveSavedContacts(FakturaApp.getAppContext(), (int) getResources().getDimension(R.dimen.padding_56));
        } else {
            v.findViewById(R.id.content_fps).setVisibility(View.GONE);
        }
    }

    /**
     * Two fixed ids open the own-account FPS form or the manual number form. Any other item is
     * treated as a phone number, normalized and stored with the name before the user lookup is
     * sent.
     */
    @Override
    public void clickFpsItem(String item, String contactName) {
        if (item.equals("fps_another_bank")) {
            Analytics.logEventPushWithParameter("click_phone_transfer_block", "item_id", FPS_SELF);
            innerClick(FpsFragment.newInstance(User.USER_PHONE, false));
        } else if (item.equals("fps_enter_number")) {
            Analytics.logEventPushWithParameter("click_phone_transfer_block", "item_id", FPS_OTHER);
            innerClick(PhoneTransferFragment.newInstance());
        } else {
            Analytics.logEventPushWithParameter("click_phone_transfer_block", "item_id", FPS_REPEAT_CONTACT);
            numberFromContacts = ContactsHelper.normalizeNumber(item);
            namemContacts = contactName;
            sendRequest(new FindUserByPhoneNumberRequest(numberFromContacts).addListener(
                    new PhoneTransferFragment.FindUserListener(this, numberFromContacts, this)
            ));
        }
    }

    /**
     * Error codes -300 and 10 open the FPS form for the stored number instead of an error dialog
     * and return true as handled. Other codes go to the superclass, and a missing activity or
     * exception returns false.
     */
    @Override
    public boolean showCustomErrorDialog(CustomRequestException exception, Request request, int actionType) {
        BaseActivity act = (BaseActivity) getLifecycleActivity();
        if (act == null || exception == null)
            return false;
        switch (exception.getErrorCode()) {
            case -300:
            case 10:
                UiUtils.hideKeyboard(getLifecycleActivity());
                // Normalized again because a number from the system picker is stored raw in
                // onActivityResult.
                innerClick(FpsFragment.newInstance(ContactsHelper.normalizeNumber(numberFromContacts), false));
                return true;
            default:
                return super.showCustomErrorDialog(exception, request, actionType);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTemplatesObserve();
        MotionLayout motion = getView().findViewById(R.id.motion_templates);
        motion.transitionToEnd();
    }

    private void setTemplatesObserve() {
        viewModel.getTemplatesList().observe(this, list -> {
            templates = list;
            setTemplatesData();
        });

        // Each true value sends one templates request and puts the adapter into its loading state.
        viewModel.getNeedStartRequest().observe(this, needStart -> {
            if (needStart) {
                sendRequest(new GetTemplatesRequest().addListener(new TemplatesRequestListener(this, viewModel)));
                ((TemplatesAdapterRecycler) templatesRecycler.getAdapter()).startLoadedData();
            }
        });
    }


    @Override
    public void setTitle() {
        setTitle(R.string.payments_and_transfers);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onCategoryOrTemplateClick(this, parent != null ? parent.getAdapter().getItem(position) : null, view);
    }

    private void setTemplatesData() {
        // The section also stays visible while a request is pending, so the loading state shows
        // before any template arrives. The flag is read only when the list is null or empty.
        boolean templatesNotEmpty = (templates != null && !templates.isEmpty()) || viewModel.getNeedStartRequest().getValue();
        ViewUtilsKt.setVisibility(templatesTitle, templatesNotEmpty, true);
        ViewUtilsKt.setVisibility(showAllTemplate, templatesNotEmpty, true);
        ViewUtilsKt.setVisibility(templatesRecycler, templatesNotEmpty, true);
        // Adapter content and the show-all link are updated only for a non-empty list; otherwise
        // only visibility changes.
        if (templates != null && !templates.isEmpty()) {
            ((TemplatesAdapterRecycler) templatesRecycler.getAdapter()).setTemplates(templates);
            showAllTemplate.setVisibility(getShowAllTemplateVisibiliti());
        }
        checkAllEmpty();
    }

    /**
     * Returns View.VISIBLE for more than NUMBER_ALL_CONDITION templates, View.GONE otherwise or
     * when the list is null.
     */
    private int getShowAllTemplateVisibiliti() {
        return templates != null && templates.size() > NUMBER_ALL_CONDITION ? View.VISIBLE : View.GONE;
    }

    /**
     * Builds up to three grids of three columns from the categories string in ServicesDbHelper. A
     * section gets a title and adapter only when it has items, so an unfilled grid keeps a null
     * adapter for checkAllEmpty.
     */
    private void setPaymentsData() {
        String categories = ServicesDbHelper.getCategories();
        List<CategoryType> transferNoticed = CategoryType.getAvailableTransfers(categories, false);
        if (transferNoticed != null && !transferNoticed.isEmpty()) {
            transfersTitle.setVisibility(View.VISIBLE);
            transfersRecycler.setLayoutManager(new GridLayoutManager(getLifecycleActivity(), 3));
            // Positions map directly into transferNoticed, the same list handed to the adapter
            // below.
            TransferAndServiceAdapter adapter = new TransferAndServiceAdapter((transferAndServiceAdapter, integer) -> {
                onCategoryOrTemplateClick(this, transferNoticed.get(integer), getView());
                return null;
            });
            transfersRecycler.setAdapter(adapter);
            adapter.setTransferList((ArrayList) transferNoticed);
        }
        List<CategoryType> payments = CategoryType.getAvailablePayment(categories);
        ArrayList<Service> services = ServicesDbHelper.getServicesOnMain();
        if (payments != null && !payments.isEmpty()) {
            paymentTitle.setVisibility(View.VISIBLE);
            TransferAndServiceAdapter adapter = new TransferAndServiceAdapter((transferAndServiceAdapter, integer) -> {
                // Positions past the payment categories fall through to services via getItem.
                onCategoryOrTemplateClick(this, getItem(integer, payments, services), getView());
                return null;
            });
            paymentRecycler.setLayoutManager(new GridLayoutManager(getLifecycleActivity(), 3));
            paymentRecycler.setAdapter(adapter);
            adapter.setTransferList((ArrayList) payments);
        }
        List<CategoryType> servicesTypes = CategoryType.getAvailableService();
        if ((servicesTypes != null && !servicesTypes.isEmpty()) || (services != null && !services.isEmpty())) {
            servicesTitle.setVisibility(View.VISIBLE);
            TransferAndServiceAdapter adapter = new TransferAndServiceAdapter((transferAndServiceAdapter, integer) -> {
                onCategoryOrTemplateClick(this, getItem(integer, servicesTypes, services), getView());
                return null;
            });
            servicesRecycler.setLayoutManager(new GridLayoutManager(getLifecycleActivity(), 3));
            servicesRecycler.setAdapter(adapter);
            adapter.setTransferList((ArrayList) servicesTypes);
            // The services grid shows category types first, then extra services and main-screen
            // services set through setCategoriesAndService.
            adapter.setCategoriesAndService(CategoryType.getExtraServices(), services);
        }
        checkAllEmpty();
    }

    /**
     * Indexes the category list first, then continues into services. With 4 categories, position 5
     * returns services.get(1).
     */
    private Object getItem(int position, List<CategoryType> list, ArrayList<Service> services) {
        return position < list.size()
                ? list.get(position)
                : services.get(position - list.size());
    }

    /**
     * The empty view shows only when templates are loaded and empty (null does not count),
     * categories are updated, and neither the transfers grid nor the services grid has an adapter.
     * The payments grid is not checked.
     */
    private void checkAllEmpty() {
        boolean hide = templates != null && templates.isEmpty()
                && GetRegionsAndCategories.isUpdated()
                && transfersRecycler.getAdapter() == null
                && servicesRecycler.getAdapter() == null;
        allEmptyView.setVisibility(!hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting the current list lets onCreateView restore it instead of requesting again.
        outState.putParcelableArrayList("saved_bundle_data", this.templates);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_payment", null);
    }

    @Override
    public void requestTemplates() {
        // Raising the flag triggers the observer's request and keeps the templates section visible
        // in setTemplatesData.
        viewModel.getNeedStartRequest().setValue(true);
    }

    /**
     * Removes by equals from the local list, when one exists, then re-renders.
     */
    @Override
    public void deleteTemplate(Template template) {
        if (templates != null) {
            templates.remove(template);
        }
        notifyTemplateDataSetChanged();
    }

    @Override
    public void notifyTemplateDataSetChanged() {
        setTemplatesData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * After regions and categories load, rebuilds the grids from the refreshed database data.
     */
    protected static class PaymentsRequestListener extends OverContentRequestListener<PaymentsWithTemplatesFragment> {

        PaymentsRequestListener(PaymentsWithTemplatesFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle b) {
            fragment.setPaymentsData();
        }

    }

    /**
     * Clears the flag so a later grant does not open the picker on its own.
     */
    @Override
    public void showDenied() {
        isClickShowAllContacts = false;
    }

    /**
     * Opens the contact picker with request code 1, which onActivityResult handles below.
     */
    @Override
    public void action() {
        if (isClickShowAllContacts) {
            ActionUtils.chooseContact(this, 1);
        }
    }

    /**
     * Results other than RESULT_OK are dropped before the switch, so they never reach the
     * superclass either.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (data != null && data.getData() != null) {
                    Cursor cursor = null;
                    try {
                        // Columns are read by index, NUMBER at 0 and DISPLAY_NAME at 1, and only
                        // the first row is used.
                        cursor = getLifecycleActivity().getContentResolver().query(data.getData(), new String[]{
                                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            numberFromContacts = cursor.getString(0);
                            namemContacts = cursor.getString(1);
                            sendRequest(new FindUserByPhoneNumberRequest(numberFromContacts).addListener(
                                    new PhoneTransferFragment.FindUserListener(this, numberFromContacts, this)
                            ));
                        }
                    } finally {
                        // The finally block closes the cursor even if building or sending the
                        // request throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Same-bank recipient: opens the by-phone transfer with the number and name from the dialog.
     */
    @Override
    public void clickInsideBank(String phone, String contactName) {
        innerClick(TransferByPhoneFragment.newInstance(phone, contactName));
    }

    @Override
    public void clickOutsideBank(String phone) {
        // Other-bank recipient: opens the FPS form with the extra true flag.
        innerClick(FpsFragment.newInstance(phone, false, true));
    }

    @Override
    public void clickVads(String phone) {
        // Uses the name stored from the last contact selection, not one from the dialog.
        innerClick(VadsTransferFragment.newInstance(phone, namemContacts));
    }

    @Override
    public int getDeniedText() {
        // Zero is returned as the denied text resource.
        return 0;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public String getPermission() {
        // The permission checked by PermissionUtils.safeCalledAction before action() opens the
        // picker.
        return Manifest.permission.READ_CONTACTS;
    }

    /**
     * Delivers the templates response into the view model rather than the fragment, so the list
     * observer refreshes the screen. The response list is read from the
     * "com.ftc.faktura.extra.TemplateResponse" key.
     */
    protected static class TemplatesRequestListener extends InsteadOfContentRequestListener<DataDroidFragment> {
        private TemplatesViewModel viewModel;

        TemplatesRequestListener(DataDroidFragment fragment, TemplatesViewModel viewModel) {
            super(fragment, null);
            this.viewModel = viewModel;
        }

        @Override
        public void setBundle(Bundle b) {
            viewModel.setTemplatesLists(b.getParcelableArrayList("com.ftc.faktura.extra.TemplateResponse"));
        }

    }

}
