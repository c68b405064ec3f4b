package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.DepositProduct;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The deposit products the bank offers to open.
 */
public class GetDepositProductsRequest extends Request {
    public static final String URL = "json/getDepositProducts";
    public static final String BUNDLE_PRODUCTS = URL;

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
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
    }

    private GetDepositProductsRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        JSONObject answer = ErrorHandler.processErrors(data);
        JSONArray array = answer == null ? null : answer.optJSONArray("products");
        int count = array == null ? 0 : array.length();
        ArrayList<DepositProduct> products = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            DepositProduct product = DepositProduct.parse(array.optJSONObject(i));
            if (product != null) {
                products.add(product);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_PRODUCTS, products);
        return bundle;
    }
}
