/*
 * Caches the exchange rates received for each currency pair and turns them into a rate and a
 * converted sum for the transfer screen. Rates enter through put, which notifies the
 * CrunchCallback, or are restored by create from the Bundle that saveState filled. getRate derives
 * a cross rate through roubles, calculate applies it to the typed sum, and updateHintCourse writes
 * the result into a TextView it creates on first use. shownCalculatedSum remembers the last sum
 * displayed, so recalculatedExchangeRates can tell whether newer rates changed it.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.NumberUtils;

/**
 * The exchange of a transfer between accounts in different currencies: keeps the rates the bank
 * sent for each currency pair, works out the rate and the sum on the other side for the sum typed,
 * and shows them in a line under the sum field.
 */
public class Courses {

	private static final String PAIRS_KEY = "courses.pairs";
	private static final String RATES_KEY = "courses.rates";

	/**
	 * The screen of the transfer.
	 */
	public interface CoursesView extends Currency.FormHost {
		CoursesSumView getSumView();

		/**
		 * The text to show instead of the rate: 0 for the rate itself, R.string.empty for nothing.
		 */
		@StringRes
		int getCoursesText();

		@Nullable
		Courses getCourses();
	}

	/**
	 * The sum field of the transfer: the sum, the currency pair and on which side the sum is.
	 */
	public interface CoursesSumView {
		Double getDoubleValue();

		boolean isThisWriteOff();

		ConversionInOutPair getPair();

		boolean isCurrencyExchange();
	}

	/**
	 * Told when the bank has sent new rates (the old quote is no longer valid).
	 */
	public interface CrunchCallback {
		void onCrunch();
	}

	private final CoursesView view;
	private final View content;
	private final HashMap<ConversionInOutPair, ConversionRates> rates = new HashMap<>();
	private CrunchCallback crunchCallback;
	private TextView hintView;
	private Integer textColor;
	/**
	 * The converted sum last put into the hint line, or null when none has been shown since the
	 * last account change.
	 */
	private Double shownCalculatedSum;

	private Courses(CoursesView view, View content) {
		this.view = view;
		this.content = content;
	}

	public static Courses create(@Nullable Bundle savedInstanceState, CoursesView view, View content) {
		Courses courses = new Courses(view, content);
		if (savedInstanceState != null) {
			ArrayList<ConversionInOutPair> pairs = savedInstanceState.getParcelableArrayList(PAIRS_KEY);
			ArrayList<ConversionRates> savedRates = savedInstanceState.getParcelableArrayList(RATES_KEY);
			if (pairs != null && savedRates != null) {
				// The two lists are paired by index, so restoring stops at the shorter one;
				// saveState writes them in the same key order.
				for (int i = 0; i < pairs.size() && i < savedRates.size(); i++) {
					courses.rates.put(pairs.get(i), savedRates.get(i));
				}
			}
		}
		return courses;
	}

	public void setCrunchCallback(CrunchCallback crunchCallback) {
		this.crunchCallback = crunchCallback;
	}

	public void setTextColor(int color) {
		textColor = color;
		if (hintView != null) {
			hintView.setTextColor(color);
		}
	}

	/**
	 * The rates the bank sent for the pair replace the known ones.
	 */
	public void put(ConversionInOutPair pair, ConversionRates conversionRates) {
		rates.put(pair, conversionRates);
		// The callback fires on every put, even when the new rates equal the old ones.
		if (crunchCallback != null) {
			crunchCallback.onCrunch();
		}
	}

	public void accountChanged() {
		// Forgetting the shown sum keeps recalculatedExchangeRates from comparing against a quote
		// made for another account.
		shownCalculatedSum = null;
		updateHintCourse(true);
	}

	/**
	 * Shows the rate and the sum on the other side for the sum now typed (or the screen's text in
	 * place of them).
	 */
	public void updateHintCourse(boolean show) {
		TextView hint = getHintView();
		if (hint == null) {
			return;
		}
		int textRes = view.getCoursesText();
		String text;
		// A show of false or a getCoursesText of R.string.empty hides the line, any other non-zero
		// resource is shown as it is, and 0 asks for the computed rate.
		if (!show || textRes == R.string.empty) {
			text = null;
		} else if (textRes != 0) {
			text = content.getContext().getString(textRes);
		} else {
			text = formatRate();
		}
		hint.setText(text);
		hint.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Works the sum on the other side out again with the rates known now; true (and the line
	 * updated) when it differs from the one the client was shown.
	 */
	public boolean recalculatedExchangeRates(CoursesSumView sumView) {
		Double calculated = calculate(sumView);
		// Both sums are rounded to kopecks, so a real change is at least 0.01 and the 0.005 bound
		// only absorbs floating error. When nothing has been shown yet, the result is false and
		// the line is left alone.
		boolean changed = calculated != null && shownCalculatedSum != null
				&& Math.abs(calculated - shownCalculatedSum) >= 0.005;
		if (changed) {
			updateHintCourse(true);
		}
		return changed;
	}

	/**
	 * The rate of the current pair: how many units of the currency written on go for one unit of
	 * the currency written off; null when it is not known.
	 */
	public Double getCurrentRate() {
		return getRate(view.getSumView());
	}

	/**
	 * The sum on the other side of the exchange for the sum typed; null when it can't be worked out.
	 */
	public Double getCurrentCalculatedSum() {
		return calculate(view.getSumView());
	}

	public void saveState(Bundle outState) {
		// Both lists come from iterating the same unmodified map, so their orders agree and create
		// can pair them by index.
		outState.putParcelableArrayList(PAIRS_KEY, new ArrayList<>(rates.keySet()));
		ArrayList<ConversionRates> values = new ArrayList<>();
		for (ConversionInOutPair pair : rates.keySet()) {
			values.add(rates.get(pair));
		}
		outState.putParcelableArrayList(RATES_KEY, values);
	}

	private String formatRate() {
		CoursesSumView sumView = view.getSumView();
		Double rate = getRate(sumView);
		if (sumView == null || rate == null) {
			return null;
		}
		ConversionInOutPair pair = sumView.getPair();
		StringBuilder text = new StringBuilder(content.getContext().getString(R.string.exchange_rate_comment))
				.append(": 1 ").append(pair.getFrom().getDisplayCode())
				.append(" = ").append(NumberUtils.formatCourseValue(rate))
				.append(' ').append(pair.getTo().getDisplayCode());
		Double calculated = calculate(sumView);
		// Recorded only when the rate line is built, so recalculatedExchangeRates compares against
		// the sum the client last saw there.
		shownCalculatedSum = calculated;
		if (calculated != null) {
			Currency other = sumView.isThisWriteOff() ? pair.getTo() : pair.getFrom();
			text.append(", ").append(NumberUtils.formatSum(calculated)).append(' ').append(other.getDisplayCode());
		}
		return text.toString();
	}

	private Double calculate(CoursesSumView sumView) {
		Double rate = getRate(sumView);
		Double sum = sumView == null ? null : sumView.getDoubleValue();
		// A zero rate is refused because the credited-side branch divides by it.
		if (rate == null || sum == null || rate == 0) {
			return null;
		}
		// Example: with a rate of 90 (1 USD = 90 RUB), 100 USD written off gives 9000 RUB, and
		// 9000 RUB to be credited gives 100 USD. The result is rounded to two places, so 1234.567
		// becomes 1234.57.
		double value = sumView.isThisWriteOff() ? sum * rate : sum / rate;
		return Math.round(value * 100) / 100.0;
	}

	private Double getRate(CoursesSumView sumView) {
		if (sumView == null || !sumView.isCurrencyExchange()) {
			return null;
		}
		ConversionInOutPair pair = sumView.getPair();
		ConversionRates pairRates = rates.get(pair);
		if (pairRates == null || pair.getFrom() == null || pair.getTo() == null) {
			return null;
		}
		// The cross rate goes through roubles: the debited currency at the bank's buy price over
		// the credited one at its sell price. For example, USD bought at 90 against EUR sold at
		// 100 gives 0.9 EUR per USD.
		Double fromInRub = rubles(pairRates.getRates(), pair.getFrom(), false);
		Double toInRub = rubles(pairRates.getRates(), pair.getTo(), true);
		if (fromInRub == null || toInRub == null || toInRub == 0) {
			return null;
		}
		return fromInRub / toInRub;
	}

	/**
	 * What one unit of the currency is worth in roubles: the bank buys what is written off and
	 * sells what is written on.
	 */
	private static Double rubles(List<CurrencyRate> list, Currency currency, boolean bankSells) {
		if (Currency.isRu(currency.getCode())) {
			return 1.0;
		}
		for (CurrencyRate rate : list) {
			if (currency.equals(rate.getCurrency()) && rate.getValues() != null && !rate.getValues().isEmpty()) {
				CourseValue value = rate.getValues().get(0);
				// When the wanted side is missing, the other side's price stands in for it, so a
				// rate with only a buy price serves both directions.
				Double price = bankSells ? value.getSale() : value.getBuy();
				if (price == null) {
					price = bankSells ? value.getBuy() : value.getSale();
				}
				Double unit = value.getUnit();
				// Prices are quoted per lot: 60 for a unit of 100 yen gives 0.6 per yen. A missing
				// or zero unit counts as one.
				return price == null ? null : unit == null || unit == 0 ? price : price / unit;
			}
		}
		return null;
	}

	private TextView getHintView() {
		if (hintView != null) {
			return hintView;
		}
		CoursesSumView sumView = view.getSumView();
		// The line can only be placed when the sum field is itself a View inside a ViewGroup;
		// otherwise updateHintCourse shows nothing.
		if (!(sumView instanceof View) || !(((View) sumView).getParent() instanceof ViewGroup)) {
			return null;
		}
		View sum = (View) sumView;
		ViewGroup parent = (ViewGroup) sum.getParent();
		hintView = new TextView(sum.getContext());
		hintView.setVisibility(View.GONE);
		if (textColor != null) {
			hintView.setTextColor(textColor);
		}
		// The view is inserted directly after the sum field and created only once; a colour set
		// earlier through setTextColor is applied here.
		parent.addView(hintView, parent.indexOfChild(sum) + 1);
		return hintView;
	}
}
