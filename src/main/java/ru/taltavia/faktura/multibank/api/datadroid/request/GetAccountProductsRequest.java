/*
 * Fetches the bank's account products from json/getAccountProducts by handing that URL to
 * ProductOffersRequest. The only local logic is parseProduct, the hook that turns one product JSON
 * object into an AccountProduct for the base class. CREATOR rebuilds the request from a Parcel
 * through the private constructor.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.model.AccountProduct;

/**
 * The account products the bank offers to open.
 */
public class GetAccountProductsRequest extends ProductOffersRequest {
    public static final String URL = "json/getAccountProducts";

    public static final Parcelable.Creator<GetAccountProductsRequest> CREATOR = new Parcelable.Creator<GetAccountProductsRequest>() {
        @Override
        public GetAccountProductsRequest createFromParcel(Parcel in) {
            return new GetAccountProductsRequest(in);
        }

        @Override
        public GetAccountProductsRequest[] newArray(int size) {
            return new GetAccountProductsRequest[size];
        }
    };

    public GetAccountProductsRequest() {
        super(URL);
    }

    private GetAccountProductsRequest(Parcel in) {
        super(in);
    }

    @Override
    protected Parcelable parseProduct(JSONObject json) {
        // Whatever AccountProduct.parse returns, null included, is handed back unchanged.
        return AccountProduct.parse(json);
    }
}
