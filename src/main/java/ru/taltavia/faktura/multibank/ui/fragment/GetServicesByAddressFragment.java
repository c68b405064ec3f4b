/*
 * Collects an address in four text boxes, three of them required, and sends it as a
 * GetServicesByAddressRequest. sendActionRequest is overridden to attach ServicesListener. That
 * listener takes the FoundServiceList from the reply and opens AddServicesByAddressFragment with
 * it. createRequest returns null while requestList holds anything, and in that case nothing is
 * sent.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetServicesByAddressRequest;
import ru.taltavia.faktura.multibank.model.FoundServiceList;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

/**
 * The address (city, street, house, flat) whose housing and utility services are looked up; the
 * services found open in a list to be added to the payments.
 */
public class GetServicesByAddressFragment extends FormFragment {

    /**
     * These are kept so createRequest can read the typed values. They are set only in createForm,
     * which must run before any request is built.
     */
    private TextboxControl city;
    private TextboxControl street;
    private TextboxControl house;
    private TextboxControl flat;

    @Override
    protected void requestData(Bundle savedInstanceState) {
        // Nothing to load: the form is typed in.
    }

    @Override
    protected void createForm() {
        city = formLayout.addTextbox(Field.newTextbox("city", R.string.address_city, R.string.empty, null).setRequired(), this);
        street = formLayout.addTextbox(Field.newTextbox("street", R.string.address_street, R.string.empty, null).setRequired(), this);
        house = formLayout.addTextbox(Field.newTextbox("house", R.string.address_house, R.string.empty, null).setRequired(), this);
        // The flat box is the only one without setRequired, so its value may be empty when the
        // request is built.
        flat = formLayout.addTextbox(Field.newTextbox("flat", R.string.address_flat, R.string.empty, null), this);
        viewsState.setBtnText(R.string.continue_btn);
    }

    @Override
    protected Request createRequest() {
        // A null here makes sendActionRequest skip sending, so a repeated tap while requestList is
        // non-empty does nothing.
        if (!requestList.isEmpty()) return null;
        return new GetServicesByAddressRequest(city.getValue(), street.getValue(), house.getValue(), flat.getValue());
    }

    @Override
    public void sendActionRequest() {
        Request request = createRequest();
        if (request != null) {
            sendRequest(request.addListener(new ServicesListener(this)));
        }
    }

    @Override
    public void setTitle() {
        setTitle(R.string.services_on_address);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_services_by_address", "payments");
    }

    private static class ServicesListener extends OverContentRequestListener<GetServicesByAddressFragment> {
        ServicesListener(GetServicesByAddressFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The list is read using the request's URL constant as the bundle key, so the request
            // and the listener must agree on it.
            FoundServiceList list = bundle.getParcelable(GetServicesByAddressRequest.URL);
            fragment.innerClick(AddServicesByAddressFragment.newInstance(list));
        }
    }
}
