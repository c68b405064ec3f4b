/*
 * Converts between Date values and the strings of the server and the screens. Every call builds a
 * fresh SimpleDateFormat with the Russian locale, so no formatter is shared between threads and
 * month names come out in Russian. Parsing tries several patterns in turn and returns null instead
 * of throwing. The history, substring and formatting helpers rely on the "dd.MM.yyyy HH:mm:ss"
 * shape, with the date and time split at the first space. The time-zone and interval helpers read
 * the device clock.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.taltavia.faktura.multibank.R;

/**
 * Dates as the server sends them ("dd.MM.yyyy", with " HH:mm:ss" for a moment) and as the screens
 * show them.
 */
public class TimeUtils {

	private static final String SERVER_DATE = "dd.MM.yyyy";
	private static final String SERVER_DATE_TIME = "dd.MM.yyyy HH:mm:ss";
	/**
	 * Fixes the month names of the word formats, such as "d MMMM yyyy" and "LLLL yyyy", to Russian
	 * regardless of the device language.
	 */
	private static final Locale RU = new Locale("ru");

	/**
	 * Builds a new instance per call because SimpleDateFormat keeps mutable parse state and must
	 * not be shared across threads.
	 */
	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern, RU);
	}

	/**
	 * A server date or date-time; null when empty or not a date.
	 */
	public static Date parseDateFromServer(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		String text = value.trim();
		// The order matters because parse(String) may stop before the end of the text. If
		// "dd.MM.yyyy" were tried first, it would accept "05.03.2024 10:20:30" and drop the time,
		// so the longer date-time patterns go first.
		for (String pattern : new String[]{SERVER_DATE_TIME, "dd.MM.yyyy HH:mm", SERVER_DATE, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
			try {
				SimpleDateFormat format = format(pattern);
				// Non-lenient parsing rejects out-of-range fields, for example month 13, instead
				// of rolling them into the following year.
				format.setLenient(false);
				return format.parse(text);
			} catch (ParseException ignored) {
			}
		}
		// Reached only when every pattern failed.
		return null;
	}

	public static Date parseViewDateFormat(String value) {
		// Accepts exactly the same patterns as server dates.
		return parseDateFromServer(value);
	}

	public static String formatServerDate(Date date) {
		return date == null ? null : format(SERVER_DATE).format(date);
	}

	public static String formatDate(Date date) {
		return date == null ? null : format(SERVER_DATE).format(date);
	}

	public static String formatUserDate(Date date) {
		return date == null ? null : format("d MMMM yyyy").format(date);
	}

	public static String formatCallsTime(Date date) {
		return date == null ? null : format(SERVER_DATE_TIME).format(date);
	}

	public static String formatTestTime(Date date) {
		return date == null ? null : format("HH:mm:ss.SSS").format(date);
	}

	public static String formatMonthAndYear(Context context, Date date) {
		// "LLLL" is the standalone month form, so the month name appears on its own rather than in
		// the form used inside a full date.
		return date == null ? null : format("LLLL yyyy").format(date);
	}

	/**
	 * "Сегодня", "Вчера" or the date in words, for a server date.
	 */
	public static String formatHistoryDate(String date, Context context) {
		Date parsed = parseDateFromServer(date);
		if (parsed == null || context == null) {
			// Text that is not a date, or a missing context, comes back unchanged so the caller
			// can still show something.
			return date;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(parsed);
		Calendar today = Calendar.getInstance();
		if (sameDay(day, today)) {
			return context.getString(R.string.core_today);
		}
		// Shifting "today" back one day also crosses month and year borders. For example, 1
		// January is compared with 31 December of the year before.
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(day, today)) {
			return context.getString(R.string.core_yesterday);
		}
		return formatUserDate(parsed);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Both calendars use the device time zone, so "same day" means the same local calendar
		// day.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isCurrentMonth(Calendar calendar) {
		Calendar now = Calendar.getInstance();
		// A null calendar gives false.
		return calendar != null && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH);
	}

	/**
	 * The offset of the device's time zone from UTC, in minutes.
	 */
	public static int getDifferenceTimeZoneWithUtc() {
		// getOffset at the current moment includes daylight saving. For example, a zone at UTC+3
		// gives 180 and one at UTC−5 gives −300.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	/**
	 * Whole seconds between two moments in milliseconds; empty when the start is unknown.
	 */
	public static String differenceSec(Long start, long end) {
		// Integer division truncates toward zero. For example, a gap of 2999 ms gives "2" and 1000
		// ms gives "1".
		return start == null ? "" : String.valueOf((end - start) / 1000);
	}

	/**
	 * "m:ss" for a number of seconds.
	 */
	public static String getMinSecTime(Context context, int seconds) {
		// For example, 125 seconds gives "2:05" and 59 seconds gives "0:59".
		return String.format(RU, "%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The date part of a server date-time.
	 */
	public static String substringDate(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		int space = dateTime.indexOf(' ');
		// A value without a space is taken to be a date alone and is returned whole.
		return space < 0 ? dateTime : dateTime.substring(0, space);
	}

	/**
	 * The hours and minutes of a server date-time.
	 */
	public static String substringTime(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		int space = dateTime.indexOf(' ');
		if (space < 0) {
			// A date without a time gives an empty string, not null.
			return "";
		}
		String time = dateTime.substring(space + 1);
		// Keeps "HH:mm" only. For example, "10:20:30" gives "10:20", and a shorter time such as
		// "9:05" is returned as it is.
		return time.length() > 5 ? time.substring(0, 5) : time;
	}
}
