/*
 * Base class for the app's requests, built on the network-layer Request. The constructors only
 * pass their arguments through. The one override makes string parameters optional and keeps them
 * unique by name.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.text.TextUtils;

import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Parameter;

public abstract class Request extends ru.taltavia.faktura.network.request.Request {

    protected Request(String url) {
        super(url);
    }

    protected Request(boolean needDefaultParameters, String url, NetworkConnection.Method method) {
        super(needDefaultParameters, url, method);
    }

    protected Request(String url, NetworkConnection.Method method) {
        super(url, method);
    }

    protected Request(String url, boolean needDefaultParameters) {
        super(url, needDefaultParameters);
    }

    @Override
    public void appendParameter(String paramName, String paramValue) {
        // Null or empty names and values are silently dropped, so callers may pass optional
        // strings without checking them first.
        if (TextUtils.isEmpty(paramName) || TextUtils.isEmpty(paramValue)) {
            return;
        }

        // Only the first parameter with the same name is removed, and breaking right after the
        // removal stops the loop from going on over a changed list. For example, adding
        // ("pin","1") and then ("pin","2") leaves a single pin=2 at the end of the list.
        for (Parameter param : parameters) {
            if (paramName.equals(param.getName())) {
                parameters.remove(param);
                break;
            }
        }
        parameters.add(new Parameter(paramName, paramValue));
    }

    protected Request(Parcel in) {
        super(in);
    }
}
