/*
 * Base for screens that query a server as the user types. Text changes go through
 * onSearchTextChanged, which schedules MSG_SEARCH on requestHandler. handleMessage then runs the
 * subclass's request, and the subclass listener later sets lastResultString and calls
 * onContentChanged. onContentChanged picks content, progress or a blank screen by comparing the
 * search string with lastResultString. When getRecentSize is non-zero, recent searches are kept in
 * a list mirrored as JSON in preferences under getRecentKey. onCreateView must run first, since it
 * creates viewState, adapter and that list.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.adapter.SearchByServerAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.DeleteRecentDialog;
import ru.taltavia.faktura.multibank.ui.inner.FixedArrayList;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.request.Request;

public abstract class SearchByServerFragment extends DataDroidFragment implements DeleteRecentDialog.OnDeleteListener, SearchByServerAdapter.Listener, Handler.Callback {
	protected static final int MSG_SEARCH = 1;
	protected String lastResultString;
	protected SearchByServerAdapter adapter;
	protected ViewState viewState;
	protected Handler requestHandler = new Handler(this);
	protected ArrayList<String> recentSearches;
	/**
	 * Delay in milliseconds for searches not started by the user.
	 */
	private static final long REQUEST_SEARCH_DELAY = 1000;

	@LayoutRes
	protected abstract int getLayout();

	protected abstract SearchByServerAdapter getAdapter();

	@NonNull
	protected abstract String getSearchString();

	protected abstract int getRecentSize();

	@Nullable
	protected abstract String getRecentKey();

	@NonNull
	protected abstract Request getRequest(String text);

	/**
	 * Trims the text and cancels any pending search. Text at or above the adapter's minimum length
	 * schedules a search (at once when changedByUser, otherwise after 1000 ms), or only redraws if
	 * it equals lastResultString. Shorter text shows the minimum-length hint for user changes.
	 */
	protected void onSearchTextChanged(String s, boolean changedByUser) {
		s = s.trim();
		requestHandler.removeMessages(MSG_SEARCH);
		if (s.length() >= adapter.getMinSymbolsForSearch()) {
			if (changedByUser) {
				editRecentSearch(s, false);
			}
			if (!s.equals(lastResultString)) {
				requestHandler.sendEmptyMessageDelayed(MSG_SEARCH, changedByUser ? 0 : REQUEST_SEARCH_DELAY);
				viewState.setProgressShowImmediately();
			} else {
				onContentChanged();
			}
		} else {
			if (changedByUser) {
				viewState.setEmptyShowImmediately(getString(R.string.search_hint, adapter.getMinSymbolsForSearch()));
			} else {
				onContentChanged();
			}
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message.what == MSG_SEARCH) {
			// Reset first so onContentChanged treats the screen as waiting until the listener
			// stores the new result string. requestList is cleared so only the newest request is
			// tracked.
			lastResultString = "";
			requestList.clear();
			Request request = getRequest(getSearchString());
			requestManager.execute(request);
			requestList.add(request);
		}
		return false;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);

		// Zero leaves recentSearches null, which makes fillRecentSearches and editRecentSearch
		// return at once.
		recentSearches = getRecentSize() == 0 ? null : new FixedArrayList<>(getRecentSize());
		fillRecentSearches();
		viewState = new ViewState(view, savedInstanceState, false, R.drawable.empty_search);
		RecyclerView content = (RecyclerView) viewState.getContent();
		adapter = getAdapter();
		content.setAdapter(adapter);
		content.setLayoutManager(new LinearLayoutManager(getContext()));
		onContentChanged();
		return view;
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public void deleteItem(String keyCode) {
		DeleteRecentDialog deleteRecentDialog = DeleteRecentDialog.newInstance(keyCode, this);
		deleteRecentDialog.setTargetFragment(this, 42);
		deleteRecentDialog.show(getLifecycleActivity().getSupportFragmentManager(), "up");
	}

	@Override
	public void onItemClick(Object keyCode) {
		editRecentSearch(getSearchString(), false);
	}

	@Override
	public void onDelete(String keyCode) {
		editRecentSearch(keyCode, true);
		onContentChanged();
	}

	protected void onContentChanged() {
		String completedString = getSearchString();
		// Matching text or empty text shows the list; a request still tracked shows progress;
		// otherwise everything is hidden.
		if (completedString.equals(lastResultString) || completedString.isEmpty()) {
			adapter.setItems(recentSearches);
			adapter.notifyDataSetChanged();
			viewState.setContentShowImmediately();
		} else if (!requestList.isEmpty()) {
			viewState.setProgressShowImmediately();
		} else {
			viewState.hideAll();
		}
	}

	protected void fillRecentSearches() {
		if (recentSearches == null) {
			return;
		}
		// Stored as a JSON array of strings. A value that fails to parse is logged and deleted, so
		// the next start begins with an empty list.
		String names = FakturaApp.getPrefs().getString(getRecentKey(), null);
		if (!TextUtils.isEmpty(names)) {
			try {
				JSONArray jsonArray = new JSONArray(names);
				for (int i = 0; i < jsonArray.length(); i++) {
					recentSearches.add(i, (String) jsonArray.get(i));
				}
			} catch (JSONException e) {
				FakturaApp.crashlytics.recordException(e);
				FakturaApp.getPrefs().edit().remove(getRecentKey()).apply();
			}
		}
	}

	protected void editRecentSearch(String keyCode, boolean remove) {
		if (recentSearches == null) {
			return;
		}
		if (remove) {
			recentSearches.remove(keyCode);
		} else {
			recentSearches.add(keyCode);
		}
		// The whole list is rewritten after every change.
		JSONArray newJsonArray = new JSONArray(recentSearches);
		FakturaApp.getPrefs().edit().putString(getRecentKey(), newJsonArray.toString()).apply();
	}
}
