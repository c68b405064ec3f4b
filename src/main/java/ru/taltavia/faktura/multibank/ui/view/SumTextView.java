/*
 * Renders a money amount followed by a currency symbol as styled text. Each setSum variant formats
 * the number into amount. It then passes the sign of the sum and the currency to updateText, which
 * picks the text colour by sign and calls updateFormatting. updateFormatting builds the spannable
 * string and tints the currency and fractional parts via getColorSpan. Colours, sizes and flags
 * come from XML attributes read in initTypeface or from setters. Call those setters before setting
 * the sum, since formatting reads them at that moment.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.ui.inner.RobotoTypefaceSpan;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;

public class SumTextView extends RobotoTextView {
	private static final int COIN_COLOR = R.color.text_9397A1_60;
	/**
	 * Коэффициент уменьшения валюты
	 */
	public static final float PROPORTION = 0.75f;
	private String amount;
	private int currencySize;
	private int positiveSumColor;
	private int negativeSumColor;
	private int zeroSumColor;
	private String currencyTypeface;
	private boolean hideRur;
	private boolean isCourse;
	private boolean isCoinShow = false;
	private int secondColor;
	private boolean isSmallCurrency = false;
	private String code;
	private Currency shownCurrency;

	public SumTextView(Context context) {
		super(context);
	}

	public SumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Promocode currencies show their display code as is; other currencies go through formatCode.
	 * A null currency yields null, which later formatting treats as no symbol.
	 */
	public static String formatCurrency(Currency currency, boolean hideRur) {
        if (currency == null) {
			return null;
		}
		if (currency.isPromocode()) {
			return currency.getDisplayCode();
		}
		return formatCode(currency.getCode(), hideRur);
	}

	/**
	 * Takes a colour resource id, not a colour value, and resolves it immediately. A non-zero
	 * result overrides every other tint in getColorSpan.
	 */
	public void setSecondColor(int secondColor) {
		this.secondColor = getResources().getColor(secondColor);
	}

	/**
	 * Known ISO codes map to symbols, and unknown codes are returned unchanged. Every ruble
	 * spelling becomes the localized ruble string, or an empty string when hideRur is set, so the
	 * sum is shown without a symbol.
	 */
	public static String formatCode(String currencyCode, boolean hideRur) {
		if(TextUtils.isEmpty(currencyCode)) {
			return "";
		}
		switch (currencyCode) {
			case "USD":
				return "$";
			case "EUR":
				return "€";
			case "KZT":
				return "\u20B8";
			case "CHF":
				return "₣";
			case "GBP":
				return "₤";
            case "RUB":
            case "RUR":
			case "\u0440.":
			case "\u0440\u0443\u0431.":
                return !hideRur ? FakturaApp.getAppContext().getString(R.string.ruble) : "";
            case "UAH":
                return "₴";
			case "CZK":
				return "Kč";
			case "PLN":
				return "zł";
            default:
                return currencyCode;
		}
	}

	@Override
	public void initTypeface(Context context, AttributeSet attrs) {
		super.initTypeface(context, attrs);
		if (!IS_SUPPORTED_RUBLE && ROBOTO_REGULAR.equals(typefaceValue)) {
			setFontIfNeeded(ROBOTO_REGULAR);
		}

		if (attrs != null) {
			// Attributes are read by their position in the SumTextView styleable array, so
			// reordering that declaration changes which value lands in which field.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SumTextView);

			currencySize = a.getDimensionPixelSize(1, 0);
			currencyTypeface = a.getString(0);
			hideRur = a.getBoolean(2, false);
			isCourse = a.getBoolean(3, false);
			// A positiveSumColor of 0 (attribute absent) turns off sign-based colouring and the
			// "+" prefix in updateText.
			positiveSumColor = a.getColor(5, 0);
			// The zero colour is the text colour in effect at inflation, and negative sums fall
			// back to it when no negative colour is given.
			zeroSumColor = getCurrentTextColor();
			negativeSumColor = a.getColor(4, zeroSumColor);
			secondColor = a.getColor(6, 0);
			a.recycle();
		}
	}

	public void setAllColors(int color) {
		setTextColor(color);
		// Because positiveSumColor becomes the given colour, a non-zero colour also enables the
		// "+" prefix for positive sums.
		zeroSumColor = negativeSumColor = positiveSumColor = color;
	}


	public void setHideRur(boolean hideRur) {
		this.hideRur = hideRur;
		// Only currencies passed as Currency objects can be rebuilt here. After setSum with a raw
		// code string, shownCurrency is null and the old symbol stays.
		if (shownCurrency != null)
			code = formatCurrency(shownCurrency, hideRur);
		if(!TextUtils.isEmpty(amount))
		updateFormatting();
	}

	public void setSumWithCoin(Double sum, Currency currency, boolean hideRur){
		// isCoinShow is only ever set to true in this class, so coin tinting persists for later
		// calls on the same view.
		isCoinShow = true;
		setSum(sum, currency, hideRur);
	}


	public void setSum(Double sum, Currency currency, boolean hideRur) {
		this.hideRur = hideRur;
		setSum(sum, currency);
	}

	public void setSum(String prefix, Double sum, Currency currency) {
		// A null sum hides the view instead of showing an empty amount.
		if (sum != null) {
			amount = prefix + " " + NumberUtils.formatSum(sum);
			updateText(sum.compareTo(0d), currency);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void setSumWithCoin(String prefix, Double sum, Currency currency){
		isCoinShow = true;
		setSum(prefix, sum, currency);
	}

	public void setSum(Double sum, String currencyCode, int fractionNumbers) {
		amount = NumberUtils.formatAnySum(sum, fractionNumbers);
		// Clearing shownCurrency keeps setHideRur from replacing this raw code with a previously
		// shown currency's symbol.
		shownCurrency = null;
		updateText(sum == null ? 0 : sum.compareTo(0d), currencyCode);
	}

	public void setSum(Double sum, Currency currency) {
		amount = isCourse ? NumberUtils.formatCourseValue(sum) : NumberUtils.formatSum(sum);
		updateText(sum == null ? 0 : sum.compareTo(0d), currency);
	}

	public void setSumWithCurrencyColor(Double sum, Currency currency) {
		amount = isCourse ? NumberUtils.formatCourseValue(sum) : NumberUtils.formatSum(sum);
		updateText(sum == null ? 0 : sum.compareTo(0d), currency);
	}

	public void setSum(BigDecimal sum, Currency currency) {
		amount = NumberUtils.formatSum(sum);
		updateText(sum == null ? 0 : sum.compareTo(BigDecimal.ZERO), currency);
	}

	public void setTextWithSum(String formattedAmount, Currency currency) {
		amount = formattedAmount;
		// Sign 0 means a pre-formatted amount gets the zero colour and never a "+" prefix.
		updateText(0, currency);
	}

	public void setCode(Currency currency) {
		// Shows only the symbol, with rubles always visible, and bypasses the amount formatting
		// entirely.
		setText(formatCurrency(currency, false));
	}

	public String getAmount() {
		return amount;
	}

	public void setSmallCurrency(boolean setSmallCurrency) {
		this.isSmallCurrency = setSmallCurrency;
	}

	private void updateText(int sum, Currency currency) {
		shownCurrency = currency;
		updateText(sum, formatCurrency(currency, hideRur));
	}

	/**
	 * sum is a compareTo result, not the amount. For example, 12.5 gives 1, which prepends "+" and
	 * applies positiveSumColor. The colour must be set before updateFormatting, because
	 * getColorSpan reads getCurrentTextColor.
	 */
	private void updateText(int sum, String currencyCode) {
		code = currencyCode;
		if (TextUtils.isEmpty(amount)) {
			setText(null);
		} else {
			if (positiveSumColor != 0) {
				if (sum > 0) {
					amount = "+" + amount;
					setTextColor(positiveSumColor);
				} else if (sum == 0) {
					setTextColor(zeroSumColor);
				} else {
					setTextColor(negativeSumColor);
				}
			}
			updateFormatting();
		}
	}

	private void updateFormatting() {
		String currencyWithSpace = formatCurrencyWithSpace(code);
		// The absolute size and typeface spans start at amount.length(), so they also cover the
		// space before the symbol.
		boolean needCurSize = !TextUtils.isEmpty(currencyWithSpace) && currencySize > 0;
		// For amount "1 234,56" and code "$", text is "1 234,56 $". The currency span then covers
		// " $".
		String text = amount + currencyWithSpace;
		Spannable spannableString = new SpannableString(text);
		if(!currencyWithSpace.isEmpty())
			spannableString.setSpan(getColorSpan(getCurrentTextColor()),
					text.indexOf(currencyWithSpace), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		formatFractional(spannableString);
		if(needCurSize) {
			spannableString.setSpan(new AbsoluteSizeSpan(currencySize)
					, amount.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (!TextUtils.isEmpty(currencyTypeface)) {
				spannableString.setSpan(new RobotoTypefaceSpan(getContext(), currencyTypeface)
						, amount.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (isSmallCurrency && !currencyWithSpace.isEmpty()) {
			spannableString.setSpan(new RelativeSizeSpan(PROPORTION),
					text.indexOf(currencyWithSpace), text.length(), 0);
			spannableString.setSpan(getColorSpan(getCurrentTextColor()),
			text.indexOf(currencyWithSpace), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		setText(spannableString);
	}

	/**
	 * Tints each comma-started fragment up to the next space or the end of amount. For "1 234,56",
	 * the comma is at index 5 and no space follows, so ",56" gets the span over indices 5 to 8.
	 * Searching again from 8 finds no comma and ends the loop.
	 */
	private void formatFractional(Spannable spannableString) {
		int index = amount.indexOf(",");
		int indexEnd = amount.indexOf(" ", index);
		while (index != -1) {
			if (indexEnd == -1) {
				indexEnd = amount.length();
			}
			spannableString.setSpan(getColorSpan(getCurrentTextColor()),
					index, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = amount.indexOf(",", indexEnd);
			indexEnd = amount.indexOf(" ", index);
		}
	}

	private Object getColorSpan(int textColor) {
		// The order of checks matters. In coin mode, the accent, positive and negative text
		// colours fall into the coin branch before their own branches are reached. Any colour not
		// listed gets the translucent white fallback.
		if (secondColor != 0) {
			return new ForegroundColorSpan(secondColor);
		} else if (textColor == getContext().getResources().getColor(R.color.text_3D4047)
				|| textColor == getContext().getResources().getColor(R.color.text_555963)
				|| textColor == getContext().getResources().getColor(R.color.primary_text)) {
			return new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_9397A1));
		} else if(textColor == getContext().getResources().getColor(R.color.app_blue_2)){
			return new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_blue_2_A70));
		} else if (textColor == getContext().getResources().getColor(R.color.accent_text)) {
			return new ForegroundColorSpan(getContext().getResources().getColor(R.color.accent_text));
		} else if(isCoinShow) {
			return new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_9397A1_60));
		} else if (textColor == getContext().getResources().getColor(R.color.accent_color)){
			return new ForegroundColorSpan(getContext().getResources().getColor(R.color.logo_btn_bg_75));
		} else if (textColor == getContext().getResources().getColor(R.color.app_positive_sum)){
			return new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_positive_sum_coin));
		} else if (textColor == getContext().getResources().getColor(R.color.app_negative_sum)){
			return new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_negative_sum_coin));
		} else
			return new ForegroundColorSpan(getContext().getResources().getColor(R.color.white_A75_color_filter));
	}

	private String formatCurrencyWithSpace(String currencyCode) {
		// Null or empty codes yield "", which the callers test to skip all currency spans.
		return TextUtils.isEmpty(currencyCode) ? "" : " " + currencyCode;
	}
}
