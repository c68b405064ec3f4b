/*
 * An amount field for a transfer between two currencies. setCurrencyFromTo stores the bank id and
 * the source and target currencies and fills the spinner's two slots, then resolveElements decides
 * whether the spinner, the postfix or neither is shown. The chosen slot sets which currency's
 * rounding applies and whether the amount is a write-off (slot 0) or a target amount (slot 1). A
 * slot change notifies both callable and callback, while a text edit notifies only callable.
 * getPair and isCurrencyExchange read the currencies from the last setCurrencyFromTo call.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import ru.taltavia.faktura.avtogradbank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.ConversionInOutPair;
import ru.taltavia.faktura.multibank.model.Courses;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class TransferTextboxControl extends TextboxControl implements Courses.CoursesSumView {
	private Spinner spinner;
	private ImageView imageBonus;
	private long fromBankId;
	private Currency from, to;

	/**
	 * Backing array of the spinner adapter: index 0 holds the source display code and index 1 the
	 * target code. setCurrencyFromTo overwrites the entries in place, so the same adapter shows
	 * the new codes once notified.
	 */
	private String[] objects;
	private Callback callback;

	public TransferTextboxControl(Context context) {
		super(context);
	}

	public TransferTextboxControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayout() {
		return ru.taltavia.faktura.multibank.R.layout.form_transfer_control;
	}

	@Override
	protected void findViews() {
		super.findViews();

		imageBonus = findViewById(R.id.bonus_image);

		// Two empty slots give the adapter exactly two items before any currency is known;
		// resolveElements reads an empty slot as "no currency code".
		objects = new String[]{"", ""};
		spinner = findViewById(R.id.transfer_spinner);
		spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, objects));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Selections are ignored until both currencies are set, because the rounding must
				// come from one of them.
				if (from != null && to != null) {
					setRoundDecimals((i == 0 ? from : to).getRoundDecimals());
					if (callable != null) {
						callable.methodToPass();
					}
					if (callback != null)
						callback.call();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	@Override
	public void afterTextChanged(Editable input) {
		// While the inherited updating flag is set, the edit is dropped entirely, so neither the
		// superclass handling nor callable runs.
		if (updating) {
			return;
		}
		super.afterTextChanged(input);
		if (callable != null) {
			callable.methodToPass();
		}
	}

	public String getSelectedCurrencyCode() {
		// Position 0 gives the source code and position 1 the target code.
		return objects[spinner.getSelectedItemPosition()];
	}

	@Override
	public boolean isThisWriteOff() {
		// Slot 0 (the source currency) counts as a write-off. A position of -1 also counts as one.
		return spinner.getSelectedItemPosition() < 1;
	}

	public void selectCurrencyTo() {
		spinner.setSelection(1);
	}

	/**
	 * All fields must be assigned before resolveElements, because it reads objects, from and to.
	 * The postfix always shows the target currency.
	 */
	public void setCurrencyFromTo(long bankId, Currency from, Currency to, boolean twoWay) {
		fromBankId = bankId;

		objects[0] = from.getDisplayCode();
		this.from = from;
		postfix.setCode(to);
		objects[1] = to.getDisplayCode();
		this.to = to;

		resolveElements(twoWay);
	}

	public void setCurrencyFromTo(long bankId, Currency from, Currency to, boolean twoWay, boolean gone) {
		// When gone is true, both views are hidden after resolveElements has run, which overrides
		// whatever it chose.
		setCurrencyFromTo(bankId, from, to, twoWay);
		if (gone) {
			spinner.setVisibility(GONE);
			postfix.setVisibility(GONE);
		}
	}

	@Override
	public ConversionInOutPair getPair() {
		return new ConversionInOutPair(fromBankId, from, to);
	}

	@Override
	public boolean isCurrencyExchange() {
		return from != null && !from.equals(to);
	}

	protected void resolveElements(boolean twoWay) {
		// Either code empty: both views are hidden and the rounding is left unchanged.
		if (TextUtils.isEmpty(objects[0]) || TextUtils.isEmpty(objects[1])) {
			//no currency code
			spinner.setVisibility(GONE);
			postfix.setVisibility(GONE);
			return;
		}
		// Example: source and target are the same currency, or twoWay is set: only the postfix is
		// shown and the target's rounding is used. Different currencies without twoWay: the
		// spinner is shown so the user can pick a side.
		if (twoWay || !isCurrencyExchange()) {
			//one field available
			spinner.setVisibility(GONE);
			postfix.setVisibility(VISIBLE);
			setRoundDecimals(to.getRoundDecimals());
		} else {
			//two field available
			spinner.setVisibility(VISIBLE);
			postfix.setVisibility(GONE);
			((BaseAdapter) spinner.getAdapter()).notifyDataSetChanged();
			setRoundDecimals((spinner.getSelectedItemPosition() == 0 ? from : to).getRoundDecimals());
		}
	}

	public void setBonusImage(Long loyaltyId) {
		BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
		LoyaltySettings loyaltySettings = bankSettings == null ? null : bankSettings.getLoyaltySettingsById(loyaltyId);

		// With no matching loyalty settings the image is left as it was; it is not hidden.
		if (loyaltySettings != null) {
			imageBonus.setVisibility(VISIBLE);

			int color = loyaltySettings.getActiveColor(getContext());
			imageBonus.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			ImageWorker.loadLoyaltyIcon(null, loyaltySettings.getListIcon(), imageBonus);
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Invoked only on spinner selection changes, never on text edits.
	 */
	public interface Callback {
		void call();
	}
}
