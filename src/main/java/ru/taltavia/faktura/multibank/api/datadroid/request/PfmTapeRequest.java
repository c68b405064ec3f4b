/*
 * Builds the operations history request from a filter. Optional page, category and search
 * parameters are added after construction, and the answer is parsed into a PfmOperationsList. The
 * class also defines two broadcast actions. UpdateReceiver, registered with getUpdateFilter, maps
 * them onto an UpdateHost: UPDATE_OPERATIONS reloads from the server, and STATE_CHANGED only
 * redraws.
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

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.PfmFilter;
import ru.taltavia.faktura.multibank.model.PfmOperationsList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Лента операций (история) по фильтру: период, продукт, категория, строка поиска, страница.
 */
public class PfmTapeRequest extends Request {
	public static final String URL = "json/getPfmTape";
	public static final String BUNDLE_EXTRA_OPERATIONS = "pfm.extra.operations";

	/** Операции изменились (платёж, перевод): ленту нужно запросить заново. */
	public static final String UPDATE_OPERATIONS = "upd_operations";
	/** Изменился статус операции: достаточно перерисовать список. */
	public static final String STATE_CHANGED = "status_changed";

	private static final int FIRST_PAGE = 1;

	public PfmTapeRequest(PfmFilter filter) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		// A null filter sends only the bank id.
		if (filter != null) {
			appendParameter("dateFrom", filter.getFrom());
			appendParameter("dateTo", filter.getTo());
			// productId is sent only when the filter is limited to one product; with all products
			// the server gets no productId.
			if (!filter.isAllProducts()) {
				appendParameter("productId", filter.getProductId());
			}
		}
	}

	/**
	 * The latest operations of all products, for the main page.
	 */
	public static PfmTapeRequest getFirstOperations(int count) {
		PfmTapeRequest request = new PfmTapeRequest(new PfmFilter(true));
		// FIRST_PAGE is 1, so for example count 5 asks for page 1 holding five operations.
		request.addPage(FIRST_PAGE, count);
		return request;
	}

	public void addPage(int page, int count) {
		appendParameter("page", page);
		appendParameter("count", count);
	}

	/**
	 * The category code and needTotals always go together, so a category request also states
	 * whether totals are wanted.
	 */
	public void addPfmCategoryCode(String pfmCategoryCode, boolean needTotals) {
		appendParameter("pfmCategoryCode", pfmCategoryCode);
		appendParameter("needTotals", needTotals);
	}

	public void addSearchString(String search) {
		appendParameter("search", search);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_EXTRA_OPERATIONS, PfmOperationsList.parse(ErrorHandler.processErrors(output)));
		return bundle;
	}

	public static IntentFilter getUpdateFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UPDATE_OPERATIONS);
		intentFilter.addAction(STATE_CHANGED);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		return intentFilter;
	}

	/**
	 * A screen that shows the history.
	 */
	public interface UpdateHost {
		/** Asks the server for the history again. */
		void updateOperations();

		/** Redraws the history that is shown. */
		void updatePfmAdapter();
	}

	public static class UpdateReceiver<T extends UpdateHost> extends BroadcastReceiver {

		/**
		 * The receiver keeps a strong reference to the host for as long as the receiver itself
		 * lives.
		 */
		private final T host;

		public UpdateReceiver(T host) {
			this.host = host;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A null or empty action is ignored, and actions other than the two known ones fall
			// through the switch with no effect.
			if (!TextUtils.isEmpty(action)) {
				switch (action) {
					case UPDATE_OPERATIONS:
						host.updateOperations();
						break;
					case STATE_CHANGED:
						host.updatePfmAdapter();
						break;
				}
			}
		}
	}

	public static final Parcelable.Creator<PfmTapeRequest> CREATOR = new Parcelable.Creator<PfmTapeRequest>() {
		@Override
		public PfmTapeRequest createFromParcel(Parcel in) {
			return new PfmTapeRequest(in);
		}

		@Override
		public PfmTapeRequest[] newArray(int size) {
			return new PfmTapeRequest[size];
		}
	};

	private PfmTapeRequest(Parcel in) {
		super(in);
	}
}
