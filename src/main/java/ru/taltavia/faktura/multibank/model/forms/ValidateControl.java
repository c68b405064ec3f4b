/*
 * Base class for form fields. It inflates the subclass layout, binds the shared name, error,
 * divider, hint-button and input-layout views, and then lets the subclass find its own views.
 * Configuration comes from styleable XML attributes in the three-argument constructor, or from a
 * Field through setField. Validators and a default value are kept; the default is reapplied on
 * every attach with change events suppressed. Edits flow through onChangeEvent to a
 * ChangeEventHost fragment and then to callable and listener, and the divider colour shows the
 * error or accent state. Saved state round-trips the current value into defValue.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.view.ErrorTextView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;

public abstract class ValidateControl extends RelativeLayout implements Validate {
	/**
	 * Sentinel for setMarginContainer meaning "leave this margin unchanged", so -1 itself can
	 * never be set as a margin.
	 */
	public static int WITHOUT_CHANE_MARGIN = -1;
	/**
	 * Static, so it is shared by all controls. It is read only in initializeViews and
	 * setInverseReadOnlyState, so it affects only controls built after setInverse is called.
	 */
	protected static boolean inverse;
	protected List<Validator> validators;
	protected Callable callable;
	protected ChangeListener listener;
	protected View divider, hintBtn;
	protected TextView name;
	protected ErrorTextView error;
	protected TextInputLayout inputLayout;
	protected String defValue;
	/**
	 * onChangeEvent is passed to the host as its regEntry argument. ignoreChangeEvent keeps the
	 * host from being notified while the default value is being applied.
	 */
	private boolean onChangeEvent, ignoreChangeEvent;
	protected DataDroidFragment fragment;

	public ValidateControl(Context context) {
		super(context);
		initializeViews(context);
	}

	public ValidateControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeViews(context);
	}

	/**
	 * Only this constructor reads attributes. The indexes used are 3 hide name, 13 name text, 8
	 * required, 14 required warning, 2 change event, 0 big title, 1 default value and 7 read-only.
	 */
	public ValidateControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeViews(context);

		// attributes are read by their index in the Field styleable
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Field, defStyle, 0);

		if (name != null) {
			boolean hideName = a.getBoolean(3, false);
			if (hideName) {
				name.setVisibility(View.GONE);
			} else {
				String nameAttr = a.getString(13);
				if (!TextUtils.isEmpty(nameAttr)) {
					name.setText(nameAttr);
				}
			}
		}

		// A required field with no custom warning uses the shared REQUIRED_VALIDATOR; otherwise a
		// new REQUIRED validator carries the warning text.
		if (a.getBoolean(8, false)) {
			String warning = a.getString(14);
			addValidator(TextUtils.isEmpty(warning) ? Validator.REQUIRED_VALIDATOR
					: new Validator(Validator.ValidatorType.REQUIRED, null, warning));
		}

		if (a.getBoolean(2, false)) {
			onChangeEvent = true;
		}

		if (a.getBoolean(0, false)) {
			setBigTitle();
		}

		defValue = a.getString(1);

		// With null attrs, setReadOnly is not called and the subclass keeps its own initial state.
		if (attrs != null) {
			boolean readOnly = a.getBoolean(7, false);
			setReadOnly(readOnly);
		}
		a.recycle();
	}

	@LayoutRes
	protected abstract int getLayout();

	protected abstract void findViews();

	protected abstract boolean isReadOnly();

	protected abstract void setReadOnly(boolean readOnly);

	protected void setImeOptions(EditText editText) {
		int maxLines = TextViewCompat.getMaxLines(editText);
		// Only single-line editors get an action: "next" if a later sibling can take focus,
		// otherwise "done".
		if (maxLines == 1) {
			editText.setImeOptions(isNextChildFocusable() ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
		}
	}

	public abstract void setDefValue(String def);

	public void hideName() {
		if (name != null) name.setVisibility(GONE);
	}

	public void setName(int nameRes) {
		if (name != null) name.setText(nameRes);
	}

	public void setName(String name) {
		if (this.name != null) this.name.setText(name);
	}

	public String getName() {
		return name.getText().toString();
	}

	public void setErrorHint(String hintErrors) {
		if (error != null) error.setErrorHint(hintErrors);
	}

	public abstract String getValue();

	public void addValidator(Validator validator) {
		// A null validator is ignored. The list is created lazily on the first add.
		if (validator == null) {
			return;
		}
		if (validators == null) {
			validators = new ArrayList<>(5);
		}
		validators.add(validator);
	}

	public void clearValidators() {
		// With a null list, checkValidators and isRequired both return false.
		validators = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only ACTION_UP is checked. When stealNextAction returns true, the touch is consumed and
		// children never get it; unfocusPrevious always returns false, so it acts only through its
		// side effect.
		if (event.getAction() == MotionEvent.ACTION_UP && (stealNextAction() || unfocusPrevious())) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	protected boolean stealNextAction() {
		// The host is asked only when no child has focus. Its argument is true when this control
		// has no focusable children.
		return (!isChildrenFocused() && fragment instanceof ChangeEventHost
				&& ((ChangeEventHost) fragment).stealNextAction(!isChildrenFocusable()));
	}

	protected boolean unfocusPrevious() {
		ViewParent viewParent = getParent();
		// If the parent FormLayout uses hard focus requests, it is told to take the next action.
		// The touch still passes on because the method returns false.
		if (!isChildrenFocused() && viewParent instanceof FormLayout) {
			FormLayout parent = (FormLayout) viewParent;
			if (parent.isWithHardRequestFocus()) {
				parent.stealNextAction();
			}
		}
		return false;
	}

	protected boolean isNextChildFocusable() {
		ViewGroup parent = (ViewGroup) getParent();
		// Scans only the siblings after this control and needs a ViewGroup parent. A match
		// requires a visible ValidateControl whose isChildrenFocusable, false in this base class,
		// has been overridden to return true.
		for (int i = parent.indexOfChild(this) + 1; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == VISIBLE && child instanceof ValidateControl && ((ValidateControl) child).isChildrenFocusable()) {
				return true;
			}
		}
		return false;
	}

	protected void initializeViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(getLayout(), this);
		name = findViewById(ru.taltavia.faktura.avtogradbank.R.id.name);
		error = findViewById(R.id.error);
		divider = findViewById(com.warkiz.widget.R.id.divider);
		hintBtn = findViewById(R.id.hint_btn);
		inputLayout = findViewById(R.id.input_layout);

		// Runs after the shared views are bound so that subclasses can use them, and before
		// inverse styling, which touches divider and name.
		findViews();
		setSaveEnabled(true);

		if (inverse) {
			if (divider != null) {
				divider.setVisibility(GONE);
			}
			inverseName();
		}
	}

	protected void inverseName() {
		if (name != null) {
			name.setTextColor(Color.WHITE);
			name.setAllCaps(true);
		}
	}

	public void setField(Field field) {
		setTag(R.id.tag_req_key, field.getReqKey());
		setReadOnly(field.isReadOnly());
		if (name != null) {
			name.setText(field.getName());
		}
		// Replaces the validator list with the field's, dropping any added earlier. defValue is
		// applied on the next attach.
		validators = field.getValidators();
		onChangeEvent = field.isOnChangeEvent();
		defValue = field.getDefValue();
	}

	public void setCallable(Callable callable) {
		this.callable = callable;
	}

	public void setChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	public void callMethodToPass() {
		if (callable != null) {
			callable.methodToPass();
		}
		if (listener != null) {
			// Listener receives this view's id, so one listener can tell controls apart.
			listener.methodToPass(getId());
		}
	}

	public ValidateControl setReqKey(String reqKey) {
		setTag(R.id.tag_req_key, reqKey);
		return this;
	}

	public ValidateControl setFragment(DataDroidFragment fragment) {
		this.fragment = fragment;
		return this;
	}

	protected void onChangeEvent() {
		// Short-circuit order matters: while ignoreChangeEvent is set, validation does not run and
		// the host is skipped. The host is also skipped when the value fails validateSoft, the
		// form is updating, or the fragment is not added. callMethodToPass runs in every case.
		if (!ignoreChangeEvent && validateSoft() && fragment instanceof ChangeEventHost) {
			ChangeEventHost host = (ChangeEventHost) fragment;
			if (!host.isUpdatingForm() && host.isAdded()) {
				host.onChangeEvent(getReqKey(), onChangeEvent);
			}
		}
		callMethodToPass();
	}

	protected boolean isRequired() {
		if (validators != null && !validators.isEmpty()) {
			for (Validator validator : validators) {
				// True as soon as any REQUIRED validator is found.
				if (validator.getType() == Validator.ValidatorType.REQUIRED) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isOnChangeEvent() {
		return onChangeEvent;
	}

	public void setOnChangeEvent(boolean onChangeEvent) {
		this.onChangeEvent = onChangeEvent;
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public FieldToServer createFieldToServer() {
		return new FieldToServer(getReqKey(), getValue());
	}

	@Override
	public boolean validateSoft() {
		return validate();
	}

	public String getReqKey() {
		return (String) getTag(R.id.tag_req_key);
	}

	public ValidateControl hideErrorHard() {
		if (error != null) error.hideErrorHard();
		return this;
	}

	public boolean hasError() {
		return error != null && error.hasError();
	}

	/**
	 * Value written into saved state; subclasses may store something other than getValue.
	 */
	protected String getFakeServerValue() {
		return getValue();
	}

	public void showError(String errorMsg) {
		if (error != null) {
			error.showError(errorMsg);
		}
		setState(UiUtils.ERROR_COLOR);
	}

	protected void hideError() {
		hideError(false);
	}

	/**
	 * forceAccent picks the accent colour over the neutral divider colour once the error is
	 * cleared.
	 */
	protected void hideError(boolean forceAccent) {
		if (error != null) {
			error.hideError();
		}
		setState(forceAccent ? UiUtils.ACCENT_COLOR : UiUtils.DIVIDER_COLOR);
	}

	protected void setAccent() {
		// No change while an error is shown, so the error colour is not overwritten by focus
		// styling.
		if (hasError()) return;
		setState(UiUtils.ACCENT_COLOR);
	}

	protected void hideAccent() {
		if (hasError()) return;
		setState(UiUtils.DIVIDER_COLOR);
	}

	protected void setState(int color) {
		if (divider != null) {
			divider.setBackgroundColor(color);
		}
	}

	protected void setInverseReadOnlyState(View view, boolean readOnly) {
		if (inverse) {
			view.setBackgroundResource(readOnly ? R.drawable.item_bg_rounded_disabled_padding : R.drawable.item_bg_rounded_selectable);
		}
	}

	public void setTooltip(String hintText) {
		// An empty hint does nothing, so the button keeps its current visibility. For a
		// TextInputEditText value, the end padding is widened to padding_40 to leave room for the
		// button.
		if (!TextUtils.isEmpty(hintText)) {
			hintBtn.setVisibility(VISIBLE);
			View value = findViewById(R.id.value);
			if (value instanceof TextInputEditText) {
				final int padding = (int) getContext().getResources().getDimension(R.dimen.padding_medium);
				value.setPadding(padding, padding, (int) getContext().getResources().getDimension(R.dimen.padding_40), padding);
			}
			final String hint = UiUtils.convertAsHtml(hintText);
			// Tooltip id 101 is anchored above the button, shows after a 300 ms delay, closes on
			// an outside touch or after 6000 ms, and is no wider than the control at click time.
			hintBtn.setOnClickListener((view) -> new TooltipManager(getContext()).show(new TooltipManager.Builder(101)
					.anchor(hintBtn, TooltipManager.Gravity.TOP)
					.closePolicy(TooltipManager.ClosePolicy.TouchOutside, 6000)
					.showDelay(300)
					.text(hint)
					.maxWidth(getWidth())
					.toggleArrow(true)
					.withStyleId(R.style.ToolTip)
					.build()));
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		// This value returns as defValue in onRestoreInstanceState and is applied on the next
		// onAttachedToWindow.
		ss.value = getFakeServerValue();
		return ss;
	}

	/**
	 * Lets subclasses get the RelativeLayout state without passing through this class's override.
	 */
	protected Parcelable getViewSuperState() {
		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState) state;
		// Only defValue is restored here; the visible value changes when setDefValue runs on
		// attach.
		defValue = ss.value;
		super.onRestoreInstanceState(ss.getSuperState());
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Children's own state is neither saved nor restored unless a subclass returns true; the
		// value round-trips through SavedState instead.
		if (saveChildrenState()) {
			super.dispatchSaveInstanceState(container);
		} else {
			super.dispatchFreezeSelfOnly(container);
		}
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		if (saveChildrenState()) {
			super.dispatchRestoreInstanceState(container);
		} else {
			super.dispatchThawSelfOnly(container);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// The flag stops setDefValue from reaching the host through onChangeEvent. callable and
		// listener can still be called.
		ignoreChangeEvent = true;
		setDefValue(defValue);
		ignoreChangeEvent = false;
		super.onAttachedToWindow();
	}

	protected boolean saveChildrenState() {
		return false;
	}

	protected boolean isChildrenFocusable() {
		return false;
	}

	protected boolean isChildrenFocused() {
		return false;
	}

	protected boolean checkValidators() {
		// Validators run only when some exist and the control is editable and visible.
		return (validators != null && !validators.isEmpty() && !isReadOnly() && getVisibility() == VISIBLE);
	}

	public ValidateControl setBigTitle() {
		if (name != null) {
			UiUtils.setStyleCompat(name, FormLayout.getTitleStyleRes());
		}
		return this;
	}

	public ValidateControl setColorTitle() {
		if (name != null) {
			UiUtils.setStyleCompat(name, R.style.ColorTitle);
		}
		return this;
	}

	public static void setInverse(boolean inverse) {
		ValidateControl.inverse = inverse;
	}

	/**
	 * Formats the field's default value, not this control's current value; the local defValue
	 * shadows the field of the same name. Examples: PERIOD "a#b" gives "a - b"; DATE returns null
	 * if parsing fails; COMBOBOX returns null when no item id matches.
	 */
	public String getFormatValue(Field field, Currency currency) {
		Field.Input input = field.getInput();
		String defValue = field.getDefValue();
		if (TextUtils.isEmpty(defValue) || input == null) {
			return defValue;
		}
		switch (input) {
			case AGREEMENT:
			case CHECKBOX:
				return getContext().getString(CheckboxControl.isTrue(defValue) ? R.string.yes : R.string.no);
			case DATE:
				Date date = TimeUtils.parseDateFromServer(defValue);
				return date != null ? TimeUtils.formatUserDate(date) : null;
			case PERIOD:
				return defValue.replace("#", " - ");
			case CURRENCYBOX:
			case TEXTBOX:
				// TEXTBOX gets a sum and currency suffix only when the field is a sum, and only if
				// formatSum returns a non-empty result.
				if (input == Field.Input.CURRENCYBOX || field.isSum()) {
					String formattedSum = NumberUtils.formatSum(defValue);
					if (!TextUtils.isEmpty(formattedSum)) {
						return formattedSum + " " + SumTextView.formatCurrency(currency, false);
					}
				}
				return defValue;
			case COMBOBOX:
				if (field.getValues() != null) {
					for (SelectItem item : field.getValues()) {
						if (defValue.equals(item.getId())) {
							return item.getName();
						}
					}
				}
				return null;
			default:
				return defValue;
		}
	}

	@Override
	public String getLabel() {
		return name == null ? null : name.getText().toString();
	}

	/**
	 * Carries the saved value string after the parent's state.
	 */
	protected static class SavedState extends BaseSavedState {
		protected String value;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			// Read order must match writeToParcel: the parent state first, then value.
			value = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(value);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	public void setMarginContainer(int marginTop, int marginBottom, int marginStart, int marginEnd) {
		ViewGroup container = findViewById(R.id.container);
		if (container != null) {
			// Assumes the container has RelativeLayout parameters. If there is no container,
			// nothing happens.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
			if (marginBottom != WITHOUT_CHANE_MARGIN) {
				lp.bottomMargin = marginBottom;
			}
			if (marginTop != WITHOUT_CHANE_MARGIN) {
				lp.topMargin = marginTop;
			}
			if (marginStart != WITHOUT_CHANE_MARGIN) {
				lp.setMarginStart(marginStart);
			}
			if (marginEnd != WITHOUT_CHANE_MARGIN) {
				lp.setMarginEnd(marginEnd);
			}
			container.setLayoutParams(lp);
		}
	}

	/**
	 * Implemented by the fragment set through setFragment; onChangeEvent and stealNextAction act
	 * on the host only when it implements this.
	 */
	public interface ChangeEventHost {
		boolean stealNextAction(boolean isEndOfForm);

		boolean isAdded();

		void onChangeEvent(String reqKey, boolean regEntry);

		boolean isUpdatingForm();
	}
}
