/*
 * Collects the payment search results for one query string into a single ordered list of
 * PaymentItem. parse fills it from the server JSON and merges in items matched from contacts, and
 * size and get then read that list. Only the query and the merged list are kept through a Parcel.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.datamanager.ContactsHelper;

public class SearchPaymentsResult implements Parcelable {

    public static final Creator<SearchPaymentsResult> CREATOR = new Creator<SearchPaymentsResult>() {
        @Override
        public SearchPaymentsResult createFromParcel(Parcel source) {
            return new SearchPaymentsResult(source);
        }

        @Override
        public SearchPaymentsResult[] newArray(int size) {
            return new SearchPaymentsResult[size];
        }
    };

    private String searchString;
    private ArrayList<Template> templates;
    private ArrayList<Service> areaServices;
    private ArrayList<Service> services;
    private ArrayList<PaymentItem> items;

    /**
     * Until parse is called, size returns 0 and get returns null.
     */
    public SearchPaymentsResult(String searchString) {
        this.searchString = searchString;
    }

    /**
     * The order of the list is templates, then contact items, then area services, then services,
     * and capacity is sized to their total. A null JSON object still adds the contact matches for
     * the search string. Templates that parse to null are skipped, while services are added as
     * returned.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        JSONArray templatesJson = jsonObject == null ? null : jsonObject.optJSONArray("templates");
        int templatesSize = templatesJson == null ? 0 : templatesJson.length();
        JSONArray areaServicesJson = jsonObject == null ? null : jsonObject.optJSONArray("areaServices");
        int areaServicesSize = areaServicesJson == null ? 0 : areaServicesJson.length();
        JSONArray servicesJson = jsonObject == null ? null : jsonObject.optJSONArray("services");
        int servicesSize = servicesJson == null ? 0 : servicesJson.length();

        ArrayList<PaymentItem> itemsFromContacts = ContactsHelper.getPaymentItemsFromContacts(searchString);
        int itemsFromContactsSize = itemsFromContacts == null ? 0 : itemsFromContacts.size();

        items = new ArrayList<>(templatesSize + areaServicesSize + servicesSize + itemsFromContactsSize);

        if (templatesSize > 0) {
            for (int i = 0; i < templatesJson.length(); i++) {
                Template template = Template.parse(templatesJson.getJSONObject(i));
                if (template != null)
                    items.add(template);
            }
        }

        if (itemsFromContactsSize > 0)
            items.addAll(itemsFromContacts);

        if (areaServicesSize > 0) {
            for (int i = 0; i < areaServicesJson.length(); i++) {
                Service service = Service.parse(areaServicesJson.getJSONObject(i));
                items.add(service);
            }
        }

        if (servicesSize > 0) {
            for (int i = 0; i < servicesJson.length(); i++) {
                Service service = Service.parse(servicesJson.getJSONObject(i));
                items.add(service);
            }
        }
    }

    public String getSearchString() {
        return searchString;
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    /**
     * With a list present, an index outside 0 to size() - 1 throws the usual list exception.
     */
    public PaymentItem get(int location) {
        return items == null ? null : items.get(location);
    }

    /**
     * A size of zero or less leaves the list null, so a result that had an empty list still
     * reports size 0 after unparceling.
     */
    protected SearchPaymentsResult(Parcel in) {
        searchString = in.readString();
        int size = in.readInt();
        if (size > 0) {
            items = new ArrayList<>(size);
            in.readList(items, PaymentItem.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(searchString);
        int size = items == null ? 0 : items.size();
        dest.writeInt(size);
        if (size > 0) {
            dest.writeList(items);
        }
    }

    public ArrayList<Template> getTemplates() {
        return templates;
    }

    public ArrayList<Service> getAreaServices() {
        return areaServices;
    }

    public ArrayList<Service> getServices() {
        return services;

    }
}
