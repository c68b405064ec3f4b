/*
 * Edits the autopay schedule of a payment template: a switch, a period-type combobox (week, month
 * or other), week-day and month-day pickers, and a begin/end period. Each control change is
 * written into the `TemplateServiceSettings` held in `serviceSettings`. When the change comes from
 * the user, the screen re-requests the upcoming payment dates and shows them in a `ViewState`
 * block. The save button hands the resulting `AutoPay` to a target fragment implementing
 * `AutoPaySettings`. If the target is a `ConfirmedPaymentFragment`, it also sends an
 * `UpdateTemplateRequest`, whose success reloads the templates and backs out two screens; any
 * other target just goes back.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.NextAutoPaymentsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.UpdateTemplateRequest;
import ru.taltavia.faktura.multibank.model.AutoPay;
import ru.taltavia.faktura.multibank.model.NextAutoPayments;
import ru.taltavia.faktura.multibank.model.TemplateServiceSettings;
import ru.taltavia.faktura.multibank.model.forms.ComboboxControl;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.model.forms.MonthDaysControl;
import ru.taltavia.faktura.multibank.model.forms.PeriodControl;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.model.forms.WeekDaysControl;
import ru.taltavia.faktura.multibank.ui.animation.AnimUtils;
import ru.taltavia.faktura.multibank.ui.dialog.MonthDialog;
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates.TemplatesViewModel;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class RegularPayFragment extends DataDroidFragment implements
        ValidateControl.ChangeEventHost, View.OnClickListener, MonthDialog.IChooseMonthDaysListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * `SETTINGS_KEY` is the arguments key; the other four are request keys given to the form
	 * controls, which pass them back to `onChangeEvent` to say which control changed.
	 */
	private final static String SETTINGS_KEY = "settings_key";
	private final static String PERIOD_TYPE_KEY = "periodt";
	private final static String WEEK_KEY = "week";
	private final static String MONTH_KEY = "month";
	private final static String PERIOD_KEY = "period";

	/**
	 * Callback the target fragment implements to receive the edited `AutoPay` when the user saves.
	 */
	public interface AutoPaySettings {
		void setAutoPaySettings(AutoPay settings);
	}

	private View disabledBlock;
	private Switch autopayEnabledControl;
	private ComboboxControl periodTypeControl;
	private WeekDaysControl weekDaysControl;
	private MonthDaysControl monthDaysControl;
	private PeriodControl periodControl;
	private TemplateServiceSettings serviceSettings;
	private ViewGroup nextPaymentViewGroup;
	private ViewState viewState;
	private FormLayout formLayout;
	/**
	 * Latches to true once `onChangeEvent` arrives with `requestFromServer` set while the form is
	 * not updating; nothing resets it, and it turns on the stricter path in `validate`.
	 */
	private boolean userChangedFields;

	/**
	 * The arguments hold the result of `TemplateServiceSettings.cloneForAutoPay`, which `onCreate`
	 * reads back as `serviceSettings`.
	 */
	public static Fragment newInstance(TemplateServiceSettings settings) {
		Fragment fragment = new RegularPayFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable(SETTINGS_KEY, TemplateServiceSettings
				.cloneForAutoPay(settings));

		fragment.setArguments(bundle);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		serviceSettings = (TemplateServiceSettings) getArguments()
				.getParcelable(SETTINGS_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_regular_pay, container, false);

		// The `ViewState` wraps the next-payments block; its content view is the container where
		// `setData` inflates one row per date.
		viewState = new ViewState(view.findViewById(R.id.next_payments_block), savedInstanceState, true, -1);
		nextPaymentViewGroup = (ViewGroup) viewState.getContent();

		disabledBlock = view.findViewById(R.id.disable_block);
		autopayEnabledControl = view.findViewById(R.id.autopay_enabled);
		autopayEnabledControl.setOnCheckedChangeListener(this);

		formLayout = view.findViewById(R.id.form_layout);
		periodTypeControl = formLayout.findViewById(R.id.period_type);
		periodTypeControl.setReqKey(PERIOD_TYPE_KEY).setFragment(this);

		weekDaysControl = formLayout.findViewById(R.id.week_control);
		weekDaysControl.setReqKey(WEEK_KEY).setFragment(this);

		monthDaysControl = formLayout.findViewById(R.id.month_control);
		monthDaysControl.setReqKey(MONTH_KEY).setFragment(this);
		monthDaysControl.setHint(getString(R.string.days_of_month));

		periodControl = formLayout.findViewById(R.id.period);
		periodControl.setReqKey(PERIOD_KEY).setFragment(this);

		// The save button, handled in `onClick`.
		view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.btn).setOnClickListener(this);

		autopayEnabledControl.setChecked(serviceSettings.isAutoPayActive());
		// Everything up to `setUpdating(false)` runs with the form flagged as updating, so change
		// events raised while filling it, including the two explicit ones below, never set
		// `userChangedFields`.
		formLayout.setUpdating(true);
		boolean monthPeriod, weekPeriod;
		String periodType = serviceSettings.getAutoPayPeriodType();
		periodTypeControl.setNewDefValue(periodType);
		periodTypeControl.validateLoadedData(AutoPay.PeriodType.getPeriodTypes());

		Calendar calendar = new GregorianCalendar();
		monthPeriod = AutoPay.PeriodType.MONTH.name().equals(periodType);
		weekPeriod = AutoPay.PeriodType.WEEK.name().equals(periodType);
		// Only the control matching the stored period type gets the saved days; the other is
		// seeded with today's day and hidden. For example, with type WEEK on the 15th of a month,
		// the month control is seeded with 15.
		if (monthPeriod) {
			monthDaysControl.setPeriodDays(serviceSettings.getPeriodDays());
		} else {
			monthDaysControl.setCalendarDay(calendar.get(Calendar.DAY_OF_MONTH));
			monthDaysControl.setVisibility(View.GONE);
		}

		if (weekPeriod) {
			weekDaysControl.setPeriodDays(serviceSettings.getPeriodDays());
		} else {
			weekDaysControl.setCalendarDay(calendar.get(Calendar.DAY_OF_WEEK));
			weekDaysControl.setVisibility(View.GONE);
		}

		periodControl.setDefValues(serviceSettings.getAutoPayPeriodBegin(),
				serviceSettings.getAutoPayPeriodEnd());

		// Without cached dates, the two change events copy the control values into
		// `serviceSettings` (`requestFromServer` false, so no request each) and a single request
		// follows; otherwise the cached dates are drawn.
		if (serviceSettings.getNextAutoPayments() == null) {
			onChangeEvent(PERIOD_TYPE_KEY, false);
			onChangeEvent(PERIOD_KEY, false);
			requestNextPayments();
		} else {
			setData();
		}
		formLayout.setUpdating(false);

		return view;
	}

	@Override
	public void setTitle() {
		setTitle(R.string.edit_autopayment);
	}

	/**
	 * Returns true when saving may go ahead. If the switch is off or the user changed nothing,
	 * `formLayout.validate()` still runs but the result is true regardless. Otherwise an invalid
	 * form gives false. A valid form recolours the empty text red only when requests failed and no
	 * dates exist, and returns true only when requests failed and dates exist.
	 */
	private boolean validate() {
		boolean skipCheck = true;
		if (autopayEnabledControl.isChecked() && userChangedFields) {//only on User intentional action
			skipCheck = false;
		}
		boolean validate = formLayout.validate();
		if (!skipCheck && validate) {
			boolean hasAutoPays = serviceSettings.getNextAutoPayments() != null &&
					serviceSettings.getNextAutoPayments().hasDates();
			boolean requestError = containsRequestsOnlyWithError();
			viewState.getEmptyTextView()
					.setTextColor(requestError && !hasAutoPays ?
							UiUtils.ERROR_COLOR : UiUtils.EMPTY_TEXT_COLOR);
			skipCheck = requestError && hasAutoPays;
		}
		return skipCheck;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if ( i == ru.taltavia.faktura.avtogradbank.R.id.btn) {
			if (!validate()) {
				return;
			}

			// `requestNextPayments` forces the active flag to true, so the switch state is written
			// back here before handing settings on.
			serviceSettings.setAutoPayActive(autopayEnabledControl.isChecked());
			Fragment parent = getTargetFragment();
			if (parent instanceof AutoPaySettings) {
				((AutoPaySettings) parent).setAutoPaySettings(serviceSettings.getAutoPay());
			}
			// A target that implements `AutoPaySettings` is called first either way; only a
			// `ConfirmedPaymentFragment` target triggers the server save with both change flags,
			// other targets just go back.
			if (parent instanceof ConfirmedPaymentFragment) {
				serviceSettings.setChangeAutoPay(true);
				serviceSettings.setChangeSmsCode(true);
				UpdateTemplateRequest request = new UpdateTemplateRequest(serviceSettings);
				request.addListener(new SaveRequestListener(this));
				sendRequest(request);
			} else {
				onBackPressed();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the switch directly and fades the form block in or out to match it.
		AnimUtils.fade(disabledBlock, autopayEnabledControl.isChecked(), true,
				AnimUtils.SHORT_DURATION);
	}

	@Override
	public void onChangeEvent(String key, boolean requestFromServer) {
		// Stays true once set; a server-triggering event counts as a user change only outside the
		// initial fill.
		userChangedFields = userChangedFields || (requestFromServer && !formLayout.isUpdating());
		if (key != null) {
			ArrayList<Integer> days = null;
			// Period type switches which day control is visible and passes that control's days, or
			// null days for any other type.
			switch (key) {
				case PERIOD_TYPE_KEY:
					String periodType = periodTypeControl.getValue();
					if (AutoPay.PeriodType.MONTH.name().equals(periodType)) {
						monthDaysControl.setVisibility(View.VISIBLE);
						weekDaysControl.setVisibility(View.GONE);
						days = monthDaysControl.getPeriodDays();
					} else if (AutoPay.PeriodType.WEEK.name().equals(periodType)) {
						monthDaysControl.setVisibility(View.GONE);
						weekDaysControl.setVisibility(View.VISIBLE);
						days = weekDaysControl.getPeriodDays();
					} else {
						monthDaysControl.setVisibility(View.GONE);
						weekDaysControl.setVisibility(View.GONE);
					}
					serviceSettings.setAutoPayPeriodType(periodType, days);
					break;
				// Day edits are ignored unless their period type is selected, so a hidden control
				// never overwrites the stored days.
				case WEEK_KEY:
					if (AutoPay.PeriodType.WEEK.name().equals(periodTypeControl.getValue())) {
						days = weekDaysControl.getPeriodDays();
						serviceSettings.setPeriodDays(days);
					}
					break;
				case MONTH_KEY:
					if (AutoPay.PeriodType.MONTH.name().equals(periodTypeControl.getValue())) {
						days = monthDaysControl.getPeriodDays();
						serviceSettings.setPeriodDays(days);
					}
					break;
				case PERIOD_KEY:
					serviceSettings.setAutoPayPeriodBegin(periodControl.getPeriodBegin());
					serviceSettings.setAutoPayPeriodEnd(periodControl.getPeriodEnd());
					break;
			}

		}
		// Only events flagged `requestFromServer` refetch the dates; the setup calls in
		// `onCreateView` pass false.
		if (requestFromServer) {
			requestNextPayments();
		}
	}

	/**
	 * Drops pending requests and old dates, and marks autopay active before building the request,
	 * so dates are computed for an enabled schedule; `onClick` later restores the switch value.
	 */
	private void requestNextPayments() {
		requestList.clear();
		serviceSettings.setNextAutoPayments(null);
		serviceSettings.setAutoPayActive(true);
		NextAutoPaymentsRequest request = new NextAutoPaymentsRequest(serviceSettings);
		request.addListener(new NextPaymentsListener(this));
		sendRequest(request);
	}

	@Override
	protected void addProgress() {
		super.addProgress();
		// Removes the previous date rows while progress is shown.
		nextPaymentViewGroup.removeAllViews();
	}

	@Override
	public boolean stealNextAction(boolean canSkip) {
		return formLayout.stealNextAction(canSkip, getLifecycleActivity());
	}

	@Override
	public boolean isUpdatingForm() {
		return formLayout.isUpdating();
	}

	/**
	 * Three outcomes: a non-empty date list becomes rows; no `NextAutoPayments` shows
	 * `no_objects`; an object without dates shows its own message.
	 */
	private void setData() {
		viewState.getEmptyTextView().setTextColor(UiUtils.EMPTY_TEXT_COLOR);
		NextAutoPayments nextAutoPayments = serviceSettings.getNextAutoPayments();
		List<String> dates = nextAutoPayments == null ? null : nextAutoPayments.getDates();
		if (dates != null && !dates.isEmpty()) {
			nextPaymentViewGroup.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (String dateString : dates) {
				TextView date = (TextView) inflater
						.inflate(R.layout.next_auto_payment, nextPaymentViewGroup, false);
				date.setText(dateString);
				nextPaymentViewGroup.addView(date);
			}
			viewState.setContentShow();
		} else {
			if (nextAutoPayments == null) {
				viewState.setEmptyShow(R.string.no_objects);
			} else {
				viewState.setEmptyShow(nextAutoPayments.getMessage());
			}
		}
	}

	/**
	 * Sets the flag in the activity-scoped `TemplatesViewModel` so the templates list reloads,
	 * then performs two back presses on the activity.
	 */
	private void updateTemplateList() {
		TemplatesViewModel viewModel = ViewModelProviders.of(getLifecycleActivity())
				.get(TemplatesViewModel.class);
		viewModel.getNeedStartRequest().setValue(true);

		FragmentActivity activity = getLifecycleActivity();
		activity.onBackPressed();
		activity.onBackPressed();
	}

	@Override
	public ViewState getViewState() {
		return viewState;
	}

	@Override
	public void onItemClick(int requestCode, ArrayList<Integer> days) {
		monthDaysControl.setPeriodDays(days);
	}

	/**
	 * After a successful template save, reloads templates and leaves via `updateTemplateList`.
	 */
	protected static class SaveRequestListener extends OverContentRequestListener<RegularPayFragment> {
		SaveRequestListener(RegularPayFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle bundle) {
			((RegularPayFragment) fragment).updateTemplateList();
		}
	}

	/**
	 * Stores the `NextAutoPayments` found under `bundle.next.auto` in the settings, then redraws
	 * the dates.
	 */
	protected static class NextPaymentsListener extends InsteadOfContentRequestListener<RegularPayFragment> {
		NextPaymentsListener(RegularPayFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle bundle) {
			((RegularPayFragment) fragment).serviceSettings
					.setNextAutoPayments((NextAutoPayments) bundle.getParcelable("bundle.next.auto"));
			((RegularPayFragment) fragment).setData();
		}
	}
}
