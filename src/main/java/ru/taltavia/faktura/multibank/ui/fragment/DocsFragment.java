/*
 * Shows a paged list of documents sent to or from the bank, with pull-to-refresh, endless
 * scrolling, an optional create button and per-type detail screens opened on click. Pages come
 * from PageRequest.getDocs(page, kind), and each result reaches DocsRequestListener. The listener
 * resets the list on page 1 and appends the rest through setData, which also decides when paging
 * stops. The freeDocs list is shared by the adapter, the listener and onSaveInstanceState, and is
 * kept across recreation through FragmentCache. A local broadcast receiver reloads the list when a
 * document is answered and repaints it on a status change. When created with a document id, that
 * document is opened once it appears in a loaded page.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.FreeDocIsReadRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.PageRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.AccountDoc;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.CardReissueDoc;
import ru.taltavia.faktura.multibank.model.DepositDoc;
import ru.taltavia.faktura.multibank.model.Document;
import ru.taltavia.faktura.multibank.model.LoanEarlyRepaymentDoc;
import ru.taltavia.faktura.multibank.model.VCardIssueDoc;
import ru.taltavia.faktura.multibank.model.freedoc.CardIssueDoc;
import ru.taltavia.faktura.multibank.model.freedoc.CardLockDoc;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDoc;
import ru.taltavia.faktura.multibank.ui.EndlessScrollListener;
import ru.taltavia.faktura.multibank.ui.adapter.DocsAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.EndlessAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.loan_early_repayment_doc_fragment.LoanEarlyRepaymentDocFragment;
import ru.taltavia.faktura.multibank.ui.fragment.vcard_issue_doc_fragment.VCardIssueDocFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.image.FragmentCache;
import ru.taltavia.faktura.multibank.util.image.ImageCache;
import ru.taltavia.faktura.network.request.Request;

public class DocsFragment extends DataDroidFragment implements DocsAdapter.ClickListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Public action name for broadcasts; the receiver only repaints the list on this action, with
     * no request sent.
     */
    public static final String STATE_CHANGED_RECEIVER = "status_changed";
    /**
     * Key under which the loaded documents are kept in FragmentCache, not in the saved-state
     * bundle.
     */
    private static final String LIST_KEY = "docs_key";
    private static final String DOC_KIND_KEY = "doc_kind_key";
    private static final String SELECT_ID = "select_id";

    private ViewState viewState;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    /**
     * The adapter is given this same list instance, so filling it and then calling
     * notifyDataSetChanged is how new items reach the screen.
     */
    private ArrayList<Document> freeDocs;
    private EndlessScrollListener scrollListener;
    private FreeDocReceiver receiver;

    /**
     * A null kind is stored as a null string, and getDocsKind passes that null on to
     * PageRequest.getDocs.
     */
    public static DocsFragment newInstance(Document.DocKind docKind) {
        DocsFragment fragment = new DocsFragment();
        Bundle args = new Bundle();
        args.putString(DOC_KIND_KEY, docKind == null ? null : docKind.name());
        fragment.setArguments(args);
        return fragment;
    }

    public static DocsFragment newInstance(Long docIdForShow) {
        DocsFragment fragment = new DocsFragment();
        Bundle args = new Bundle();
        args.putLong(SELECT_ID, docIdForShow);
        fragment.setArguments(args);
        return fragment;
    }

    private String getDocsKind() {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getString(DOC_KIND_KEY);
    }

    /**
     * Returns null only when there are no arguments; a missing id key yields 0, which the listener
     * also treats as no selection.
     */
    private Long getSelectDocId() {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getLong(SELECT_ID, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lite mode picks the layout, inverts the view state and, below, chooses the green button
        // over the floating create button.
        boolean inverseMode = FakturaApp.isLiteMode();
        //noinspection ConstantConditions
        ViewGroup view = (ViewGroup) inflater.inflate(
                inverseMode ? R.layout.fragment_recycler_for_lite : R.layout.fragment_recycler_with_fab,
                container, false);

        viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_free_doc);
        viewState.inverseForm(FakturaApp.isLiteMode());

        recyclerView = view.findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(manager);

        freeDocs = new ArrayList<>();
        EndlessAdapter<Document> adapter = new DocsAdapter(this, freeDocs);
        recyclerView.setAdapter(adapter);

        // The listener restores its page position from the saved state, and the pages it asks for
        // go straight into setRequest.
        scrollListener = new EndlessScrollListener(manager, savedInstanceState) {

            @Override
            public void onLoadMore(int page) {
                setRequest(page);
            }

            // Counts as loading while at least one page request in requestList has not returned
            // with an error; with an empty list the helper returns true, so this reports not
            // loading.
            @Override
            public boolean isLoading() {
                return !containsPageRequestsOnlyWithError();
            }

            // Data ends once the adapter stops showing its progress item: setData turns it off on
            // an empty or short page, and page 1 turns it back on.
            @Override
            public boolean isDataEnd() {
                EndlessAdapter<? extends RecyclerView.ViewHolder> adapter = (EndlessAdapter<? extends RecyclerView.ViewHolder>)
                        recyclerView.getAdapter();
                return adapter != null && !adapter.isShowProgress();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeLayout = UiUtils.settingSwipeRefreshLayout(view, R.id.content, this);

        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();

        // The create button appears only when the selected bank's settings exist and allow new
        // documents; both button variants route to onClick.
        if (bankSettings != null && bankSettings.canCreateFreeDocs()) {
            if (inverseMode) {
                UiUtils.addGreenBtnToRelativeLayout(view, viewState.getContent(), R.string.write_to_the_bank,
                        R.drawable.ic_fab_pencil, this);
            } else {
                View buttonCreateDoc = view.findViewById(R.id.btn_new);
                buttonCreateDoc.setVisibility(View.VISIBLE);
                buttonCreateDoc.setOnClickListener(this);
            }
        }

        // The cached list is read only on restore; a fresh start or a cache miss loads page 1 from
        // the network instead.
        ArrayList<Document> docTmpList = savedInstanceState == null
                ? null : (ArrayList<Document>) FragmentCache.getInstance(getFragmentManager()).get(LIST_KEY);

        if (docTmpList == null) {
            setRequest(1);
        } else {
            setData(docTmpList);
        }

        Context context = getContext();
        // If the view is recreated on the same fragment instance, the earlier receiver is removed
        // first, so only one stays registered; onDestroy removes the last one.
        if (receiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        receiver = new FreeDocReceiver();
        IntentFilter offerFilter = ActionUtils.createIntentFilter("free_doc_is_answered", STATE_CHANGED_RECEIVER);
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, offerFilter);
        }
        return view;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.free_docs);
    }

    @Override
    public void onFreeDocClick(FreeDoc item) {
        // Only unread offers are marked read, repainted at once and reported with
        // FreeDocIsReadRequest; that request is not added to requestList, so it does not affect
        // isLoading. The detail screen opens for every item.
        if (item.isUnread() && item.isOffer()) {
            item.setUnread(false);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();

            requestManager.execute(new FreeDocIsReadRequest(item.getId(), item.getOnlineOfferId()));
        }
        innerClick(FreeDocDetailFragment.newInstance(item));
    }

    @Override
    public void onDepositDocClick(DepositDoc item) {
        innerClick(DepositDocFragment.newInstance(item));
    }

    @Override
    public void onLoanRepaymentDocClick(LoanEarlyRepaymentDoc item) {
        innerClick(LoanEarlyRepaymentDocFragment.newInstance(item));
    }

    @Override
    public void onAccountDocClick(AccountDoc item) {
        innerClick(AccountDocFragment.newInstance(item));
    }

    @Override
    public void onCardReissueDocClick(CardReissueDoc item) {
        innerClick(CardReissueDocFragment.newInstance(item));
    }

    @Override
    public void onVCardIssueDocClick(VCardIssueDoc item) {
        innerClick(VCardIssueDocFragment.newInstance(item));
    }

    @Override
    public void onCardLockDocClick(CardLockDoc item) {
        innerClick(CardLockDocFragment.newInstance(item));
    }

    @Override
    public void onCardIssueDocClick(CardIssueDoc item) {
        innerClick(CardIssueDocFragment.newInstance(item));
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from either create button variant by opening the document type chooser.
        innerClick(new FreeDocTypesFragment());
    }

    @Override
    public void onRefresh() {
        // A refresh asks for page 1, which the listener treats as a full reload.
        setRequest(1);
    }

    @SuppressWarnings("unchecked")
    protected void setData(List<Document> data) {
        EndlessAdapter<? extends RecyclerView.ViewHolder> adapter = (EndlessAdapter<? extends RecyclerView.ViewHolder>)
                recyclerView.getAdapter();
        if (adapter == null) return;

        if (data.isEmpty()) {
            adapter.setNeedProgress(false);
            if (adapter.getItemCount() == 0) {
                viewState.setEmptyShow(R.string.no_messages);
            }
        } else {
            freeDocs.addAll(data);
            // a short page means there is nothing more to load
            if (data.size() < PageRequest.COUNT_FOR_PAGE)
                adapter.setNeedProgress(false);
            viewState.setContentShow();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The request is kept in requestList so that isLoading in the scroll listener can see whether
     * it is still pending.
     */
    private void setRequest(int page) {
        Request request = PageRequest.getDocs(page, getDocsKind()).addListener(new DocsRequestListener(this));
        requestManager.execute(request);
        requestList.add(request);
    }

    /**
     * Also returns true for an empty list, since no page request means none is pending.
     */
    private boolean containsPageRequestsOnlyWithError() {
        for (Request req : requestList) {
            if ((req instanceof PageRequest) && !req.isReturnWithError()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list goes to FragmentCache rather than the bundle, while the scroll position goes
        // into the bundle; onCreateView reads both back.
        FragmentCache.getInstance(getFragmentManager()).put(LIST_KEY, freeDocs);
        scrollListener.saveState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = getContext();
        if (context != null) {
            // Matches the registration made in onCreateView; if the context is already gone, the
            // unregister is skipped.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        ImageCache.setCacheExpires("img/");
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_dsf", "dsf");
    }

    private static class DocsRequestListener extends InsteadOfContentRequestListener<DocsFragment> {

        DocsRequestListener(DocsFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setBundle(Bundle bundle) {
            // The page number of the answered request decides whether the list is reset before the
            // new items are handled.
            int page = bundle.getInt("page.extra.page");
            // Page 1 means a full reload (first load, swipe refresh or broadcast), so earlier
            // items are dropped and paging starts again before the new ones arrive.
            if (page == 1) {
                fragment.freeDocs.clear();
                fragment.scrollListener.setCurrentPage(EndlessScrollListener.STARTING_PAGE_INDEX);
                ((EndlessAdapter<?>) fragment.recyclerView.getAdapter()).setNeedProgress(true);
            }
            // The parcelable list is cast through List<?> to a list of documents; a null list
            // leaves freeDocs as it is, which is empty after a page-1 reset.
            List<Document> data = (List<Document>) (List<?>) bundle.getParcelableArrayList("saved_bundle_data");
            if (data != null) {
                Long selectDocId = fragment.getSelectDocId();
                // On a match, the id is removed so the document opens only once, its detail opens,
                // and the return skips setData, so that page's items are not appended; without a
                // match the id is checked again on later pages.
                if (selectDocId != null && selectDocId != 0) {
                    for (Document document : data) {
                        if (document.getId() == selectDocId.longValue()) {
                            fragment.getArguments().remove(SELECT_ID);
                            fragment.innerClick(FreeDocDetailFragment.newInstance((FreeDoc) document));
                            return;
                        }
                    }
                }
                fragment.setData(data);
            }
        }
    }

    /**
     * Inner, not static, so it can reach freeDocs, the recycler view and onRefresh of the
     * enclosing screen.
     */
    protected class FreeDocReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "free_doc_is_answered":
                        // Scrolls to the top only when the list has items, then reloads from page
                        // 1 so the answered document shows its new state.
                        if (freeDocs != null && !freeDocs.isEmpty())
                            recyclerView.scrollToPosition(0);
                        onRefresh();
                        break;
                    case STATE_CHANGED_RECEIVER:
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        // A status change only repaints the items already loaded, with no request
                        // sent.
                        if (adapter != null) adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }
}
