package ru.taltavia.faktura.multibank.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class NumberUtils {

	// rounding threshold to use in formatting
	private static final double THRESHOLD = 1.e-7;

	private static final SecureRandom RND_GENERATOR = new SecureRandom();

	/**
	 * Every format uses US symbols so the output does not depend on the device locale. The callers
	 * then replace the separators by hand.
	 */
	private static DecimalFormat numberFormat = new DecimalFormat("0.################", new DecimalFormatSymbols(Locale.US));
	private static DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
	private static DecimalFormat decimalFormatWithoutNull = new DecimalFormat("#,##0", new DecimalFormatSymbols(Locale.US));
	private static DecimalFormat percentFormat = new DecimalFormat("0.####", new DecimalFormatSymbols(Locale.US));
	private static DecimalFormat discountFormat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
	private static DecimalFormat proportionFormat = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.US));
	private static DecimalFormat quantityFormat = new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.US));
	private static DecimalFormat courseFormat = new DecimalFormat("0.00##", new DecimalFormatSymbols(Locale.US));

	/**
	 * Rounds half up, e.g. 2.345 at scale 2 gives 2.35. A null value throws.
	 */
	public static Double round(BigDecimal value, int scale) {
		return value.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/*
	* Обычный формат числа, до 16 цифр после точки
	*/
	public static String formatNumber(Double value) {
		if (value == null) {
			return "";
		}
		return numberFormat.format(value);
	}

	/*
	 * Формат с двумя цифрами после запятой
	 */
	public static String formatSum(String sumStr) {
		if (TextUtils.isEmpty(sumStr)) {
			return "";
		}
		// A string that cannot be parsed becomes null, which produces "", and the failure is
		// recorded in Crashlytics.
		Double value = NumberUtils.parseDouble(sumStr, null);
		return formatSum(value);
	}

	/*
	 * Формат с двумя цифрами после запятой
	 */
	public static String formatSum(Double value) {
		if (value == null) {
			return "";
		}
		// значашие цифры после запятой -- если все обнулились, то вообще не показываем
		if (Math.abs(value % 1) < THRESHOLD) {
			return decimalFormatWithoutNull.format(value).replace(",", "\u00a0");
		}
		return decimalFormat.format(value).replace(",", "\u00a0").replace('.', ',');
	}

	/*
	 * Формат с заданным количеством цифр после запятой
	 */
	public static String formatAnySum(Double value, int digitAfterComma) {
		if (value == null) {
			return "";
		}
		// значашие цифры после запятой -- если все обнулились, то вообще не показываем
		if (Math.abs(value % 1) < THRESHOLD) {
			// Unlike formatSum(Double) this groups with a plain space, and the fractional branch
			// uses String.format with the default locale and no grouping.
			return decimalFormatWithoutNull.format(value).replace(',', ' ');
		}
		return String.format("%." + digitAfterComma + "f", value);
	}

	public static boolean equals(double one, double two) {
		return isZero(one - two);
	}

	public static boolean equalsD(Double d1, Double d2) {
		if (d1 == null && d2 == null) {
			return true;
		}
		if (d1 == null || d2 == null) {
			return false;
		}
		return isZero(d1 - d2);
	}

	public static String formatSum(BigDecimal sum) {
		if (sum == null) {
			return "";
		}
		// значашие цифры после запятой -- если все обнулились, то вообще не показываем
		if (sum.remainder(BigDecimal.ONE).abs().compareTo(new BigDecimal(THRESHOLD)) < 0) {
			return decimalFormatWithoutNull.format(sum).replace(',', ' ');
		}
		return decimalFormat.format(sum).replace(',', ' ').replace('.', ',');
	}

	/*
	 * Формат с не более чем четырьмя цифрами после запятой и процентом
	 */
	public static String formatPercent(Double percent) {
		if (percent == null) {
			return "";
		}
		return percentFormat.format(percent) + "%";
	}

	/*
	 * Целое число с группировкой разрядов по три
	 */
	public static String formatInteger(Integer value) {
		if (value == null) {
			return "";
		}
		return decimalFormatWithoutNull.format(value).replace(',', ' ');
	}

	/*
	 * Целое число с группировкой разрядов по три
	 */
	public static String formatInteger(int value) {
		return decimalFormatWithoutNull.format(value).replace(',', ' ');
	}

	/*
	 * Формат с не более чем двумя цифрами после запятой и процентом
	 */
	public static String formatDiscount(Double percent) {
		if (percent == null) {
			return "";
		}
		return discountFormat.format(percent) + "%";
	}

	/*
	 * Формат с двумя-четырьмя цифрами после запятой
	 */
	public static String formatCourseValue(Double course) {
		// Unlike the other formatters, this returns null rather than "" for null input.
		if (course == null) {
			return null;
		}
		// Shows two to four decimals, e.g. 75.5 gives "75,50" and 75.12345 gives "75,1235".
		return courseFormat.format(course).replace('.', ',');
	}

	/*
	 * Формат с четырьмя цифрами после запятой
	 */
	public static String formatProportion(Double value) {
		if (value == null) {
			return "";
		}
		return proportionFormat.format(value);
	}

	/*
	 * Увеличенное количество значащих цифр после запятой + %
	 */
	public static String formatFullAmount(Double sum) {
		if (sum == null) {
			return "";
		}
		return quantityFormat.format(sum) + "%";
	}

	/*
	 * "Безопасный", случайный 32-x разрядный номер
	 */
	public static String getRndSecureNumber() {
		// Sixteen random bytes give 32 uppercase hex characters, i.e. 128 bits.
		byte[] bytes = new byte[16];
		RND_GENERATOR.nextBytes(bytes);
		return toHex(bytes);
	}

	public static int getRndInt() {
		return RND_GENERATOR.nextInt();
	}

	private static String toHex(byte bytes[]) {
		StringBuilder buff = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			int value = b & 0xFF;
			String hex = Integer.toHexString(value);
			// Pads single-digit values, e.g. 0x0A gives "0A" instead of "A", so each byte always
			// takes two characters.
			if (hex.length() == 2) {
				buff.append(hex);
			} else {
				buff.append('0').append(hex);
			}
		}
		return buff.toString().toUpperCase();
	}

	/**
	 * Null counts as absent, not as zero. The result is null only when both values are null.
	 */
	public static Double nvlAdd(Double value1, Double value2) {
		if (value2 == null) {
			return value1;
		}
		if (value1 == null) {
			return value2;
		}
		return value1 + value2;
	}

	// В надежде, что парсинг пройдет успешно, вызов парсера может быть в конструкции кода
	// без перехвата исключения и дополнительных строк.
	// В случае ошибки исключение записывается в Crashlytics
	public static int parseInt(String number, int defValue) {
		try{
			// A null string also throws NumberFormatException here, so null returns defValue and
			// is recorded as well.
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			FakturaApp.crashlytics.recordException(e);
			return defValue;
		}
	}

	public static long parseLong(String number, long defValue) {
		try{
			return Long.parseLong(number);
		} catch (NumberFormatException e) {
			FakturaApp.crashlytics.recordException(e);
			return defValue;
		}
	}

	/**
	 * Double.parseDouble throws NullPointerException on null and this catch does not handle it;
	 * the Double overload below returns defValue for null instead.
	 */
	public static double parseDouble(String number, double defValue) {
		try{
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			FakturaApp.crashlytics.recordException(e);
			return defValue;
		}
	}

	public static Double parseDouble(String number, Double defValue) {
		if (number == null) {
			return defValue;
		}
		try{
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			FakturaApp.crashlytics.recordException(e);
			return defValue;
		}
	}

	public static boolean isNegative(double value) {
		// Only values below -1e-7 count as negative, so tiny negative rounding errors are not
		// treated as negative.
		return value <= -THRESHOLD;
	}

	public static boolean isZero(double value) {
		return value >= -THRESHOLD && value <= THRESHOLD;
	}
}
