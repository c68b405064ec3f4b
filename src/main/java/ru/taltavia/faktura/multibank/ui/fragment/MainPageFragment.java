/*
 * Runs the app's main page: it builds the finances carousel, stories strip, recent-history list,
 * transfers-and-payments grid and notice block, then fires the requests that fill them. Each
 * request carries a static listener class that writes its result into a fragment field
 * (operations, templates, productsInfo, creditApplicationOnMain) and redraws the matching block.
 * onCreateView has to create the adapters, skeletons and receivers before any request is sent,
 * because the listeners and observers write into them. Pull-to-refresh and the broadcast receivers
 * send the same requests again. The permission and dialog callbacks handle the geolocation
 * onboarding and the prompt to allow notifications.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import static java.util.Objects.nonNull;
import static ru.taltavia.faktura.multibank.model.PermissionType.GEO;
import static ru.taltavia.faktura.multibank.util.FakturaApp.NEED_GO_TO_INVEST;
import static ru.taltavia.faktura.multibank.util.FakturaApp.isAppGallery;
import static ru.taltavia.faktura.multibank.util.FakturaApp.isBmw;
import static ru.taltavia.faktura.multibank.util.FakturaApp.isExpo;
import static ru.taltavia.faktura.multibank.util.FakturaApp.isExpress;
import static ru.taltavia.faktura.multibank.util.FakturaApp.isKubank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.icu.util.Calendar;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.FragmentNotVisibleRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.PartOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.ChargesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.CreditApplicationsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFreeDocTypesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetMainPageRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetRegionsAndCategories;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetStoriesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.MyInvestingPageRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetTemplatesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.PfmTapeRequest;
import ru.taltavia.faktura.multibank.api.db.ServicesDbHelper;
import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.CollectHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.BonusTotal;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.model.CreditApplicationOnMain;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.Item;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.MainPageInfo;
import ru.taltavia.faktura.multibank.model.MyInvesting;
import ru.taltavia.faktura.multibank.model.PaymentItem;
import ru.taltavia.faktura.multibank.model.PermissionType;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.model.PfmOperationsList;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.model.Story;
import ru.taltavia.faktura.multibank.model.StoryFrame;
import ru.taltavia.faktura.multibank.model.SubscriptionNotes;
import ru.taltavia.faktura.multibank.model.Template;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDocTypeGroup;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDocTypeGroupByFilial;
import ru.taltavia.faktura.multibank.network.KeycloakToken;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.adapter.CategoryAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.PfmOperationsAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.ISimpleDialogListener;
import ru.taltavia.faktura.multibank.ui.dialog.ModeDialog;
import ru.taltavia.faktura.multibank.ui.dialog.SelectBankDialog;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment.IAbstractFinancesViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.download_finevest_fragment.DownloadFinevestFragment;
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.CardBonusTotal;
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.FinanceAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.IMainPageViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.StoryAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.onboarding.OnBoardingDialog;
import ru.taltavia.faktura.multibank.ui.fragment.operations_fragment.OperationsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment.PaymentForServicesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates.PaymentsWithTemplatesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.photo_for_bank_fragment.PhotoForBankFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.AccountDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.DepositDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.LoanDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductDetaliViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.product_showcase.ProductShowcaseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.promo_item_fragment.PromoItemFragment;
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.SignedDocumentsViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment.DocumentsForSignFragment;
import ru.taltavia.faktura.multibank.ui.fragment.stories_fragment.StoriesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.subscriptions.IChargeSubscriptionViewModel;
import ru.taltavia.faktura.multibank.ui.inner.FadeScrollBehavior;
import ru.taltavia.faktura.multibank.ui.inner.SwipeOpenItemTouchHelper;
import ru.taltavia.faktura.multibank.ui.view.NoticeMainPage;
import ru.taltavia.faktura.multibank.ui.view.NoticeMainPageListenerInterface;
import ru.taltavia.faktura.multibank.ui.view.ObservableScrollView;
import ru.taltavia.faktura.multibank.ui.view.SwipeRefreshExtendLayout;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.UtilsKt;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.FakturaLog;

/**
 * Showing main page.
 */
public class MainPageFragment extends DataDroidFragment implements View.OnClickListener
        , SwipeRefreshLayout.OnRefreshListener, ObservableScrollView.ScrollViewListener, GetTemplatesRequest.TemplateHost
        , PfmTapeRequest.UpdateHost, PfmOperationDetailFragment.Host, CreditApplicationsRequest.CreditApplicationHost, NoticeMainPageListenerInterface
        , AdapterView.OnItemClickListener, ISimpleDialogListener, CardBonusTotal {

    /**
     * Bundle keys for restoring operations, templates and the credit application from
     * savedInstanceState when the view is recreated.
     */
    private static final String OPERATIONS_KEY = "operations_key";
    private static final String TEMPLATES_KEY = "templates_key";
    private static final String CREDIT_APPLICATION_KEY = "crapp_key";
    /**
     * Number of operations asked for in the first PFM tape request sent by requestOperations.
     */
    private static final int PFM_HISTORY_COUNT = 15;
    /**
     * Caps both the recent-history preview built in showOperations and the number of skeleton
     * placeholder rows shown while it loads, so the preview and its placeholders always have the
     * same height.
     */
    private static final int NUMBER_ITEMS_IN_HISTORY_LIST = 2;
    private static final int SHIMMER_ANGLE = 30;

    public static final String RU_FTC_FINEVEST = "ru.taltavia.finevest";
    /**
     * Set from the main-page response; if it is true, trySwitchToPush tells the user that
     * notifications moved to push, or asks them to turn notifications on.
     */
    private boolean isSwitchedToPush = false;
    private ViewState operationViewState;
    private ArrayList<PfmOperation> operations;
    private ArrayList<Template> templates;
    private BannersFragment bannersFragment;
    private CreditApplicationOnMain creditApplicationOnMain;
    /**
     * One request object is kept for the whole fragment life, so onCreateView, the
     * needGetMyFinancesPageData observer and onRefresh all resend the same instance with the
     * listener that onCreateView attached.
     */
    private GetFinancesRequest getFinancesRequest = new GetFinancesRequest(ProductsInfo.TypeMode.ALL);
    private ViewState viewState;
    private SwipeRefreshExtendLayout swipeLayout;
    private ProductsInfo productsInfo;
    private RecyclerView operationsList;
    private View allOperations;
    private View pfmIcon;
    private SwipeOpenItemTouchHelper swipeHelper;
    private View emptyArrow;
    private View searchPfmView;
    private FadeScrollBehavior scrollBehavior;
    private GridView transfersAndPaymentsGrid;
    /**
     * Local broadcast receivers that rerun the templates, history and credit-application requests
     * when other screens announce changes. They are registered in onCreateView and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver historyReceiver;
    private BroadcastReceiver creditOnMainReceiver;
    private BroadcastReceiver templateReceiver;
    private NoticeMainPage noticeMainPage;
    private CollectHelper collectHelper;
    /**
     * Pull-to-refresh waits for two responses. onRefresh sets this to false, the first
     * removeSwipeRefreshing call only flips it to true, and the second call stops the spinner. For
     * example, templates arrive first (false becomes true, spinner stays), then totals arrive (the
     * spinner stops).
     */
    private boolean shouldRemoveRefreshing;
    private View historyBlock;
    private SkeletonScreen skeletonHistoryLoad;
    private PfmOperationsAdapter pfmOperationsAdapter;
    private StoryAdapter storyAdapter;
    private FinanceAdapter financeAdapter;
    /**
     * The view models come from the Koin container rather than from ViewModelProviders, so their
     * lifetime is decided by the container, not by this fragment.
     */
    private IMainPageViewModel mainPageViewModel = KoinJavaComponent.get(IMainPageViewModel.class);
    /**
     * Both observers only log. They are attached with observeForever so that their LiveData stays
     * active, and onDestroy removes them by reference, which is why they are kept in fields.
     */
    private Observer<Unit> tokenResponseObserver = unit -> FakturaLog.d("OkHttp", "response was received");
    private Observer<Unit> responseObserver = unit -> FakturaLog.d("OkHttp", "response was received");
    private IChargeSubscriptionViewModel chargeSubscriptionViewModel = KoinJavaComponent.get(IChargeSubscriptionViewModel.class);
    private IAbstractFinancesViewModel abstractFinancesViewModel = KoinJavaComponent.get(IAbstractFinancesViewModel.class);

    /**
     * Holds the fragment itself so that the anonymous FinanceAdapter.Callback can pass it as a
     * target; inside that callback, `this` would mean the callback object.
     */
    private Fragment rootFragment = this;

    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 433;
    /**
     * Time in milliseconds when the user tapped Allow in the location onboarding. It stays null
     * until then, and isUserChooseDontAskAgain compares it with the time the result arrives.
     */
    private Long timeStartRequestPermission = null;

    /**
     * Initializing instance of fragment with required parameters.
     */
    public static MainPageFragment newInstance(boolean isFirstRun) {
        // Every call counts as one app entry: the stored entry count goes up by one (for example 3
        // becomes 4) before the fragment is returned, whether or not this is the first run.
        MainPageFragment mainPageFragment = new MainPageFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_first_key", isFirstRun);
        if (isFirstRun) {
            // A first run resets the shared retry counter of the main-page request, so a new
            // session starts counting attempts from zero.
            GetMainPageRequest.ATTEMPT_COUNT = 0;
        }
        mainPageFragment.setArguments(args);
        SharedPreferences prefs = FakturaApp.getPrefs();
        int availableLaunches = prefs.getInt(CollectHelper.ENTRY_COUNT_KEY, 0);
        prefs.edit()
                .putInt(CollectHelper.ENTRY_COUNT_KEY, ++availableLaunches)
                .apply();
        return mainPageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The finances listener is attached here, before any sendRequest, so that the response of
        // the first send and of every later resend reaches showFinances.
        getFinancesRequest.addListener(new FinancesRequestListener(this));
        View view = inflater.inflate(R.layout.fragment_main_page, container, false);
        viewState = new ViewState(view, savedInstanceState, true);

        // A second ViewState nested inside the main content drives only the operations block, with
        // its own progress view and empty view. This lets history loading or an empty history show
        // without hiding the whole page.
        operationViewState = new ViewState(
                R.id.operations_content,
                R.id.operation_progress,
                R.id.empty_history,
                R.id.empty_history_text,
                viewState.getContent(),
                null,
                true,
                isBmw() ? R.drawable.empty_history : R.drawable.empty_main_payments
        );

        bannersFragment = (BannersFragment) getChildFragmentManager().findFragmentById(R.id.offers);
        swipeLayout = (SwipeRefreshExtendLayout) UiUtils.settingSwipeRefreshLayout(view, R.id.content, this);

        operationsList = view.findViewById(R.id.operations_list);
        operationsList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false));
        operationsList.setNestedScrollingEnabled(false);

        transfersAndPaymentsGrid = (GridView) view.findViewById(R.id.transfers_and_payments_grid);
        transfersAndPaymentsGrid.setOnItemClickListener(this);
        // Variants where isBmw is true have no payments grid. For the others, the grid is filled
        // at once from the local category database, and the categories are fetched only if
        // GetRegionsAndCategories reports they are not yet updated; PaymentsRequestListener then
        // rebuilds the grid.
        if (!isBmw()) {
            setPaymentsData();
            if (!GetRegionsAndCategories.isUpdated()) {
                sendRequest(new GetRegionsAndCategories().addListener(new PaymentsRequestListener(this)), false);
            }
        } else {
            transfersAndPaymentsGrid.setVisibility(View.GONE);
        }

        createFinancesList(view);
        createHistoryOperationList(view);
        createStoriesList(view);

        view.findViewById(R.id.all_operations).setOnClickListener(this);
        view.findViewById(R.id.all_operations_text).setOnClickListener(this);
        view.findViewById(R.id.transfers_and_payments_header_all).setOnClickListener(this);
        view.findViewById(R.id.transfers_and_payments_block_title).setOnClickListener(this);
        view.findViewById(R.id.finances_block_title).setOnClickListener(this);
        view.findViewById(R.id.finances_header_all).setOnClickListener(this);

        View operationHeader = view.findViewById(R.id.operations_header);
        allOperations = operationHeader.findViewById(R.id.all_operations_title);
        allOperations.setOnClickListener(this);
        pfmIcon = operationHeader.findViewById(R.id.pfm);
        pfmIcon.setOnClickListener(this);
        emptyArrow = operationViewState.getEmptyView().findViewById(R.id.empty_arrow);

        searchPfmView = operationViewState.getContent().findViewById(R.id.search_button);
        searchPfmView.setOnClickListener(this);

        scrollBehavior = new FadeScrollBehavior();
        scrollBehavior.setThresholdView(((BaseActivity) getLifecycleActivity()).getToolbar());

        ObservableScrollView contentScroll = view.findViewById(R.id.content_scrollview);
        contentScroll.setScrollViewListener(this);

        // On a fresh start only the first-launch flag is read. On recreation the previous
        // operations, templates and credit application come back from the bundle, so the requests
        // further down are skipped when these are non-null.
        boolean isFirstLaunch = false;
        if (savedInstanceState == null) {
            isFirstLaunch = SelectBankDialog.isFirstLaunch(getArguments());
        } else {
            operations = savedInstanceState.getParcelableArrayList(OPERATIONS_KEY);
            templates = savedInstanceState.getParcelableArrayList(TEMPLATES_KEY);
            creditApplicationOnMain = savedInstanceState.getParcelable(CREDIT_APPLICATION_KEY);
        }
        if (templates == null) {
            requestTemplates();
        }
        // If the fragment instance survives while its view is recreated, the receiver fields still
        // hold the old receivers. Those are unregistered first so the same events are not
        // delivered twice.
        Context context = getContext();
        if (context != null && templateReceiver != null) {
            LocalBroadcastManager oldBroadcastManager = LocalBroadcastManager.getInstance(context);
            oldBroadcastManager.unregisterReceiver(templateReceiver);
            oldBroadcastManager.unregisterReceiver(historyReceiver);
            oldBroadcastManager.unregisterReceiver(creditOnMainReceiver);
        }
        templateReceiver = new GetTemplatesRequest.UpdateReceiver<>(this);
        historyReceiver = new PfmTapeRequest.UpdateReceiver<>(this);
        creditOnMainReceiver = new CreditApplicationsRequest.UpdateReceiver<>(this);
        if (context != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.registerReceiver(templateReceiver, GetTemplatesRequest.getUpdateFilter());
            localBroadcastManager.registerReceiver(historyReceiver, PfmTapeRequest.getUpdateFilter());
            localBroadcastManager.registerReceiver(creditOnMainReceiver, CreditApplicationsRequest.getUpdateFilter());
        }

        noticeMainPage = new NoticeMainPage(view, this);
        SignedDocumentsViewModel documentsViewModel = ViewModelProviders.of(getLifecycleActivity())
                .get(SignedDocumentsViewModel.class);
        // The collect helper starts before the first-launch return, so it runs even when
        // bank-specific loading is skipped. It is also fed the permission and activity results
        // further down.
        collectHelper = new CollectHelper(documentsViewModel, this);
        collectHelper.startCollect(true);

        // The first launch returns here, before anything that needs selected bank settings:
        // operations, credit notices, charges, finances, stories, documents, the location prompt
        // and totals are not requested.
        if (isFirstLaunch) return view;

        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();

        updatePfmEnabled(bankSettings);
        // Operations are requested separately only for banks that limit login to balance requests;
        // otherwise they come inside the main-page response handled by MainPageRequestListener.
        boolean needUpdateOperations = bankSettings != null && bankSettings.onlyBalanceRequestOnLogin();
        if (needUpdateOperations) {
            if (operations == null) {
                requestOperations();
            } else {
                showOperations(savedInstanceState);
            }
        }

        // A credit application restored from the bundle is shown again without a request; with
        // none restored, updateApplicationOnMain fetches it and CreditApplicationsListener starts
        // the notices.
        if (bankSettings != null && bankSettings.isOpenCreditEnabled()) {
            if (this.creditApplicationOnMain == null) updateApplicationOnMain();
            else
                noticeMainPage.startCreditNotices(getTestArrayForNotice(creditApplicationOnMain));
        }

        if (bankSettings != null && bankSettings.isAllowSubscriptionNotifications()) {
            sendRequest(new ChargesRequest().addListener(new ChargesListener(this)), false);
        }

        // When the bonus totals LiveData emits a non-null value, the whole page refreshes through
        // onRefresh, the same path as pull-to-refresh.
        mainPageViewModel.bonusTotalData().observe(getViewLifecycleOwner(), o -> {
            if (o != null) onRefresh();
        });

        sendRequest(getFinancesRequest);
        // Whenever the view model asks for fresh finances, the adapter reloads first and then the
        // shared finances request is sent again.
        mainPageViewModel.needGetMyFinancesPageData().observe(getViewLifecycleOwner(), unit -> {
            if (financeAdapter != null) financeAdapter.reloadData();
            sendRequest(getFinancesRequest);
        });

        createToolbar(view);
        // Stories are fetched once per process: showStories sets the global flag, so views created
        // later skip this request.
        if (!FakturaApp.IS_STORIES_ALREADY_LOAD) {
            GetStoriesRequest getStoriesRequest = new GetStoriesRequest();
            getStoriesRequest.addListener(new StoriesRequestListener(this));
            sendRequest(getStoriesRequest);
        }

        createDocumentSToSignBlock();
        if (bankSettings != null && bankSettings.isSignKonturReestroEnabled())
            mainPageViewModel.getDssOperation();

        // The location permission prompt is skipped on AppGallery builds.
        if (!isAppGallery) requestPermissionLocation();

        // The investing block stays empty until the client's own investing page comes.
        if (bankSettings != null && bankSettings.isInvestingAccountsEnabled()) {
            sendRequest(new MyInvestingPageRequest().addListener(new MyInvestListener(this)));
        }

        // Tapping the photo-for-bank card first loads the free document types;
        // FreeDocTypesListener opens the photo screen only if the right type is among them.
        view.findViewById(R.id.photo_for_bank_constraint).setOnClickListener(v -> {
            sendRequest(new GetFreeDocTypesRequest(null, null).addListener(new FreeDocTypesListener(this)));
        });

        view.findViewById(R.id.photo_for_bank_card).setVisibility(isExpo() ? View.VISIBLE : View.GONE);

        requestTotals();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SignedDocumentsViewModel documentSendJointViewModel = ViewModelProviders.of(requireActivity())
                .get(SignedDocumentsViewModel.class);
        // The shared SignedDocumentsViewModel is obtained from the activity, so other screens can
        // ask this page to redraw its finances and notices. The redraw is posted with a 200 ms
        // delay on a Handler tied to the current thread's looper.
        documentSendJointViewModel.getNeedNotifyFinanceMainPage().observe(getViewLifecycleOwner(), needNotify -> {
            if (needNotify) {
                final Handler handler = new Handler();
                handler.postDelayed(() -> {
                    financeAdapter.notifyDataSetChanged();
                    noticeMainPage.notifyNoticeAdapter();
                }, 200L);
            }
        });
    }

    /**
     * Wraps the single credit application in a one-item list, the shape startCreditNotices
     * expects; a null application becomes a list holding one null.
     */
    private ArrayList<CreditApplicationOnMain> getTestArrayForNotice(CreditApplicationOnMain creditApplicationOnMain) {
        ArrayList<CreditApplicationOnMain> testList = new ArrayList<>();
        testList.add(creditApplicationOnMain);
        return testList;
    }

    @Override
    public void onClick(@NonNull View view) {
        // Several header, title and "all" views lead to the same screen. Ids not listed leave the
        // fragment null, so nothing is pushed.
        Fragment fragment = null;
        switch (view.getId()) {
            case R.id.all_operations:
            case R.id.all_operations_text:
            case R.id.all_operations_title:
            case R.id.history_header_all:
            case R.id.history_block_title:
                fragment = new OperationsFragment();
                break;
            case R.id.pfm:
                fragment = new PfmFragment();
                break;
            case R.id.search_button:
                fragment = new PfmSearchFragment();
                break;
            case R.id.transfers_and_payments_block_title:
            case R.id.transfers_and_payments_header_all:
                fragment = PaymentsWithTemplatesFragment.newInstance(templates);
                break;
            case R.id.finances_header_all:
            case R.id.finances_block_title:
                fragment = new FinancesFragment();
                break;
        }
        if (fragment != null) {
            addToBackStack(fragment, this);
        }
    }

    @Override
    public void clickCreditApplicationNotice(CreditApplicationOnMain creditApplicationOnMain) {
        Fragment fragment;
        // For the isExpress variant the credit products screen always opens with URL variants,
        // even when the application has no PPR id. Elsewhere, a missing id falls back to the full
        // applications list.
        if (isExpress()) {
            fragment = CreditProductsFragment.newInstanceUrlVariants(creditApplicationOnMain.getPprId(), true);
        } else {
            if (creditApplicationOnMain.getPprId() != null) {
                fragment = CreditProductsFragment.newInstance(creditApplicationOnMain.getPprId());
            } else {
                fragment = new CreditApplicationsFragment();
            }
        }
        addToBackStack(fragment, null);
    }

    @Override
    public void clickShowAllNotice() {
    }

    @Override
    public void clickSubscriptionNotice(SubscriptionNotes scheduledEvent) {
        chargeSubscriptionViewModel.setSelectedSubscriptionNotes(scheduledEvent);
        innerClick(new ChargePaymentFragment());
    }

    @Override
    public void clickDocumentNotice() {
        innerClick(new DocumentsForSignFragment());
    }

    @Override
    public void notifyTemplateDataSetChanged() {
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        showAppNameInToolbar();
    }

    @Override
    public void onScrollChanged(int oldScrollY, int scrollY) {
        // Scrolling up, where the new offset is smaller than the old one (for example 300 to 250),
        // shows the toolbar; scrolling down or staying put fades it.
        boolean showToolbar = scrollY < oldScrollY;
        scrollBehavior.onScrollChanged(showToolbar);
    }

    private void requestTotals() {
        sendRequest(new GetMainPageRequest()
                .addListener(new MainPageRequestListener(this)));
    }

    public List<Template> getTemplates() {
        return templates;
    }

    @Override
    public void requestTemplates() {
        sendRequest(new GetTemplatesRequest()
                .addListener(new TemplatesRequestListener(this)));
    }

    @Override
    public void deleteTemplate(Template template) {
        if (templates != null) {
            templates.remove(template);
        }
        notifyTemplateDataSetChanged();
    }

    /**
     * Called through PfmTapeRequest.UpdateHost when the history changes elsewhere. Because the
     * history may also come from the totals response, both requests are sent again.
     */
    @Override
    public void updateOperations() {
        viewState.setProgressShowImmediately();
        requestTotals();
        requestOperations();
    }

    @Override
    public void updateApplicationOnMain() {
        sendRequest(CreditApplicationsRequest.getApplicationOnMain()
                .addListener(new CreditApplicationsListener(this)), false);
    }

    /**
     * The empty-state arrow is hidden while loading so that it does not flash before
     * showOperations decides whether the list is empty.
     */
    private void requestOperations() {
        operationViewState.setProgressShowImmediately();
        emptyArrow.setVisibility(View.INVISIBLE);
        sendRequest(PfmTapeRequest.getFirstOperations(PFM_HISTORY_COUNT)
                .addListener(new OperationRequestListener(this)));
    }

    /**
     * A null list and an empty list are treated alike: the empty state, an arrow shown unless
     * isBmw is true, and a hidden history block. Otherwise the full list gets a fresh adapter, and
     * the preview takes the first two non-null operations in order. For example, with [null, A, B,
     * C] the preview holds A and B.
     */
    private void showOperations(Bundle savedInstanceState) {
        if ((operations == null ? 0 : operations.size()) == 0) {
            operationViewState.setEmptyShow(isBmw() ? R.string.no_operations : R.string.no_operations_main);
            emptyArrow.setVisibility(isBmw() ? View.GONE : View.VISIBLE);
            searchPfmView.setVisibility(View.GONE);
            skeletonHistoryLoad.hide();
            historyBlock.setVisibility(View.GONE);
        } else {
            operationViewState.setContentShow();
            PfmOperationsAdapter operationsAdapter = new PfmOperationsAdapter(this, operations);
            operationsAdapter.setNeedProgress(false);
            operationsList.setAdapter(operationsAdapter);

            ArrayList<PfmOperation> historyList = new ArrayList<>();
            for (PfmOperation operation : operations) {
                if (nonNull(operation) && historyList.size() < NUMBER_ITEMS_IN_HISTORY_LIST) {
                    historyList.add(operation);
                }
            }
            setData(historyList);

            swipeHelper = SwipeOpenItemTouchHelper.createOperationActionsHelper(operationsList, savedInstanceState);
            searchPfmView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Document loading runs only for banks with online signing enabled and only if no earlier load
     * in this process set the global flag. Other banks get an empty list, so the documents
     * observer below still fires and the notice block clears.
     */
    private void createDocumentSToSignBlock() {
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        if (bankSettings != null && bankSettings.isSignOnlineAbsEnabled()) {
            getDocumentsResponseLiveData = mainPageViewModel.getDocumentsResponse();
            getDocumentsResponseLiveData.observeForever(responseObserver);
            if (!FakturaApp.IS_DOCUMENTS_ALREADY_LOAD)
                mainPageViewModel.getDocumentsForSignList();
        } else {
            mainPageViewModel.makeEmptyDocumentsList();
        }
        mainPageViewModel.documentsToSignData()
                .observe(getViewLifecycleOwner(), documentsList -> {
                    noticeMainPage.startDocumentsToSign(documentsList);
                });
    }

    /**
     * An empty or null list hides both the recent list and the history block. A non-empty list
     * turns on the adapter's loading row only at 50 or more items; the preview from showOperations
     * holds at most two, so it gets no loading row.
     */
    private void setData(List<PfmOperation> data) {
        skeletonHistoryLoad.hide();
        boolean needProgress = data != null && !data.isEmpty();
        if (!needProgress) {
            pfmOperationsAdapter.setNeedProgress(false);
            getView().findViewById(R.id.recent_operation_list).setVisibility(View.GONE);
            getView().findViewById(R.id.constr_history_main_page).setVisibility(View.GONE);
        } else {
            needProgress = data.size() >= 50;
            pfmOperationsAdapter.setNeedProgress(needProgress);
        }

        pfmOperationsAdapter.setDataList(data);
        pfmOperationsAdapter.notifyDataSetChanged();
    }

    private void updatePfmEnabled(BankSettings bankSettings) {
        boolean isPfmEnabled = bankSettings != null && bankSettings.isPfmEnabled();
        pfmIcon.setVisibility(isPfmEnabled ? View.VISIBLE : View.GONE);
        allOperations.setVisibility(isPfmEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * While the content view is still animating, showing is retried every 100 ms, so the
     * operations replace the content only after the animation has finished.
     */
    private void showOperationsSync() {
        View content = viewState.getContent();
        if (content.getAnimation() != null) {
            content.postDelayed(() -> showOperationsSync(), 100);
        } else {
            showOperations(null);
        }
    }

    @Override
    protected void addProgress() {
    }

    /**
     * A PaymentItem opens its own form; a category opens its pay screen, and BILLING_ITEM2 opens
     * the services payment screen when the bank has search-service settings. If a pay product is
     * already chosen in the shared ProductDetaliViewModel, the top screen is replaced instead of
     * pushing a new one, and a ModeDialog is pushed without a target fragment.
     */
    private void onCategoryOrTemplateClick(BaseFragment fragment, Object item, View v) {
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        boolean isServicesBilling = bankSettings != null && bankSettings.getSearchServiceSettings() != null && item == CategoryType.BILLING_ITEM2;
        Fragment newFragment;
        if (item instanceof PaymentItem) {
            newFragment = ((PaymentItem) item).getFormFragment();
        } else {
            newFragment = isServicesBilling ? new PaymentForServicesFragment() : CategoryType.getPayFragmentByCategory(v, fragment.getContext(), (CategoryType) item);
        }
        ProductDetaliViewModel productDetaliViewModel = ViewModelProviders.of(getLifecycleActivity()).get(ProductDetaliViewModel.class);
        if (newFragment != null) {
            if (productDetaliViewModel.getChoosenPayProduct().getValue() != null) {
                fragment.replaceLastFragment(newFragment);
            } else {
                fragment.addToBackStack(newFragment, newFragment instanceof ModeDialog ? null : fragment);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        onCategoryOrTemplateClick(this, item, view);
    }

    private void trySwitchToPush() {
        if (isSwitchedToPush) {
            switchToPush();
        }
    }

    /**
     * Invoked by the totals and templates listeners; see shouldRemoveRefreshing for how the two
     * calls combine.
     */
    protected void removeSwipeRefreshing() {
        if (shouldRemoveRefreshing) swipeLayout.setRefreshing(false);
        shouldRemoveRefreshing = true;
    }

    @SuppressWarnings("RedundantCast")
    private static class OperationRequestListener extends PartOfContentRequestListener<MainPageFragment> {
        OperationRequestListener(MainPageFragment fragment) {
            super(fragment);
        }

        @Override
        protected ViewState getViewState() {
            return fragment.operationViewState;
        }

        @Override
        public void setBundle(Bundle savedData) {
            PfmOperationsList operationsList = savedData.getParcelable("pfm.extra.operations");
            fragment.operations = (ArrayList<PfmOperation>)
                    (operationsList == null ? null : operationsList.getPfmOperations());
            fragment.showOperationsSync();
        }
    }

    private static class MainPageRequestListener extends InsteadOfContentRequestListener<MainPageFragment> {
        MainPageRequestListener(MainPageFragment fragment) {
            super(fragment, null);
        }

        /**
         * The totals response may carry operations, accounts, the push-switch flag and page info,
         * each optional. Only present operations replace the current list, so a response without
         * them leaves the history as it is.
         */
        @Override
        public void setBundle(Bundle savedData) {
            ArrayList<PfmOperation> operations = savedData.getParcelableArrayList("com.ftc.faktura.extra.mainPageOperations");
            MainPageInfo mainPageInfo = savedData.getParcelable("com.ftc.faktura.extra.mainPageInfo");
            if (operations != null) {
                fragment.operations = operations;
                fragment.showOperations(null);
            }
            ArrayList<Account> accounts = savedData.getParcelableArrayList("accounts");
            if (accounts != null) {
                fragment.updateAccounts(accounts);
            }

            // A missing flag reads as false, so the push notice is shown only when the response
            // sets it.
            fragment.isSwitchedToPush = savedData.getBoolean("switchedToPush");
            fragment.trySwitchToPush();

            if (mainPageInfo != null) {
                fragment.mainPageViewModel.updateMainPageInfo(mainPageInfo);
            }
        }

        @Override
        protected void removeSwipeRefreshing() {
            fragment.removeSwipeRefreshing();
        }
    }

    @SuppressWarnings("RedundantCast")
    private static class TemplatesRequestListener extends InsteadOfContentRequestListener<MainPageFragment> {
        TemplatesRequestListener(MainPageFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle savedData) {
            ArrayList<Template> templates = savedData.getParcelableArrayList("com.ftc.faktura.extra.TemplateResponse");
            fragment.templates = (ArrayList<Template>) templates;
        }

        @Override
        protected void removeSwipeRefreshing() {
            fragment.removeSwipeRefreshing();
        }
    }

    @SuppressWarnings("RedundantCast")
    private static class CreditApplicationsListener extends FragmentNotVisibleRequestListener<MainPageFragment> {
        CreditApplicationsListener(MainPageFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle savedData) {
            // The notice block is restarted with the new application every time, even if it is
            // null.
            fragment.creditApplicationOnMain = savedData.getParcelable("json/creditApplicationOnMain");
            fragment.noticeMainPage.startCreditNotices(fragment.getTestArrayForNotice(fragment.creditApplicationOnMain));
        }
    }

    @SuppressWarnings("RedundantCast")
    private static class ChargesListener extends FragmentNotVisibleRequestListener<MainPageFragment> {
        ChargesListener(MainPageFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle savedData) {
            // The raw charges list is turned into subscription notes by the view model before the
            // notices are started.
            ArrayList<SubscriptionNotes> subscriptionNotes = fragment.mainPageViewModel
                    .createSubscriptionNotes(savedData.getParcelableArrayList("chargesList"));
            fragment.noticeMainPage.startSubscriptionNotices(subscriptionNotes);
        }
    }

    private static class MyInvestListener extends FragmentNotVisibleRequestListener<MainPageFragment> {
        MyInvestListener(MainPageFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle savedData) {
            MyInvesting myInvesting = savedData.getParcelable("json/getMyInvestingPage");
            // The finance adapter, created in onCreateView before the request is sent, receives
            // the client's investing data to fill its investing item.
            fragment.financeAdapter.setMyInvesting(myInvesting);
        }
    }

    @Override
    public BonusTotal getBonusTotalByCard(Card card) {
        // Bonus totals are looked up by the card's loyalty id in the last finances response;
        // before that response arrives the result is null.
        return productsInfo == null ? null : productsInfo.getBonusTotalById(card.getLoyaltyId());
    }

    @SuppressWarnings("RedundantCast")
    private static class FinancesRequestListener extends OverContentRequestListener<MainPageFragment> {

        FinancesRequestListener(MainPageFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle savedData) {
            // The product info is shared with the finances view model first, so other finance
            // screens see the same data, and then drawn here; a null response changes neither.
            fragment.productsInfo = savedData.getParcelable("com.ftc.faktura.extra.productResponse");
            if (fragment.productsInfo != null) {
                fragment.abstractFinancesViewModel.setProductsInfo(fragment.productsInfo);
                fragment.showFinances(fragment.productsInfo);
            }
        }
    }

    private static class StoriesRequestListener extends OverContentRequestListener<MainPageFragment> {

        StoriesRequestListener(MainPageFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle savedData) {
            ArrayList<Story> stories = savedData.getParcelableArrayList("com.ftc.faktura.extra.GetStoriesRequest");
            if (stories != null) fragment.showStories(stories);
        }

        /**
         * The empty override means a failed stories connection gets no reaction from this
         * listener, and the skeleton placeholders stay in place.
         */
        @Override
        public void onRequestConnectionError(Request request, String error) {
        }
    }

    protected static class PaymentsRequestListener extends OverContentRequestListener<MainPageFragment> {

        PaymentsRequestListener(MainPageFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle savedData) {
            // The response body is not read: the grid is rebuilt from the local category database,
            // which the regions-and-categories request has refreshed.
            fragment.setPaymentsData();
        }
    }

    protected static class FreeDocTypesListener extends OverContentRequestListener<MainPageFragment> {

        FreeDocTypesListener(MainPageFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle savedData) {
            ArrayList<FreeDocTypeGroupByFilial> list = savedData.getParcelableArrayList("com.ftc.faktura.extra.freeDocTypes");
            boolean isFound = false;
            // Only the first filial group is searched. A null or empty list finds nothing.
            if (list != null && !list.isEmpty()) {
                for (FreeDocTypeGroup group : list.get(0).getGroups()) {
                    for (Item type : group.getTypes()) {
                        // document type of the photo-for-bank service
                        if (type.getId() == 105371210207L) {
                            fragment.innerClick(new PhotoForBankFragment());
                            isFound = true;
                        }
                    }
                }
            }
            if (!isFound) {
                UiUtils.showToast(getContext(), R.string.service_under_development, Toast.LENGTH_LONG);
            }
        }

    }

    private void createStoriesList(View view) {
        RecyclerView storiesList = view.findViewById(R.id.stories_list);
        storiesList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false));
        storiesList.setNestedScrollingEnabled(false);
        // The stories strip is filled from the view model's LiveData rather than straight from the
        // response. The skeleton is hidden on the first emission, whether the stories came from
        // this request or were already in the view model.
        storyAdapter = new StoryAdapter(storyAdapterCallback);
        mainPageViewModel.getStoriesListData().observe(getViewLifecycleOwner(), result -> {
            if (skeletonStories != null)
                skeletonStories.hide();
            storyAdapter.setItems((ArrayList<Story>) result);
        });
        storiesList.setAdapter(storyAdapter);
        startStoriesListSkeletonAnimation(storiesList);
    }

    private void createHistoryOperationList(View view) {
        view.findViewById(R.id.history_header_all).setOnClickListener(this);
        view.findViewById(R.id.history_block_title).setOnClickListener(this);

        historyBlock = view.findViewById(R.id.constr_history_main_page);
        RecyclerView recentOpertationList = view.findViewById(R.id.recent_operation_list);
        recentOpertationList.setNestedScrollingEnabled(false);
        recentOpertationList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is built over the operations field, which is still null on a fresh start;
        // setData later gives it the preview list.
        pfmOperationsAdapter = new PfmOperationsAdapter(this, operations, null, false, true, true, this);
        recentOpertationList.setAdapter(pfmOperationsAdapter);

        startHistoryListSkeletonAnimation(recentOpertationList);
    }

    private void createFinancesList(View view) {
        // The token observers are attached with observeForever, so they outlive the view. The
        // KeycloakToken LiveData opens the external investing app through a static method, which
        // does not hold a reference to this fragment.
        tokenResponseLiveData = mainPageViewModel.getTokenResponse();
        tokenResponseLiveData.observeForever(tokenResponseObserver);
        mainPageViewModel.keycloakData().observeForever(MainPageFragment::openFinevestApplication);

        RecyclerView financesList = view.findViewById(R.id.finances_list);
        financesList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false));
        financesList.setNestedScrollingEnabled(false);

        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        // The global flag is cleared before the token is requested, so only the first screen that
        // sees it goes to investing; onResume runs the same check.
        if (bankSettings != null && bankSettings.isInvestingAccountsEnabled() && NEED_GO_TO_INVEST) {
            NEED_GO_TO_INVEST = false;
            mainPageViewModel.getTokenForInvest();
        }
        mainPageViewModel.promoItemData().observe(getViewLifecycleOwner(), aBoolean -> innerClick(new PromoItemFragment()));
        // The product showcase entry is allowed when no bank is selected or when the bank allows
        // it.
        financeAdapter = new FinanceAdapter(financeAdapterCallback,
                BanksHelper.getSelectedBankSettings() == null ||
                        BanksHelper.getSelectedBankSettings().isAllowShowProductShowcaseFragment());

        financesList.setAdapter(financeAdapter);
    }

    private void showFinances(ProductsInfo productsInfo) {
        // Products are filtered by the shared utility before display, so the carousel can show
        // fewer products than the response holds.
        ArrayList<Product> list = UtilsKt.getFilteredProducts(productsInfo);
        financeAdapter.setItems(list);
    }

    private final FinanceAdapter.Callback financeAdapterCallback = new FinanceAdapter.Callback() {
        @Override
        public void clickMoreProduct() {
            innerClick(new FinancesFragment());
        }

        @Override
        public void clickNewProduct() {
            Bundle bundle = new Bundle();
            bundle.putString("WAY", "from main");
            Analytics.logEvent("click_add_new_product", bundle);
            innerClick(new ProductShowcaseFragment());
        }

        // A token request ends in the external investing app through the keycloakData observer; an
        // active promo goes to the promo flow; otherwise the download screen opens.
        @Override
        public void clickInvestProduct(boolean needGetTokenForInvest, boolean isPromoActive) {
            Bundle bundle = new Bundle();
            bundle.putString("WAY", "from main");
            Analytics.logEvent("click_invest_product", bundle);
            if (needGetTokenForInvest) {
                mainPageViewModel.getTokenForInvest();
            } else if (isPromoActive) {
                mainPageViewModel.getInvestingPromoToClient();
            } else {
                innerClick(new DownloadFinevestFragment());
            }

        }

        @Override
        public void selectItem(Product product) {
            // A products list flagged with fakeFragmentFroProductDetailFragment is pushed under
            // the detail screen and becomes the detail's target.
            FinancesFragment fragmentMyProducts = new FinancesFragment();
            fragmentMyProducts.fakeFragmentFroProductDetailFragment = true;
            addToBackStack(fragmentMyProducts, rootFragment);

            ProductDetailFragment fragment = null;
            if (product instanceof Card) {
                Card card = (Card) product;
                fragment = CardDetailFragment.newInstance(card, getBonusTotalByCard(card), fragmentMyProducts);
            } else if (product instanceof Account) {
                fragment = AccountDetailFragment.newInstance((Account) product, fragmentMyProducts);
            } else if (product instanceof Loan) {
                fragment = LoanDetailFragment.newInstance((Loan) product, fragmentMyProducts);
            } else if (product instanceof Deposit) {
                fragment = DepositDetailFragment.newInstance((Deposit) product, 0, fragmentMyProducts);
            } else if (product instanceof B2PCard) {
                // For a B2PCard no detail screen exists, so only the products list pushed above is
                // shown.
                return;
            }
            if (fragment != null) {
                fragment.setFromMainPage(true);
                addToBackStack(fragment, fragmentMyProducts);
            }
        }
    };

    private void updateAccounts(ArrayList<Account> list) {
        mainPageViewModel.updateAccounts(list);
    }

    private void switchToPush() {
        // Returns quietly when the fragment is detached. If notifications are allowed, a local
        // notification announces the switch; otherwise a dialog with request code 433 offers the
        // settings, and onPositiveButtonClicked and onCancelButtonClicked handle its answer.
        Context context = getContext();
        if (context == null) {
            return;
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        if (notificationManagerCompat.areNotificationsEnabled()) {
            FcmRegisterHelper.sendLocalNotification(context, R.string.was_switched_to_push);
        } else {
            Analytics.logEvent("application_notifications_was_disabled_when_user_was_switched");
            FragmentActivity activity = getLifecycleActivity();
            if (activity == null) {
                return;
            }
            SimpleDialogFragment.createBuilder(activity)
                    .setMessage(getString(R.string.allow_application_send_notifications))
                    .setPositiveButtonText(R.string.settings)
                    .setNegativeButtonText(R.string.denied)
                    .setTargetFragment(this, NOTIFICATION_PERMISSION_REQUEST_CODE)
                    .show();
        }
    }

    private void showStories(ArrayList<Story> stories) {
        // The loaded flag is set before the images are preloaded, so onCreateView will not request
        // stories again in this process. Each preview and frame image is fetched into Glide's disk
        // cache with DATA strategy, so opening a story shows the pictures without waiting.
        FakturaApp.IS_STORIES_ALREADY_LOAD = true;
        for (Story story : stories) {
            String previewUrl = story.getPreviewUrl();

            Glide.with(getContext())
                    .load(previewUrl)
                    .fitCenter()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .preload();

            for (StoryFrame storyFrame : story.getStoryFrames()) {
                String pictureUrl = storyFrame.getPictureUrl();

                Glide.with(getContext())
                        .load(pictureUrl)
                        .fitCenter()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .preload();
            }
        }

        mainPageViewModel.updateStoriesList(stories);
    }

    /**
     * Tapping a story opens the stories viewer starting at that story.
     */
    private StoryAdapter.Callback storyAdapterCallback = story -> innerClick(StoriesFragment.Companion.newInstance(story));

    private void startHistoryListSkeletonAnimation(@NonNull RecyclerView view) {
        // The skeleton shows the placeholder layout over the real adapter until setData or
        // showOperations hides it.
        skeletonHistoryLoad = Skeleton.bind(view)
                .adapter(view.getAdapter())
                .load(R.layout.item_recent_operation_stub_mini)
                .color(R.color.white_A20_color_filter)
                .count(NUMBER_ITEMS_IN_HISTORY_LIST)
                .angle(SHIMMER_ANGLE)
                .show();
    }

    private SkeletonScreen skeletonStories;

    private void startStoriesListSkeletonAnimation(@NonNull RecyclerView view) {

        // Four story placeholders cover the strip until the stories LiveData first emits.
        skeletonStories = Skeleton.bind(view)
                .adapter(view.getAdapter())
                .load(R.layout.item_story_stub)
                .color(R.color.white_A20_color_filter)
                .count(4)
                .angle(SHIMMER_ANGLE)
                .show();
    }

    /**
     * Works from the application context, so it does not depend on this fragment's lifecycle. If
     * that context is not available yet, it tries again every 200 ms on the current thread's
     * handler until it is.
     */
    private static void openFinevestApplication(KeycloakToken keycloakToken) {
        Context context = FakturaApp.getContext();
        if (context == null) {
            final Handler handler = new Handler();
            handler.postDelayed(() -> openFinevestApplication(keycloakToken), 200L);
            return;
        }
        PackageManager manager = context.getPackageManager();
        Intent launchIntent = manager.getLaunchIntentForPackage(RU_FTC_FINEVEST);
        Intent i;
        // If the investing app is not installed, its store page opens; otherwise an explicit login
        // action with the refresh token is sent to that package.
        if (launchIntent == null) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + RU_FTC_FINEVEST));
        } else {
            i = new Intent();
            i.setAction("ru.taltavia.faktura.action.logininvest");
            i.setPackage(RU_FTC_FINEVEST);
            i.putExtra("refresh_token", keycloakToken.getRefreshToken());
        }
        // NEW_TASK is required because the activity is started from a non-activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private LiveData<Unit> tokenResponseLiveData;
    private LiveData<Unit> getDocumentsResponseLiveData;


    @SuppressWarnings("RedundantCast")
    private static class GetExchangeTokenRequestListener extends OverContentRequestListener<MainPageFragment> {
        GetExchangeTokenRequestListener(MainPageFragment fragment) {
            super(fragment);
        }

        @Override
        public void onRequestConnectionError(Request request, String error) {
        }

        @Override
        public void setBundle(Bundle savedData) {

        }

    }

    private void setPaymentsData() {
        // Transfers from the local catalogue are extended with QR pay when either QR setting is on
        // and with me2me when that is enabled, then payment categories are appended. A null
        // transfers list skips every addition, and the grid keeps its old adapter unless the final
        // list is non-empty.
        String catalogResult = ServicesDbHelper.getCategories();
        List<CategoryType> transfers = CategoryType.getAvailableTransfers(catalogResult, true);
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        if (bankSettings != null && (bankSettings.isQrPayEnabled() || bankSettings.isTransferQrFpsEnabled()) && transfers != null) {
            transfers.add(CategoryType.QR_PAY);
        }
        if (bankSettings != null && bankSettings.isMe2meRequestEnabled() && transfers != null) {
            transfers.add(CategoryType.FPS_ME2ME);
        }
        List<CategoryType> payment = CategoryType.getAvailablePayment(catalogResult);
        if (transfers != null && payment != null) {
            transfers.addAll(payment);
        }
        if (transfers != null && !transfers.isEmpty()) {
            CategoryAdapter categoryAdapter = new CategoryAdapter(getContext(), 0, UtilsKt.filterCategoryTypes(transfers), null, null);
            transfersAndPaymentsGrid.setAdapter(categoryAdapter);
        }
    }

    private void showLocationOnboarding() {
        // The time of the Allow tap is recorded right after the system request is made.
        // onRequestPermissionsResult then uses it to tell a real answer from an instant refusal.
        OnBoardingDialog onBoardingDialog = OnBoardingDialog.newInstance(GEO.getDrawable(), GEO.getTitle(),
                GEO.getText(), R.string.allow, () -> {
                    Analytics.logEventWithInfo("click_allow_permission", GEO.name());
                    requestPermissions(new String[]{GEO.getManifestPermission()}, GEO.getRequestPermission());
                    timeStartRequestPermission = Calendar.getInstance().getTime().getTime();
                });
        onBoardingDialog.setForbidListener(() -> {
            Analytics.logEventWithInfo("click_forbid_permission", GEO.name());
            return null;
        });
        onBoardingDialog.show(getFragmentManager(), GEO.name());
    }

    @Override
    public boolean onPositiveButtonClicked(int requestCode, Bundle dialogData) {
        // Only the notification dialog from switchToPush is handled here; other request codes go
        // to the superclass.
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            ActionUtils.goToNotificationsSettings(getLifecycleActivity());
            return true;
        }
        return super.onPositiveButtonClicked(requestCode, dialogData);
    }

    @Override
    public boolean onCancelButtonClicked(int requestCode) {
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            Analytics.logEvent("user_denied_notifications");
            return true;
        }
        return super.onCancelButtonClicked(requestCode);
    }


    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_home", null);
    }

    @Override
    public void updatePfmAdapter() {
        // Refreshes the full operations list after a PFM change; it does nothing before
        // showOperations has set an adapter.
        if (operationsList != null && operationsList.getAdapter() != null)
            operationsList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Resets the two-response refresh counter. Templates are cleared so that getTemplates
        // returns null until the new list arrives.
        shouldRemoveRefreshing = false;
        templates = null;
        bannersFragment.onBankChanged();
        requestTotals();
        requestTemplates();
        sendRequest(getFinancesRequest);
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        if (bankSettings != null && bankSettings.onlyBalanceRequestOnLogin()) {
            requestOperations();
        }
        if (bankSettings != null && bankSettings.isOpenCreditEnabled()) {
            updateApplicationOnMain();
        }
    }

    @Override
    public void onDestroy() {
        // Receivers and forever-observers are released here, not in onDestroyView, because they
        // are fields of the fragment and are replaced in onCreateView.
        super.onDestroy();
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.unregisterReceiver(templateReceiver);
            localBroadcastManager.unregisterReceiver(historyReceiver);
            localBroadcastManager.unregisterReceiver(creditOnMainReceiver);
        }
        if (getDocumentsResponseLiveData != null && responseObserver != null)
            getDocumentsResponseLiveData.removeObserver(responseObserver);
        if (tokenResponseLiveData != null && tokenResponseObserver != null)
            tokenResponseLiveData.removeObserver(tokenResponseObserver);
        mainPageViewModel.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isKubank())
            bannersFragment.showRandomBanner();
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        // Repeats the invest-redirect check of createFinancesList, so a flag set while this screen
        // was already created is handled when it becomes visible.
        if (bankSettings != null && bankSettings.isInvestingAccountsEnabled() && FakturaApp.NEED_GO_TO_INVEST) {
            NEED_GO_TO_INVEST = false;
            mainPageViewModel.getTokenForInvest();
        }
    }

    @Override
    public PfmOperation getOperationById(long operationId) {
        if (operations != null) {
            for (PfmOperation operation : operations) {
                if (nonNull(operation) && operationId == operation.getPfmOperationId()) {
                    return operation;
                }
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults, getAnalyticsFragmentName());
        // request code of the geolocation permission request
        if (requestCode == 144) {
            // A request with no results leaves the flag true, so an empty result is treated as
            // granted. Any denied entry stops the scan at once.
            boolean isAllPermissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllPermissionsGranted = false;
                    break;
                }
            }
            if (isAllPermissionsGranted) {
                FakturaApp.getPrefs().edit().putBoolean("main_page_fragment_already_took_geo", true).apply();
                // over the screen on top (a link's screen opened at sign-in), which it hides
                ((BaseActivity) getLifecycleActivity()).innerClick(new MoreSecurityFragment(), null);
            } else if (isUserChooseDontAskAgain()) {
                ActionUtils.goToPermissionSettings(getLifecycleActivity(), this, GEO.getRequestPermission(), false);
            }
        }
        // The collect helper sees every permission result, geolocation included, before the
        // superclass does.
        if (collectHelper != null) collectHelper.onRequestPermissionsResult(requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Geolocation results are kept from collectHelper; the superclass takes the voice search.
        super.onActivityResult(requestCode, resultCode, data);
        if (collectHelper != null && requestCode != GEO.getRequestPermission()) {
            collectHelper.onActivityResult(requestCode);
        }
    }

    private void requestPermissionLocation() {
        // Two one-shot prompts. A PIN login prompts when the permission still needs asking; a
        // password login prompts either when settings need not be shown (also saving the date and
        // count of this prompt) or when the permission needs asking. Each prompt clears its login
        // flag so it fires once per login.
        SharedPreferences prefs = FakturaApp.getPrefs();
        if (prefs.getBoolean(PinCodeFragment.HAS_LOGGED_BY_PIN_KEY, false)
                && PermissionUtils.isNeedAskTakePermission(PermissionType.GEO)) {
            showLocationOnboarding();
            prefs.edit().putBoolean(PinCodeFragment.HAS_LOGGED_BY_PIN_KEY, false).apply();
        }

        boolean hasLoggedLogin = prefs.getBoolean("login_fragment_has_logged_login", false);
        if (hasLoggedLogin && !PermissionUtils.isNeedShowSettings()) {
            showLocationOnboarding();
            PermissionUtils.saveDateWhenSuggestTakePermission(PermissionType.GEO);
            PermissionUtils.saveTimesWhenSuggestTakePermission(PermissionType.GEO);
            prefs.edit().putBoolean("login_fragment_has_logged_login", false).apply();
        } else if (hasLoggedLogin && PermissionUtils.isNeedAskTakePermission(PermissionType.GEO)) {
            showLocationOnboarding();
            prefs.edit().putBoolean("login_fragment_has_logged_login", false).apply();
        }
    }

    private Boolean isUserChooseDontAskAgain() {
        // A result that comes in less than 500 ms after the Allow tap is taken as the system
        // answering without a dialog, meaning the user chose never to ask again. For example, tap
        // at 10000 and result at 10300 gives 300, which counts as never-ask; with no recorded tap
        // the answer is false.
        Boolean isChoosedNeverAsk = false;
        final int MIN_WAITING_TIME = 500;
        if (timeStartRequestPermission != null) {
            long timeFinishRequestPermission = Calendar.getInstance().getTime().getTime();
            long currentWaitingTime = timeFinishRequestPermission - timeStartRequestPermission;
            if (currentWaitingTime < MIN_WAITING_TIME) {
                isChoosedNeverAsk = true;
            }
        } else {
            return false;
        }
        return isChoosedNeverAsk;
    }
}
