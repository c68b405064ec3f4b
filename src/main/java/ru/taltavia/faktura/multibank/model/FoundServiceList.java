/*
 * Holds two lists from a search response, the services found and the client's templates, and
 * carries them through a Parcel. Row access through size and get covers only services, while
 * isEmpty looks at both lists. So a result with only templates is not empty, even though size
 * returns 0.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Services found by their requisites (and the client's templates for them).
 */
public class FoundServiceList implements Parcelable {

	private ArrayList<FoundService> services;
	private ArrayList<Template> templates;

	public static FoundServiceList parse(JSONObject json) {
		FoundServiceList list = new FoundServiceList();
		// A null JSON object becomes a null array for both lists, so parse never returns null
		// itself, unlike the other parse methods in this package.
		list.services = ModelLists.list(json == null ? null : json.optJSONArray("services"), FoundService::parse);
		list.templates = ModelLists.list(json == null ? null : json.optJSONArray("templates"), Template::parse);
		return list;
	}

	private FoundServiceList() {
	}

	public ArrayList<FoundService> getServices() {
		return services;
	}

	public ArrayList<Template> getTemplates() {
		return templates;
	}

	public FoundService get(int position) {
		// Throws IndexOutOfBoundsException for a position outside services; templates are never
		// reached through this index.
		return services.get(position);
	}

	public int size() {
		return services.size();
	}

	public boolean isEmpty() {
		return services.isEmpty() && templates.isEmpty();
	}

	/**
	 * The services the client ticked.
	 */
	public List<FoundService> getSelectServices() {
		// Builds a new list on each call, in the order of services; isSelect is read at call time,
		// so ticks made since the last call are included.
		List<FoundService> result = new ArrayList<>();
		for (FoundService service : services) {
			if (service.isSelect()) {
				result.add(service);
			}
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(services);
		dest.writeTypedList(templates);
	}

	protected FoundServiceList(Parcel in) {
		services = in.createTypedArrayList(FoundService.CREATOR);
		templates = in.createTypedArrayList(Template.CREATOR);
	}

	public static final Creator<FoundServiceList> CREATOR = new Creator<FoundServiceList>() {
		@Override
		public FoundServiceList createFromParcel(Parcel in) {
			return new FoundServiceList(in);
		}

		@Override
		public FoundServiceList[] newArray(int size) {
			return new FoundServiceList[size];
		}
	};
}
