/*
 * Loads one bank's offices in a city from json/getCityFilials and feeds them to the office chooser
 * of a form. New requests come only from forCardDelivery, since the constructor is private; it
 * adds cardDelivery=true to the bankId and city parameters. parse turns each entry of "filials"
 * into a SelectItem made of the id and name, with the address as its hint, and stores the list
 * under BUNDLE_DATA. GetDepartmentsListener then reads that list and gives it to the first
 * SelectDepartmentControl found in the fragment's view tree.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.model.forms.SelectDepartmentControl;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The bank's offices in a city (for example, the ones that hand out cards).
 */
public class GetCityFilialsRequest extends Request {
	public static final String URL = "json/getCityFilials";
	/**
	 * Same key string as the cities list of GetCardIssueProductsRequest; the listener reads the
	 * offices back with it.
	 */
	public static final String BUNDLE_DATA = "saved_bundle_data";

	/**
	 * bankId is passed in rather than read from BanksHelper, so the caller decides which bank's
	 * offices are asked for.
	 */
	private GetCityFilialsRequest(long bankId, String city) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", bankId);
		appendParameter("city", city);
	}

	/**
	 * The offices of the city where a new card can be received.
	 */
	public static GetCityFilialsRequest forCardDelivery(long bankId, String city) {
		GetCityFilialsRequest request = new GetCityFilialsRequest(bankId, city);
		// Appended after the constructor's parameters, so the request carries bankId, city and
		// cardDelivery.
		request.appendParameter("cardDelivery", true);
		return request;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		JSONArray array = data == null ? null : data.optJSONArray("filials");
		int count = array == null ? 0 : array.length();
		ArrayList<SelectItem> filials = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			JSONObject filial = array.optJSONObject(i);
			// Non-object entries are skipped; each object gives one item, for example {id, name,
			// address} becomes a SelectItem of id and name with the address set as hint.
			if (filial != null) {
				SelectItem item = new SelectItem(JsonParser.getNullableString(filial, "id"),
						JsonParser.getNullableString(filial, "name"));
				item.setHint(JsonParser.getNullableString(filial, "address"));
				filials.add(item);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(BUNDLE_DATA, filials);
		return bundle;
	}

	public static final Parcelable.Creator<GetCityFilialsRequest> CREATOR = new Parcelable.Creator<GetCityFilialsRequest>() {
		@Override
		public GetCityFilialsRequest createFromParcel(Parcel in) {
			return new GetCityFilialsRequest(in);
		}

		@Override
		public GetCityFilialsRequest[] newArray(int size) {
			return new GetCityFilialsRequest[size];
		}
	};

	private GetCityFilialsRequest(Parcel in) {
		super(in);
	}

	/**
	 * Hands the offices to the office chooser of the form; position is the city entry that asked,
	 * which the chooser keeps as its chosen city.
	 */
	public static class GetDepartmentsListener extends OverContentRequestListener<DataDroidFragment> {

		public GetDepartmentsListener(DataDroidFragment fragment, int position) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle bundle) {
			// getView() can be null once the fragment's view is gone; findControl then returns
			// null and the offices are dropped without error.
			SelectDepartmentControl control = findControl(fragment.getView());
			if (control != null) {
				// Read under BUNDLE_DATA, the key parse wrote, and handed over as is, even when
				// empty.
				ArrayList<SelectItem> departments = bundle.getParcelableArrayList(BUNDLE_DATA);
				control.setDepartments(departments);
			}
		}

		/**
		 * Depth-first search that checks the view itself first, then each child in order, and
		 * returns the first match; a layout holding two choosers therefore always feeds the
		 * earlier one.
		 */
		private static SelectDepartmentControl findControl(View view) {
			if (view instanceof SelectDepartmentControl) {
				return (SelectDepartmentControl) view;
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					SelectDepartmentControl control = findControl(group.getChildAt(i));
					if (control != null) {
						return control;
					}
				}
			}
			// Reached for null, for a plain view that is not a chooser, and for a group with no
			// chooser anywhere below it.
			return null;
		}
	}
}
