/*
 * Requests the products of the selected bank for one type mode, parses them into ProductsInfo and
 * defines payment banners from the parsed accounts. bankId is captured once at construction and
 * reused for parsing, banners and the result bundle. A later bank switch therefore does not change
 * which bank the response is filed under.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BannerContainer;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class GetFinancesRequest extends Request {
	public static final String BUNDLE_EXTRA_PRODUCT_RESPONSE = "com.ftc.faktura.extra.productResponse";
	public static final String URL = "json/getMyFinancesPage";

	private long bankId;
	private ProductsInfo.TypeMode typeMode;

	/**
	 * The accounts-only variant may use cached data; the no-cache variant asks for every type
	 * instead.
	 */
	public static Request newAccountsRequest() {
		Request request = new GetFinancesRequest(ProductsInfo.TypeMode.ACCOUNTS);
		request.setCacheDataEnabled(true);
		return request;
	}

	public static Request newAccountsRequestWithoutCache() {
		Request request = new GetFinancesRequest(ProductsInfo.TypeMode.ALL);
		request.setCacheDataEnabled(false);
		return request;
	}

	public GetFinancesRequest(ProductsInfo.TypeMode typeMode) {
		super(URL, NetworkConnection.Method.POST);

		bankId = BanksHelper.getSelectedBankId();
		this.typeMode = typeMode;

		appendParameter("bankId", bankId);
		appendParameter("type", typeMode.name());
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		ProductsInfo productsInfo = ProductsInfo.parse(ErrorHandler.processErrors(data), bankId, typeMode);
		// Only ALL and ACCOUNTS responses allow the accounts to be cached; any other mode marks
		// them as not cacheable.
		productsInfo.setCanCacheAccounts(typeMode == ProductsInfo.TypeMode.ALL
				|| typeMode == ProductsInfo.TypeMode.ACCOUNTS
		);

		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_EXTRA_PRODUCT_RESPONSE, productsInfo);

		BannerContainer.definePaysBanners(bankId, productsInfo.accounts);
		// Stored next to productsInfo, so both entries describe the same bank captured at
		// construction.
		bundle.putLong("bankId", bankId);

		return bundle;
	}

	/**
	 * Parcelable part
	 */

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The mode is written by name and restored with getTypeMode, then the bank ID follows; the
		// Parcel constructor must read them in this order.
		dest.writeString(typeMode.name());
		dest.writeLong(bankId);
	}

	public static final Parcelable.Creator<GetFinancesRequest> CREATOR = new Parcelable.Creator<GetFinancesRequest>() {
		@Override
		public GetFinancesRequest createFromParcel(Parcel in) {
			return new GetFinancesRequest(in);
		}

		@Override
		public GetFinancesRequest[] newArray(int size) {
			return new GetFinancesRequest[size];
		}
	};

	private GetFinancesRequest(Parcel in) {
		super(in);
		typeMode = ProductsInfo.TypeMode.getTypeMode(in.readString());
		bankId = in.readLong();
	}
}
