/*
 * Sends a change to a product's visibility for the selected bank and echoes back which product
 * changed, so the caller can update it without loading again. The constructor sends the negation
 * of its hidden argument, and parse negates the sent value once more. The result Bundle carries
 * the product id, its parent id and that flag.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Hides a product from the lists (or shows it again); hidden is the product's state now, the answer tells whether it is shown.
 */
public class ProductVisibilityRequest extends Request {

	public static final String URL = "json/productVisibility";

	public ProductVisibilityRequest(String productId, boolean hidden) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("productId", productId);
		// The server gets the opposite of the argument: hidden=true is sent as false.
		appendParameter("hidden", !hidden);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		ErrorHandler.processErrors(output);
		// Read back from the request's own parameters; the answer is used only for its error
		// check.
		String productId = getParameterValue("productId");
		Bundle data = new Bundle();
		data.putString("pr_id", productId);
		// Position of the second underscore. For "a_b_c" the first is at 1 and the second at 3, so
		// the parent id is "a_b". With one underscore, no underscore or a null id, cardPart is -1
		// and the parent id is the product id itself.
		int cardPart = productId == null ? -1 : productId.indexOf('_', productId.indexOf('_') + 1);
		data.putString("parent_pr_id", cardPart < 0 ? productId : productId.substring(0, cardPart));
		// the product is shown now (FinancesFragment sets hidden to the opposite)
		data.putBoolean("saved_bundle_data", !Boolean.parseBoolean(getParameterValue("hidden")));
		return data;
	}

	public static final Parcelable.Creator<ProductVisibilityRequest> CREATOR = new Parcelable.Creator<ProductVisibilityRequest>() {
		@Override
		public ProductVisibilityRequest createFromParcel(Parcel in) {
			return new ProductVisibilityRequest(in);
		}

		@Override
		public ProductVisibilityRequest[] newArray(int size) {
			return new ProductVisibilityRequest[size];
		}
	};

	private ProductVisibilityRequest(Parcel in) {
		super(in);
	}
}
