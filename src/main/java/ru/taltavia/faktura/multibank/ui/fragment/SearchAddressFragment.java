/*
 * Searches the server either for organizations or for parts of a postal address, depending on the
 * arguments, and writes the chosen result back into a control of the caller. A zero or absent KEY
 * selects organization mode, where OrgRequestListener stores results in orgs. Any other KEY is the
 * id of the address field being searched, and the query joins the typed text with parts already
 * filled; AddrRequestListener stores those results in items. getItems hands the adapter the list
 * for the current mode, and onItemClick finds the target control through the target fragment's
 * NestedHost.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.avtogradbank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.FindAddressRequest;
import ru.taltavia.faktura.multibank.model.CreditUserForm;
import ru.taltavia.faktura.multibank.model.forms.AddressControl;
import ru.taltavia.faktura.multibank.model.forms.SearchItemControl;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.SearchAddressAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.SearchByServerAdapter;
import ru.taltavia.faktura.multibank.util.BundleUtils;
import ru.taltavia.faktura.network.request.Request;

/**
 * Implements SearchAddressAdapter.Host so the adapter reads results through getItems and reports
 * picks through onItemClick.
 */
public class SearchAddressFragment extends SearchTextByServerFragment implements TextView.OnEditorActionListener, SearchAddressAdapter.Host {
	public static final String FILLED_ADDRESS = "f-addr";
	public static final String PARENT_ID = "par-id";
	private static final String NAME = "n";
	private static final String KEY = "k";

	private ArrayList<CreditUserForm.FormatAddress> items;
	private ArrayList<CreditUserForm.OrgInfo> orgs;

	/**
	 * Address mode: key is the field being searched and address holds the parts already filled;
	 * getRequest and getFirstEmptyIdOrCurrent read both back.
	 */
	public static SearchAddressFragment newInstance(String name, @IdRes int key, CreditUserForm.Address address) {
		SearchAddressFragment f = new SearchAddressFragment();
		f.setArguments(new BundleUtils().putString(NAME, name).putInt(KEY, key).putParcelable(FILLED_ADDRESS, address).getBundle());
		return f;
	}

	/**
	 * Organization mode: KEY is not stored, so every later getInt(KEY, 0) returns 0. id_org is
	 * kept as PARENT_ID so onItemClick can find the control to update.
	 */
	public static SearchAddressFragment newInstance(String name, @IdRes int id_org) {
		SearchAddressFragment f = new SearchAddressFragment();
		f.setArguments(new BundleUtils().putString(NAME, name).putInt(PARENT_ID, id_org).getBundle());
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.fragment_filter_BackButton).setOnClickListener(v -> onBackPressed());
		((TextView) view.findViewById(R.id.fragment_filter_title)).setText(getArguments().getString(NAME));
	}

	@Override
	protected SearchByServerAdapter getAdapter() {
		return new SearchAddressAdapter(this);
	}

	@Override
	protected Request getRequest(String s) {
		int id = getArguments().getInt(KEY, 0);
		Request request;
		if (id == 0) {
			request = FindAddressRequest.findOrg(s).addListener(new OrgRequestListener(this));
		} else {
			// Parts before the current field come from the filled address, the current part is s,
			// and later parts stay null. For the street field: region and city are read from the
			// address, street = s, and house is null.
			String region = null;
			String city = null;
			String street = null;
			String house = null;
			CreditUserForm.Address address = getArguments().getParcelable(FILLED_ADDRESS);
			if (id == ru.taltavia.faktura.multibank.R.id.region) {
				region = s;
			} else {
				if (address != null && address.getRegion() != null) {
					region = address.getRegion().getName();
				}
				if (id == ru.taltavia.faktura.multibank.R.id.city) {
					city = s;
				} else {
					if (address != null && address.getCity() != null) {
						city = address.getCity().getName();
					}
					if (id == ru.taltavia.faktura.multibank.R.id.street) {
						street = s;
					} else {
						if (address != null && address.getStreet() != null) {
							street = address.getStreet().getName();
						}
						if (id == ru.taltavia.faktura.multibank.R.id.house) {
							house = s;
						}
					}
				}
			}
			request = FindAddressRequest.findAddress(region, city, street, house, s).addListener(new AddrRequestListener(this));
		}
		return request;
	}

	// Returns the current field or the first address part before it that is still empty.
	protected int getFirstEmptyIdOrCurrent() {
		// The checks run in region, city, street order, so the earliest empty part wins. With key
		// = house, region filled and an empty city value, the result is city. A null address
		// yields region.
		int id = getArguments().getInt(KEY);
		CreditUserForm.Address address = getArguments().getParcelable(FILLED_ADDRESS);
		if (id == ru.taltavia.faktura.multibank.R.id.region || address == null || address.getRegion() == null || TextUtils.isEmpty(address.getRegion().getValue())) {
			return ru.taltavia.faktura.multibank.R.id.region;
		}
		if (id == ru.taltavia.faktura.multibank.R.id.city || address.getCity() == null || TextUtils.isEmpty(address.getCity().getValue())) {
			return ru.taltavia.faktura.multibank.R.id.city;
		}
		if (id == ru.taltavia.faktura.multibank.R.id.street || address.getStreet() == null || TextUtils.isEmpty(address.getStreet().getValue())) {
			return ru.taltavia.faktura.multibank.R.id.street;
		}
		return ru.taltavia.faktura.multibank.R.id.house;
	}

	/**
	 * A size of zero makes SearchByServerFragment.onCreateView create no recent-search list, so
	 * nothing is read from or written to preferences.
	 */
	@Override
	protected int getRecentSize() {
		return 0;
	}

	@Override
	public void setTitle() {
		setTitle(getArguments().getString(NAME));
	}

	@Override
	public List<? extends ComboboxAdapter.IItem> getItems() {
		// Uses the same zero test as getRequest. Either list is null until its first response
		// arrives.
		return getArguments().getInt(KEY, 0) == 0 ? orgs : items;
	}

	@Override
	public void onItemClick(Object key) {
		// Acts only when the target fragment implements NestedHost; otherwise the click is ignored
		// and the screen stays open. The base onItemClick is not called, so picks are not added to
		// recent searches.
		Fragment fragment = getTargetFragment();
		if (fragment instanceof SearchItemFragment.NestedHost) {
			@IdRes int parentId = getArguments().getInt(PARENT_ID);
			View idView = ((SearchItemFragment.NestedHost) fragment).getChildById(parentId, getTargetRequestCode());
			if (getArguments().getInt(KEY, 0) == 0) {
				// The cast relies on the clicked key matching the mode: OrgInfo here, Address in
				// the other branch.
				CreditUserForm.OrgInfo info = (CreditUserForm.OrgInfo) key;
				if (idView instanceof SearchItemControl) {
					((SearchItemControl) idView).updateValue(info);
				}
			} else {
				CreditUserForm.Address address = (CreditUserForm.Address) key;
				if (idView instanceof AddressControl) {
					((AddressControl) idView).setAddress(address);
				}
			}
			onBackPressed();
		}
	}

	@Override
	protected String getRecentKey() {
		return null;
	}

	protected static class OrgRequestListener extends InsteadOfContentRequestListener<SearchAddressFragment> {
		OrgRequestListener(SearchAddressFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle b) {
			// Stores both the results and the text they answer, so onContentChanged can tell that
			// they match the current search string.
			fragment.orgs = b.getParcelableArrayList("res");
			fragment.lastResultString = b.getString("r_s");
			fragment.onContentChanged();
		}
	}

	protected static class AddrRequestListener extends InsteadOfContentRequestListener<SearchAddressFragment> {
		AddrRequestListener(SearchAddressFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle b) {
			fragment.items = b.getParcelableArrayList("res");
			if (fragment.items != null) {
				// Computed once for the whole batch because it depends only on the arguments; each
				// result records the field that filling starts from.
				int id = fragment.getFirstEmptyIdOrCurrent();
				for (CreditUserForm.FormatAddress formatAddress : fragment.items) {
					formatAddress.setFillStartId(id);
				}
			}
			fragment.lastResultString = b.getString("r_s");
			fragment.onContentChanged();
		}
	}
}
