/*
 * Fetches the latest credit application for the main page and also carries the broadcast wiring
 * that tells such a page about changes. A screen implementing CreditApplicationHost registers an
 * UpdateReceiver with the filter from getUpdateFilter. When an UPDATE_APPLICATION_ON_MAIN
 * broadcast arrives, the receiver calls updateApplicationOnMain on that screen.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CreditApplicationOnMain;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The client's credit applications: the latest one for the main page.
 */
public class CreditApplicationsRequest extends Request {
	public static final String ON_MAIN_URL = "json/creditApplicationOnMain";
	/** Sent when an application was made or changed. */
	public static final String UPDATE_APPLICATION_ON_MAIN = "upd_m_app";

	/**
	 * This constructor is private, so getApplicationOnMain is the only way to build one; the
	 * endpoint is the only thing that varies.
	 */
	private CreditApplicationsRequest(String url) {
		super(url, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	public static CreditApplicationsRequest getApplicationOnMain() {
		return new CreditApplicationsRequest(ON_MAIN_URL);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle bundle = new Bundle();
		// The parsed application is stored under the endpoint string itself, so readers look it up
		// with ON_MAIN_URL.
		bundle.putParcelable(ON_MAIN_URL, CreditApplicationOnMain.parse(ErrorHandler.processErrors(output)));
		return bundle;
	}

	public static IntentFilter getUpdateFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UPDATE_APPLICATION_ON_MAIN);
		// The filter carries the default category as well as the action, so an update broadcast
		// that also carries that category still matches.
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		return intentFilter;
	}

	/**
	 * A screen that shows the latest credit application.
	 */
	public interface CreditApplicationHost {
		void updateApplicationOnMain();
	}

	public static class UpdateReceiver<T extends CreditApplicationHost> extends BroadcastReceiver {

		/**
		 * The receiver holds the host directly for as long as the receiver itself is kept.
		 */
		private final T host;

		public UpdateReceiver(T host) {
			this.host = host;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is ignored, so the host is called only for
			// UPDATE_APPLICATION_ON_MAIN.
			if (UPDATE_APPLICATION_ON_MAIN.equals(intent.getAction())) {
				host.updateApplicationOnMain();
			}
		}
	}

	public static final Parcelable.Creator<CreditApplicationsRequest> CREATOR = new Parcelable.Creator<CreditApplicationsRequest>() {
		@Override
		public CreditApplicationsRequest createFromParcel(Parcel in) {
			return new CreditApplicationsRequest(in);
		}

		@Override
		public CreditApplicationsRequest[] newArray(int size) {
			return new CreditApplicationsRequest[size];
		}
	};

	private CreditApplicationsRequest(Parcel in) {
		super(in);
	}
}
