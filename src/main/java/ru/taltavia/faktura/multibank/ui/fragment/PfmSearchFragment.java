/*
 * Searches PFM operations as the user types. Each text change trims the query and removes any
 * pending search. Text of at least SYMBOLS_FOR_SEARCH characters posts a delayed message, whose
 * handler clears the request list and sends a tape request carrying the search string. Submitting
 * posts the message without delay, and shorter text shows a hint instead. The response listener
 * stores the answered search string, so text that matches it reuses the current results. A
 * removable row shows the period name of the filter cloned from the host.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.PfmTapeRequest;
import ru.taltavia.faktura.multibank.model.PfmFilter;
import ru.taltavia.faktura.multibank.ui.fragment.operations_fragment.OperationsFragment;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class PfmSearchFragment extends OperationsFragment implements
        MenuItem.OnActionExpandListener, Handler.Callback {

    /**
     * MSG_SEARCH is both the handler message code and the tag put on the recycler view when a
     * search runs. The delay is in milliseconds, as used with sendEmptyMessageDelayed.
     */
    protected static final int MSG_SEARCH = 1;
    protected static final long REQUEST_SEARCH_DELAY = 1000;
    protected static final int SYMBOLS_FOR_SEARCH = 3;
    private EditText search;
    private SearchView searchView;
    private String lastResultString;
    private FilterItemHolder periodHolder;

    /**
     * Uses the looper of the thread that creates the fragment and dispatches to handleMessage.
     */
    protected Handler requestHandler = new Handler(this);

    public static PfmSearchFragment newInstance(PfmFilterFragment.Host host) {
        PfmSearchFragment fragment = new PfmSearchFragment();
        Bundle args = new Bundle();
        // The host's filter goes through clone() before being stored; a null host stores null.
        args.putParcelable("fft_key", host == null ? null : host.getPfmFilter().clone());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        periodHolder = new FilterItemHolder(view.findViewById(R.id.period),
                filter.getName(), this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clearing the period drops both dates and the name, then refreshes the row text. Taps on
        // the row itself do nothing, and other views go to the base handler.
        if (v.getId() == periodHolder.clearBtn.getId()) {
            filter.setPeriod(null, null, null);
            setNewFilter(filter);
        } else if (v.getId() != periodHolder.itemView.getId()) {
            super.onClick(v);
        }
    }

    @Override
    public void setNewFilter(PfmFilter filter) {
        // Resetting lastResultString makes the same text send a new request instead of reusing
        // results.
        lastResultString = null;
        this.filter = filter;
        periodHolder.setText(filter.getName());
    }

    @Override
    protected void setOperationsRequest(boolean clearList) {
        // queryText is null before the first text change, so the base request is skipped until
        // some text exists.
        if (queryText != null && queryText.length() > 0) {
            super.setOperationsRequest(clearList);
        }
    }

    @Override
    protected PfmTapeRequest createOperationsRequest() {
        PfmTapeRequest request = super.createOperationsRequest();
        request.addSearchString(queryText);
        request.addListener(new SearchOperationsRequestListener(this, swipeLayout));
        return request;
    }

    @Override
    protected void invalidateOptionsMenu() {

    }

    protected static class SearchOperationsRequestListener extends PfmEndlessFragment.OperationsRequestListener<PfmSearchFragment> {
        SearchOperationsRequestListener(PfmSearchFragment fragment, SwipeRefreshLayout swipeLayout) {
            super(fragment, swipeLayout);
        }

        @Override
        public void setBundle(Bundle data) {
            // lastResultString is set before the base listener handles the data.
            fragment.lastResultString = data.getString("pfm.srch.s");
            super.setBundle(data);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is replaced, and the search item is expanded at once; collapsing it later
        // leaves the screen through onMenuItemActionCollapse.
        menu.clear();
        inflater.inflate(R.menu.menu_search_with_filter, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.action_search));
        searchItem.setOnActionExpandListener(this);
        searchItem.expandActionView();
        search.requestFocus();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                if (isAdded()) {
                    onSearchTextChanged(query, true);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!isHidden() && isAdded()) { // чтобы не выполняться во фрагменте, который работает в бекстеке
                    onSearchTextChanged(newText, false);
                }
                return false;
            }
        });

        // When StringUtils.compare returns true for the view's query and queryText, the search
        // runs again for that text. Otherwise the stored text is put back without submitting, and
        // focus is dropped if that text is not empty.
        if (StringUtils.compare(searchView.getQuery().toString(), queryText)) {
            onSearchTextChanged(searchView.getQuery().toString(), false);
        } else {
            searchView.setQuery(queryText, false);
            if (!TextUtils.isEmpty(queryText)) {
                searchView.clearFocus();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Clears earlier requests and tags the list before requesting with clearList true.
        if (msg.what == MSG_SEARCH) {
            requestList.clear();
            recyclerView.setTag(MSG_SEARCH);
            setOperationsRequest(true);
        }
        return false;
    }

    protected void onSearchTextChanged(String newText, boolean immediately) {
        // queryText is trimmed, but the length test uses the raw text: "ab " passes the
        // three-character test while the query sent is "ab". Because every change removes the
        // pending message, only text left alone for 1000 ms triggers a search.
        queryText = newText.trim();
        requestHandler.removeMessages(MSG_SEARCH);
        if (newText.length() >= SYMBOLS_FOR_SEARCH) {
            // Text equal to the last answered search string reuses the shown data through
            // checkData instead of sending a request.
            if (!newText.equals(lastResultString)) {
                requestHandler.sendEmptyMessageDelayed(MSG_SEARCH, immediately ? 0 : REQUEST_SEARCH_DELAY);
                viewState.setProgressShowImmediately();
            } else {
                checkData();
            }
        } else if (immediately) {
            viewState.setEmptyShowImmediately(getString(R.string.search_hint, SYMBOLS_FOR_SEARCH));
        } else {
            viewState.setEmptyShowImmediately(getString(R.string.pfm_search_hint));
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true allows the menu item to expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Clears the request list, then leaves the screen, returning true so the item may
        // collapse.
        requestList.clear();
        onBackPressed();
        return true;
    }

    @Override
    protected int getEmptyImageId() {
        return R.drawable.search_operations;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_search_operations;
    }

    /* ===== Для голосового поиска ===== */
    private ImageButton clearButton;
    private String queryText;

    @Override
    public void createToolbar(View view) {
        super.createToolbar(view);
        clearButton = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.clear_button);
        search = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.search);
        search.requestFocus();
        // Emptying the field through setText notifies any TextWatcher added in
        // createSearchCallback.
        clearButton.setOnClickListener(b -> search.setText(""));
        ImageButton backButton = view.findViewById(R.id.profileOrBackButton);
        if (backButton != null) {

            backButton.setImageResource(R.drawable.ic_arrow_back);
            backButton.setOnClickListener(a -> {
                onBackPressed();
                UiUtils.hideKeyboard(getLifecycleActivity());
            });
        }
    }

    @Override
    public void createSearchCallback(EditText toolbarEdit) {
        toolbarEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                // Every keystroke goes through the debounced search path, and the clear button is
                // visible only while the field has text.
                onSearchTextChanged(s.toString(), false);

                if (s.length() != 0)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResultVoiceRecognize(Intent data) {
        ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the first recognition result is used; setting it into the field notifies the text
        // watcher like typing would.
        if (!text.isEmpty()) {
            search.setText(text.get(0));
        }
    }


    /* ===== Конец для голосового поиска ===== */

    protected static class FilterItemHolder {
        ViewGroup itemView;
        TextView textView;
        View clearBtn;

        FilterItemHolder(ViewGroup view, String text, View.OnClickListener listener) {
            itemView = view;
            textView = view.findViewById(ru.taltavia.faktura.R.id.text);
            clearBtn = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.clear_btn);
            clearBtn.setOnClickListener(listener);
            itemView.setOnClickListener(listener);
            setText(text);
        }

        void setText(String text) {
            textView.setText(text);
            // An empty text hides the whole row, so a filter with no name shows no period row.
            itemView.setVisibility(textView.getText().length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
