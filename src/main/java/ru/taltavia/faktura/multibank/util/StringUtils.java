/*
 * Display text helpers: pulling digits out of a number, from/to phrases built from resource
 * strings and NumberUtils formatting, number-and-date hints, joining non-empty parts, a comparison
 * that treats empty as null, plurals, and reading a string in English whatever the app's locale
 * is.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;

/**
 * Small text helpers.
 */
public class StringUtils {

	/**
	 * The last count digits of a number (a card's, an account's).
	 */
	public static String getLastDigits(String number, int count) {
		if (number == null) {
			return null;
		}
		// Every non-digit is stripped first: "4276 **** 1234" with a count of 4 gives "1234". A
		// number shorter than count returns all its digits, and "abc" gives "".
		String digits = number.replaceAll("\\D", "");
		return digits.length() <= count ? digits : digits.substring(digits.length() - count);
	}

	/**
	 * "от 3" / "до 12" / "от 3 до 12".
	 */
	public static String generateFromTo(Context context, Integer start, Integer end) {
		StringBuilder builder = new StringBuilder();
		// With both bounds null the result is "", and a space is added only between two bounds.
		if (start != null) {
			builder.append(context.getString(R.string.core_from)).append(' ').append(NumberUtils.formatInteger(start));
		}
		if (end != null) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(context.getString(R.string.core_to)).append(' ').append(NumberUtils.formatInteger(end));
		}
		return builder.toString();
	}

	/**
	 * "1 000 ₽ – 50 000 ₽", or one bound with "от"/"до".
	 */
	public static String generateFromToAmountsWithDash(Context context, Double min, Currency minCurrency,
														Double max, Currency maxCurrency) {
		// amount returns null for a missing value, and that null decides which of the four forms
		// is used.
		String from = amount(min, minCurrency);
		String to = amount(max, maxCurrency);
		if (from != null && to != null) {
			return from + " – " + to;
		} else if (from != null) {
			return context.getString(R.string.core_from) + " " + from;
		} else if (to != null) {
			return context.getString(R.string.core_to) + " " + to;
		}
		return "";
	}

	private static String amount(Double value, Currency currency) {
		if (value == null) {
			return null;
		}
		String sum = NumberUtils.formatSum(value);
		// A null currency leaves the formatted sum without a symbol.
		return currency == null ? sum : sum + " " + currency.getCurrencySymbol();
	}

	/**
	 * "№ 12 от 01.02.2024" with the parts that are known.
	 */
	public static String generateHint(String number, String date, boolean withNumberSign) {
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(number)) {
			// Without the sign only the number itself is written.
			builder.append(withNumberSign ? "№ " : "").append(number);
		}
		if (!TextUtils.isEmpty(date)) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			// For example, an empty number with the date "01.02" gives "от 01.02".
			builder.append("от ").append(date);
		}
		return builder.toString();
	}

	/**
	 * Joins the non-empty parts with a space.
	 */
	public static String join(String first, String second) {
		return unite(" ", first, second);
	}

	/**
	 * Joins the non-empty parts with the separator.
	 */
	public static String unite(String separator, String... parts) {
		// Null and empty parts are both skipped, and the separator goes only between kept parts:
		// unite(", ", "a", null, "", "b") gives "a, b".
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				if (builder.length() > 0) {
					builder.append(separator);
				}
				builder.append(part);
			}
		}
		return builder.toString();
	}

	public static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Equal texts, an empty one counting as null.
	 */
	public static boolean compare(String first, String second) {
		// compare(null, "") is true, while compare("a", "A") is false because the check is
		// case-sensitive.
		return TextUtils.equals(TextUtils.isEmpty(first) ? null : first, TextUtils.isEmpty(second) ? null : second);
	}

	/**
	 * "5 услуг" with the right Russian plural.
	 */
	public static String formatServices(Context context, int count) {
		// count is passed twice: once to pick the plural form and once as the format argument.
		return context.getResources().getQuantityString(R.plurals.core_services, count, count);
	}

	/**
	 * The English text of a string (for analytics, which are kept in English).
	 */
	public static String getEnglishLocaleString(int resId) {
		Context context = FakturaApp.getAppContext();
		// A copy of the app's configuration is set to English, so the app's own locale is left
		// unchanged and a new context is built on every call.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(Locale.ENGLISH);
		return context.createConfigurationContext(configuration).getString(resId);
	}
}
