/*
 * Normalises the text of a sum field and writes it back. Every path first runs the text through
 * clean. change then either rounds and groups it for showing or drops trailing fractional zeros
 * for editing. edit regroups on each keystroke, cuts extra decimals and shifts the cursor by the
 * change in spaces. group and countSpaces split the text at its point and space only the integer
 * part.
 */
package ru.taltavia.faktura.multibank.datamanager;

import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The text of a sum field: "1 234 567.50" to show (mode 1), "1234567.5" to edit (mode 2), and
 * grouping by thousands while the user types.
 */
public class SumFormatHelper {

	public static final int MODE_SHOW = 1;
	public static final int MODE_EDIT = 2;

	/**
	 * Rewrites the field's sum in the form of the mode.
	 */
	public static void change(EditText field, int mode, int roundDecimals) {
		String digits = clean(field.getText().toString());
		// No digits and no separator after cleaning leaves the field as it is.
		if (digits.isEmpty()) {
			return;
		}
		String text;
		if (mode == MODE_SHOW) {
			try {
				// Any mode other than MODE_SHOW takes the else branch. Example with 2 decimals:
				// "1234567,505" cleans to "1234567.505", rounds half-up to 1234567.51 and is shown
				// as "1 234 567.51".
				BigDecimal value = new BigDecimal(digits).setScale(roundDecimals, RoundingMode.HALF_UP);
				text = group(value.toPlainString());
			} catch (NumberFormatException e) {
				return;
			}
		} else {
			// "1234.50" becomes "1234.5" and "1234.00" becomes "1234"; text without a point is
			// kept, so integer zeros stay.
			text = digits.contains(".") ? stripZeros(digits) : digits;
		}
		field.setText(text);
		field.setSelection(text.length());
	}

	/**
	 * Groups the integer part while typing and keeps the cursor where it was among the digits.
	 *
	 * @param spacesBefore the spaces of the integer part before the edit
	 */
	public static void edit(EditText field, int roundDecimals, int spacesBefore) {
		String raw = field.getText().toString();
		int cursor = field.getSelectionStart();
		String digits = clean(raw);
		int comma = digits.indexOf('.');
		// Extra typed decimals are cut, not rounded: with 2 decimals "1234.567" becomes "1234.56".
		if (comma >= 0 && digits.length() - comma - 1 > roundDecimals) {
			digits = digits.substring(0, comma + 1 + roundDecimals);
		}
		if (roundDecimals == 0 && comma >= 0) {
			digits = digits.substring(0, comma);
		}
		String text = group(digits);
		// setText notifies the field's text watchers, so unchanged text stops here.
		if (text.equals(raw)) {
			return;
		}
		int spacesAfter = countSpaces(text);
		field.setText(text);
		// Typing 4 after "123" (cursor 4, no spaces before) gives "1 234", and 4 + 1 - 0 puts the
		// cursor at 5, after the 4.
		int position = Math.max(0, Math.min(text.length(), cursor + spacesAfter - spacesBefore));
		field.setSelection(position);
	}

	private static int countSpaces(String text) {
		int comma = text.indexOf('.');
		String integer = comma < 0 ? text : text.substring(0, comma);
		int count = 0;
		for (int i = 0; i < integer.length(); i++) {
			if (integer.charAt(i) == ' ') {
				count++;
			}
		}
		return count;
	}

	/**
	 * Digits and one decimal point (a comma counts as a point).
	 */
	private static String clean(String text) {
		StringBuilder builder = new StringBuilder();
		boolean comma = false;
		for (char c : text.toCharArray()) {
			if (Character.isDigit(c)) {
				builder.append(c);
			} else if ((c == ',' || c == '.') && !comma) {
				comma = true;
				// A leading separator gets a zero (",5" becomes "0.5"); later separators are
				// dropped ("1.2.3" becomes "1.23").
				builder.append(builder.length() == 0 ? "0." : ".");
			}
		}
		return builder.toString();
	}

	private static String group(String digits) {
		int comma = digits.indexOf('.');
		String integer = comma < 0 ? digits : digits.substring(0, comma);
		String fraction = comma < 0 ? "" : digits.substring(comma);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < integer.length(); i++) {
			// A space goes before each digit that has a multiple of three digits after it:
			// "1234567" gives "1 234 567".
			if (i > 0 && (integer.length() - i) % 3 == 0) {
				builder.append(' ');
			}
			builder.append(integer.charAt(i));
		}
		return builder + fraction;
	}

	private static String stripZeros(String digits) {
		String result = digits.replaceAll("0+$", "");
		return result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
	}
}
