/*
 * Fetches the bank's deposit products from json/getDepositProducts by passing that URL to
 * ProductOffersRequest. The one local piece is parseProduct, the hook that turns one product JSON
 * object into a DepositProduct for the base class. CREATOR rebuilds the request from a Parcel
 * through the private constructor.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.model.DepositProduct;

/**
 * The deposit products the bank offers to open.
 */
public class GetDepositProductsRequest extends ProductOffersRequest {
    public static final String URL = "json/getDepositProducts";

    public static final Parcelable.Creator<GetDepositProductsRequest> CREATOR = new Parcelable.Creator<GetDepositProductsRequest>() {
        @Override
        public GetDepositProductsRequest createFromParcel(Parcel in) {
            return new GetDepositProductsRequest(in);
        }

        @Override
        public GetDepositProductsRequest[] newArray(int size) {
            return new GetDepositProductsRequest[size];
        }
    };

    public GetDepositProductsRequest() {
        super(URL);
    }

    private GetDepositProductsRequest(Parcel in) {
        super(in);
    }

    @Override
    protected Parcelable parseProduct(JSONObject json) {
        // Whatever DepositProduct.parse returns, null included, is handed back unchanged.
        return DepositProduct.parse(json);
    }
}
