/*
 * Formats a period in Russian whatever the app language is. A whole month is shown as a
 * capitalised standalone month name; otherwise each end is formatted with its own year, and ends
 * that format the same collapse into one.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Names of periods for the period pickers: a whole month is "Январь 2024", any other period
 * "1 янв. – 15 февр. 2024".
 */
public class PeriodUtils {

	private static final Locale RU = new Locale("ru");

	public static String getNameForPeriod(Context context, boolean hideDay, Calendar from, Calendar to) {
		if (from == null && to == null) {
			return "";
		}
		if (from != null && to != null && isOneMonth(from, to)) {
			// LLLL gives the standalone month name, which starts lowercase in Russian, hence the
			// capitalisation.
			String month = new SimpleDateFormat("LLLL yyyy", RU).format(from.getTime());
			return Character.toUpperCase(month.charAt(0)) + month.substring(1);
		}
		String pattern = hideDay ? "LLL yyyy" : "d MMM yyyy";
		SimpleDateFormat format = new SimpleDateFormat(pattern, RU);
		String start = from == null ? "" : format.format(from.getTime());
		String end = to == null ? "" : format.format(to.getTime());
		// For example, with hideDay set and both dates in the same month, both ends read the same
		// and only one is returned.
		return start.equals(end) ? start : start + " – " + end;
	}

	/**
	 * The period is one whole calendar month.
	 */
	public static boolean isOneMonth(Calendar from, Calendar to) {
		if (from == null || to == null) {
			return false;
		}
		// Time of day is ignored: the 1st to the 30th of a 30-day month is true, and the 1st to
		// the 29th is false.
		return from.get(Calendar.YEAR) == to.get(Calendar.YEAR)
				&& from.get(Calendar.MONTH) == to.get(Calendar.MONTH)
				&& from.get(Calendar.DAY_OF_MONTH) == 1
				&& to.get(Calendar.DAY_OF_MONTH) == to.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
