/*
 * Base for requests that list the products the selected bank offers. A subclass supplies the
 * endpoint and the parsing of one product; parse here walks the answer's "products" array and
 * keeps the non-null results. ErrorHandler throws before any parsing. The result is always an
 * ArrayList under BUNDLE_PRODUCTS, and it is empty when the answer is null or has no "products"
 * array.
 */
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
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The products of one kind the client's bank offers to open: the answer's "products", each parsed
 * by the subclass (one that does not parse is left out).
 */
public abstract class ProductOffersRequest extends Request {
    public static final String BUNDLE_PRODUCTS = "offered_products";

    protected ProductOffersRequest(String url) {
        super(url, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
    }

    /**
     * For the subclasses' own Parcel constructors; each concrete subclass also needs its own
     * CREATOR, since this class is abstract.
     */
    protected ProductOffersRequest(Parcel in) {
        super(in);
    }

    /** The product from its JSON, or null. */
    protected abstract Parcelable parseProduct(JSONObject json);

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        JSONObject answer = ErrorHandler.processErrors(data);
        JSONArray array = answer == null ? null : answer.optJSONArray("products");
        int count = array == null ? 0 : array.length();
        ArrayList<Parcelable> products = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // optJSONObject gives null for an element that is not an object, so parseProduct must
            // accept null. For [{...}, 5] it is called first with the object, then with null.
            Parcelable product = parseProduct(array.optJSONObject(i));
            if (product != null) {
                products.add(product);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_PRODUCTS, products);
        return bundle;
    }
}
