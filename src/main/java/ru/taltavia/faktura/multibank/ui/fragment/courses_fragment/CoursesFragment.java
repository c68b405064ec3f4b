/*
 * Shows currency exchange rates for a bank picked in a spinner, with info text above and below the
 * rate list. onCreateView fills the spinner from BanksHelper and at once requests rates for the
 * selected position. Picking another bank or refreshing sends a new request. The nested listener
 * stores the response's rates and info block in the fragment and calls setData, which shows either
 * the list or an empty state. Rates are kept in the instance-state bundle and shown again in
 * onViewStateRestored.
 */
package ru.taltavia.faktura.multibank.ui.fragment.courses_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCoursesRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.CurrencyRate;
import ru.taltavia.faktura.multibank.model.InfoBlock;
import ru.taltavia.faktura.multibank.ui.adapter.BanksSpinnerAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.CoursesAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.BeforeLoginDataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferInnerFragment;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuLayout;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

public class CoursesFragment extends BeforeLoginDataDroidFragment implements BanksSpinnerAdapter.SpinnerHost,
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener, View.OnClickListener,
		CoursesAdapter.CourseExpendClickListener {

	private static final int SIZE_FOR_EMPTY_RATES = 5;
	/**
	 * Bundle key used both when saving rates in onSaveInstanceState and when reading them back in
	 * onViewStateRestored.
	 */
	private static final String RATES_KEY = "rates_key";

	private RecyclerView coursesList;
	private ViewState viewState;
	/**
	 * Null until a response arrives or saved state is restored; setData treats null the same as an
	 * empty list.
	 */
	private ArrayList<CurrencyRate> rates;
	private InfoBlock infoBlock;
	private TextView topInfoBlock;
	private TextView bottomInfoBlock;
	private Spinner chooseBank;
	private List<BankInfo> availableBanks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The spinner positions index this list, so it must be loaded before setRequest is first
		// called below.
		availableBanks = BanksHelper.getBanksNameForCourses();
		View v = inflater.inflate(R.layout.fragment_courses, container, false);
		chooseBank = (Spinner) v.findViewById(R.id.choose_bank_spinner);
		chooseBank.setAdapter(new BanksSpinnerAdapter(this, availableBanks, false));
		chooseBank.setOnItemSelectedListener(this);
		viewState = new ViewState(v, savedInstanceState, true, R.drawable.empty_course);
		coursesList = v.findViewById(ru.taltavia.faktura.avtogradbank.R.id.courses);
		coursesList.setLayoutManager(new LinearLayoutManager(getContext()));
		// With a single bank there is nothing to choose, so the spinner is disabled and its
		// background resource is cleared.
		if (availableBanks.size() == 1) {
			chooseBank.setEnabled(false);
			chooseBank.setBackgroundResource(0);
		}
		topInfoBlock = v.findViewById(R.id.coursesTopInfoBlock);
		bottomInfoBlock = v.findViewById(R.id.coursesBottomInfoBlock);
		Button convert = v.findViewById(R.id.convert);
		BankSettings settings = BanksHelper.getSelectedBankSettings();
		// The convert button is shown and wired only when a drawer menu exists, the user is logged
		// in, lite mode is off, settings exist, and both transfers-to-own-account and the exchange
		// section are enabled; otherwise it keeps its layout visibility.
		DrawerMenuLayout menu = getDrawerMenu();
		if (menu != null) {
			if (menu.isLogged()) {
				if (!FakturaApp.isLiteMode() && settings != null) {
					if (settings.isShowTransfersToMyAcc() && settings.isShowExchangeSection()) {
						convert.setVisibility(View.VISIBLE);
						convert.setOnClickListener(this);
					}
				}
			}
		}
		UiUtils.checkBots(v);
		v.findViewById(R.id.courses_back_button).setOnClickListener(view -> onBackPressed());
		setRequest(chooseBank.getSelectedItemPosition());
		return v;
	}

	@Override
	public void onClick(View v) {
		innerClick(TransferInnerFragment.newCurrencyExchangeFragment());
	}

	@Override
	public void setTitle() {
		setTitle(R.string.courses);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// getParcelableArrayList returns null when the key is absent, so setData runs only
			// when rates were actually saved.
			rates = savedInstanceState.getParcelableArrayList(RATES_KEY);
			if (rates != null)
				setData();
		}
	}

	/**
	 * i is a spinner position used as an index into availableBanks, and that bank's BIC is sent
	 * with the request. The listener gets no swipe layout. Each request is also added to
	 * requestList.
	 */
	private void setRequest(int i) {
		Request r = new GetCoursesRequest(availableBanks.get(i).getBic(), false, true);
		r.addListener(new CoursesRequestListener(this, null));
		requestManager.execute(r);
		requestList.add(r);
	}

	private void setData() {
		if (rates != null && !rates.isEmpty()) {
			viewState.setContentShow();
			coursesList.setVisibility(View.VISIBLE);
			// The flags map comes from a ViewModel scoped to the activity, so it outlives this
			// fragment's view.
			CoursesViewModel viewModel = ViewModelProviders.of(getLifecycleActivity()).get(CoursesViewModel.class);
			coursesList.setAdapter(new CoursesAdapter(getContext(), rates, viewModel.getFlagsMap(), this));
		} else {
			viewState.setEmptyShow(R.string.no_rates);
			coursesList.setVisibility(View.GONE);
		}
		// With no info block the two text views keep whatever text they already show.
		if (infoBlock != null) {
			topInfoBlock.setText(infoBlock.getTopInfoBlock());
			bottomInfoBlock.setText(infoBlock.getBottomInfoBlock());
		}
	}

	@Override
	public ViewState getViewState() {
		return viewState;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only rates are stored; infoBlock is not, so after restore the info texts are not
		// refilled by setData.
		outState.putParcelableArrayList(RATES_KEY, rates);
	}

	@Override
	public void onRefresh() {
		setRequest(chooseBank.getSelectedItemPosition());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Progress is shown before the request so the previous bank's rates are not left on screen
		// while loading.
		viewState.setProgressShow();
		setRequest(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public int getSelectedItemPosition() {
		return chooseBank.getSelectedItemPosition();
	}

	@Override
	public void onScreenView() {
		Analytics.onScreenView("screen_currency", null);
	}

	@Override
	public void clickLastGroup() {
		// Scrolls down by the list's bottom coordinate in pixels, which moves an expanded last
		// group into view.
		coursesList.smoothScrollBy(0, coursesList.getBottom());
	}

	protected static class CoursesRequestListener extends InsteadOfContentRequestListener<CoursesFragment> {

		CoursesRequestListener(CoursesFragment fragment, SwipeRefreshLayout swipeLayout) {
			super(fragment, swipeLayout);
		}

		@Override
		public void setBundle(Bundle resultData) {
			// These keys have to match the ones the courses request writes into its result bundle;
			// a missing key yields null, which leads to the empty state.
			fragment.rates = resultData.getParcelableArrayList("com.ftc.faktura.extra.CurrencyRateResponse");
			fragment.infoBlock = resultData.getParcelable("infoBlock");
			fragment.setData();
		}
	}

}
