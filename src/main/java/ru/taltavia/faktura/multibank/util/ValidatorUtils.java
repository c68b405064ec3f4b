/*
 * Builds REGEXP validators for form fields, each pairing a pattern with a message taken from a
 * string resource. Every builder goes through regexp, which resolves the message only when a
 * context is given. Each pattern is anchored with ^ and $, so the whole value must match, not just
 * part of it.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.Context;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.forms.Validator;

/**
 * The checks of the form fields that the app adds itself (patterns of names, codes and numbers).
 */
public class ValidatorUtils {

	private static Validator regexp(Context context, String pattern, int message) {
		// With a null context the validator still carries the pattern, but its message is null.
		return new Validator(Validator.ValidatorType.REGEXP, pattern, context == null ? null : context.getString(message));
	}

	/**
	 * An account number of 20 digits (or nothing, when it may be left empty).
	 */
	public static Validator getAccountValidator(Context context, boolean canBeEmpty) {
		// With canBeEmpty the digit group is optional, so "" passes as well as exactly 20 digits.
		// A value of 19 or 21 digits fails either way.
		return regexp(context, canBeEmpty ? "^(\\d{20})?$" : "^\\d{20}$", R.string.core_validate_account);
	}

	/**
	 * The payer's tax number of a budget payment: 10 or 12 digits, or 0.
	 */
	public static Validator getBudgetInnValidator(Context context) {
		// A lone "0" passes, but "00" and any length other than 10 or 12 digits fail.
		return regexp(context, "^(\\d{10}|\\d{12}|0)$", R.string.core_validate_inn);
	}

	/**
	 * The tax registration code of a budget payment: 9 digits, or 0.
	 */
	public static Validator getBudgetKppValidator(Context context) {
		// A lone "0" passes, while 8 or 10 digits fail.
		return regexp(context, "^(\\d{9}|0)$", R.string.core_validate_kpp);
	}

	/**
	 * A code that may be 0 but must not begin with two zeros.
	 */
	public static Validator getPrefixDoubleZeroValidator(Context context) {
		// The negative lookahead rejects any value that starts with "00". ".*" then accepts
		// everything else, including an empty value and a lone "0".
		return regexp(context, "^(?!00).*$", R.string.core_validate_double_zero);
	}

	/**
	 * The name on a card: Latin letters, spaces, dots and hyphens.
	 */
	public static Validator getCardholderValidator(Context context) {
		// Allows 2 to 26 characters in total: a Latin letter first, then 1 to 25 letters, spaces,
		// dots or hyphens. A single letter therefore fails.
		return regexp(context, "^[A-Za-z][A-Za-z .\\-]{1,25}$", R.string.core_validate_cardholder);
	}

	public static Validator getMinTwoWordsValidator(Context context) {
		// Needs two runs of non-space characters separated by whitespace, with leading whitespace
		// allowed. For example, "ab cd" passes and "abcd" fails.
		return regexp(context, "^\\s*\\S+\\s+\\S+.*$", R.string.core_validate_two_words);
	}

	public static Validator getMinThreeWordsValidator(Context context) {
		// Same as the two-word check but needs a third run. For example, "ab cd ef" passes and "ab
		// cd" fails.
		return regexp(context, "^\\s*\\S+\\s+\\S+\\s+\\S+.*$", R.string.core_validate_three_words);
	}

	/**
	 * A person's name in Russian letters (with spaces and hyphens).
	 */
	public static Validator getNamePatternValidator(Context context) {
		// Ё and ё are listed on their own because they lie outside the А–я range. The first
		// character must be a letter, so a leading space or hyphen fails.
		return regexp(context, "^[А-Яа-яЁё][А-Яа-яЁё \\-]*$", R.string.core_validate_name);
	}

	/**
	 * A name for a loan application: Russian letters, spaces, hyphens and apostrophes.
	 */
	public static Validator getNameLoanPatternValidator(Context context) {
		return regexp(context, "^[А-Яа-яЁё][А-Яа-яЁё '\\-]*$", R.string.core_validate_name);
	}

	/**
	 * A name of a payee of a card transfer: Russian or Latin letters, spaces and hyphens.
	 */
	public static Validator getNameDpPatternValidator(Context context) {
		// Russian and Latin letters may be mixed in one name.
		return regexp(context, "^[А-Яа-яЁёA-Za-z][А-Яа-яЁёA-Za-z \\-]*$", R.string.core_validate_name);
	}

	public static Validator getRusEngDigitsValidator(Context context) {
		// The * lets an empty value pass. Punctuation of any kind fails.
		return regexp(context, "^[А-Яа-яЁёA-Za-z0-9 ]*$", R.string.core_validate_rus_eng_digits);
	}
}
