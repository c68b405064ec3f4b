/*
 * Loads all payment templates from json/templatesList and returns them in a Bundle. It also
 * defines the broadcast wiring that keeps a template screen in step. getUpdateFilter matches the
 * three action strings that UpdateReceiver handles. UpdateReceiver forwards each one to a
 * TemplateHost as a refresh, the deletion of one template, or a redraw. The DELETE_TEMPLATE string
 * serves both as an action and as the extra key that holds the Template to remove.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.Template;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Список шаблонов
 */
public class GetTemplatesRequest extends Request {

	public static final String BUNDLE_EXTRA_TEMPLATE_RESPONSE = "com.ftc.faktura.extra.TemplateResponse";

	public final static String DELETE_TEMPLATE = "del_temp";
	public final static String GET_NEW_TEMPLATES = "get_new_temp";
	public final static String UPDATE_TEMPLATES = "upd_ts";
	public final static String ALL = "ALL";

	public final static String URL = "json/templatesList";

	public GetTemplatesRequest() {
		super(URL, NetworkConnection.Method.POST);
		// The ALL type filter is sent on every request; no constructor narrows it.
		appendParameter("type", ALL);
	}

	@Override
	public Bundle parse(final String body) throws JSONException, CustomRequestException {
		JSONObject jo = ErrorHandler.processErrors(body);
		JSONArray ja = jo == null ? null : jo.optJSONArray("templates");
		int count = ja == null ? 0 : ja.length();

		ArrayList<Template> templates = new ArrayList<>(count);

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// Entries that Template.parse rejects with null are dropped, so the list can be
				// shorter than the array: 5 entries with 1 rejected give 4 templates.
				Template buf = Template.parse(ja.optJSONObject(i));
				if (buf != null) {
					templates.add(buf);
				}
			}

		}

		Bundle result = new Bundle();

		result.putParcelableArrayList(BUNDLE_EXTRA_TEMPLATE_RESPONSE, templates);

		return result;
	}

	private GetTemplatesRequest(final Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<GetTemplatesRequest> CREATOR = new Parcelable.Creator<GetTemplatesRequest>() {
		@Override
		public GetTemplatesRequest createFromParcel(final Parcel in) {return new GetTemplatesRequest(in);}

		@Override
		public GetTemplatesRequest[] newArray(final int size) {return new GetTemplatesRequest[size];}
	};

	/**
	 * Callback target for UpdateReceiver, with one method per broadcast action.
	 */
	public interface TemplateHost {

		void requestTemplates();

		/**
		 * Удаляет шаблон из хранилища
		 *
		 * @param template шаблон для удаления
		 */
		void deleteTemplate(Template template);

		/**
		 * Уведомляет об изменениях в хранилище шаблонов
		 */
		void notifyTemplateDataSetChanged();

	}

	public static IntentFilter getUpdateFilter() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(GET_NEW_TEMPLATES);
		intentFilter.addAction(DELETE_TEMPLATE);
		intentFilter.addAction(UPDATE_TEMPLATES);
		// The filter also carries the default category along with the three actions.
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		return intentFilter;
	}

	/**
	 * Keeps a strong reference to its host for as long as the receiver itself is alive.
	 */
	public static class UpdateReceiver<T extends TemplateHost> extends BroadcastReceiver {

		private T host;

		public UpdateReceiver(T fragment) {
			host = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Intents with no action, or with an action that is not one of the three, are ignored.
			if (!TextUtils.isEmpty(action)) {
				switch (action) {
					case GET_NEW_TEMPLATES:
						host.requestTemplates();
						break;
					case DELETE_TEMPLATE:
						// The template is read from the extra keyed by the same DELETE_TEMPLATE
						// string; if that extra is absent, the host receives null.
						host.deleteTemplate((Template) intent.getParcelableExtra(DELETE_TEMPLATE));
						break;
					case UPDATE_TEMPLATES:
						host.notifyTemplateDataSetChanged();
						break;
				}
			}
		}
	}

}
