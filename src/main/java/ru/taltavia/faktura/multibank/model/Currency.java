/*
 * Models a currency received as JSON: its code, short name, full name and rounding decimals, plus
 * a promo flag derived from the code when parsed. Instances pass between Android components as a
 * Parcelable, so the Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Display helpers choose between the short name and the code depending on the app's Russian
 * mode and the promo flag. Equality compares codes ignoring case.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class Currency implements Parcelable {

	public static final String AMD_CODE = "AMD";
	public static final String RUB_CODE = "RUB";
	public static final String RUR_CODE = "RUR";
	public static final String AZN_CODE = "AZN";
	public static final String DKK_CODE = "DKK";
	public static final String EUR_CODE = "EUR";
	public static final String USD_CODE = "USD";
	public static final String MDL_CODE = "MDL";
	public static final String NDK_CODE = "NDK";
	public static final String PLD_CODE = "PLD";
	public static final String PLT_CODE = "PLT";
	public static final String LTL_CODE = "LTL";
	public static final String AUR_CODE = "AUR";
	public static final String KZT_CODE = "KZT";
	public static final String UZS_CODE = "UZS";
	public static final String AED_CODE = "AED";
	public static final String SGD_CODE = "SGD";
	public static final String KRW_CODE = "KRW";
	public static final String TMT_CODE = "TMT";
	public static final String NZD_CODE = "NZD";
	public static final String LVL_CODE = "LVL";
	public static final String HUF_CODE = "HUF";
	public static final String ILS_CODE = "ILS";
	public static final String GEL_CODE = "GEL";
	public static final String TJS_CODE = "TJS";
	public static final String KGS_CODE = "KGS";
	public static final String BYR_CODE = "BYR";
	public static final String BYN_CODE = "BYN";
	public static final String UAH_CODE = "UAH";
	public static final String ZAR_CODE = "ZAR";
	public static final String MAD_CODE = "MAD";
	public static final String RSD_CODE = "RSD";
	public static final String CUC_CODE = "CUC";
	public static final String BRL_CODE = "BRL";
	public static final String MXN_CODE = "MXN";
	public static final String TWD_CODE = "TWD";
	public static final String ISK_CODE = "ISK";
	public static final String AUD_CODE = "AUD";
	public static final String CAD_CODE = "CAD";
	public static final String GBP_CODE = "GBP";
	public static final String BGN_CODE = "BGN";
	public static final String JPY_CODE = "JPY";
	public static final String CHF_CODE = "CHF";
	public static final String SEK_CODE = "SEK";
	public static final String HKD_CODE = "HKD";
	public static final String CZK_CODE = "CZK";
	public static final String PLN_CODE = "PLN";
	public static final String RON_CODE = "RON";
	public static final String CNY_CODE = "CNY";
	public static final String TRY_CODE = "TRY";
	public static final String ARG_CODE = "ARG";
	public static final String BDT_CODE = "BDT";
	public static final String INR_CODE = "INR";

	/**
	 * Used by the shared RUB instance; JSON-parsed currencies take their value from the
	 * roundDecimals key instead.
	 */
	public static final int DEFAULT_ROUND_DECIMALS = 2;

	/**
	 * Shared constant with only code and rounding set; shortName and name stay null and promocode
	 * stays false.
	 */
	public static final Currency RUB = new Currency(RUB_CODE, DEFAULT_ROUND_DECIMALS);

	// Field can be null
	private String shortName;
	// Field can be null
	private String code;
	// Field can be null
	private String name;
	private int roundDecimals;
	private boolean promocode;

	/**
	 * Never returns null: a null JSON object yields an empty Currency with null code, zero
	 * decimals and promocode false, and that object equals only itself. Use parseAllowNull when an
	 * absent currency must stay visible as null.
	 */
	public static Currency parse(JSONObject json) {
		return json == null ? new Currency() : new Currency(json);
	}

	public static Currency parseAllowNull(JSONObject json) {
		return json == null ? null : new Currency(json);
	}

	public Currency(JSONObject json) {
		shortName = JsonParser.getNullableString(json,"shortName");
		code = JsonParser.getNullableString(json,"code");
		name = JsonParser.getNullableString(json,"name");
		// The sign is dropped, so a value of -2 is stored as 2.
		roundDecimals = Math.abs(JsonParser.getNotNullableInt(json,"roundDecimals"));
		// Computed once here; the no-arg and code constructors leave promocode false, and the
		// Parcel path restores it from the stored byte.
		promocode = isPromo(code);
	}

	public Currency() {
	}

	private Currency(String code, int roundDecimals) {
		this.code = code;
		this.roundDecimals = roundDecimals;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; changing one side without the
	 * other misaligns every later field.
	 */
	private Currency(Parcel in) {
		shortName = in.readString();
		code = in.readString();
		name = in.readString();
		roundDecimals = in.readInt();
		promocode = in.readByte() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(shortName);
		dest.writeString(code);
		dest.writeString(name);
		dest.writeInt(roundDecimals);
		// The boolean is stored as one byte, 1 for true, and the Parcel constructor decodes it by
		// comparing with 1.
		dest.writeByte((byte) (promocode ? 1 : 0));
	}

	public static final Creator<Currency> CREATOR = new Creator<Currency>() {
		@Override
		public Currency createFromParcel(Parcel in) {
			return new Currency(in);
		}

		@Override
		public Currency[] newArray(int size) {
			return new Currency[size];
		}
	};

	/**
	 * Shows shortName for RUB or RUR (in any case) while FakturaApp.isRu() holds, and for any
	 * promo currency; otherwise shows the raw code, so USD stays USD.
	 */
	public String getDisplayName() {
		if ((FakturaApp.isRu() && isRu(code)) || promocode) {
			return shortName;
		} else {
			return code;
		}
	}

	public static boolean isRu(String code) {
		return RUB_CODE.equalsIgnoreCase(code) || RUR_CODE.equalsIgnoreCase(code);
	}

	// Promo currency codes look like "F" followed by two digits
	private static boolean isPromo(String code) {
		// The length check runs before codePointAt reads positions 1 and 2, so F12 passes while
		// FX1 and F1 fail.
		return code != null && code.length() == 3 && code.startsWith("F") && Character.isDigit(code.codePointAt(1)) && Character.isDigit(code.codePointAt(2));
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getRoundDecimals() {
		return roundDecimals;
	}

	/**
	 * Unlike getDisplayName, this ignores the Russian mode: only promo currencies show shortName.
	 */
	public String getDisplayCode() {
		return promocode ? shortName : code;
	}

	public boolean isPromocode() {
		return promocode;
	}

	/**
	 * Returns "in ..." string for the context
	 */
	public String getTransferMoneyName(Context context) {
		// An empty or null code, or a null context, gives an empty string instead of a resource
		// lookup.
		if (TextUtils.isEmpty(code) || context == null) {
			return "";
		}

		// Matching is case-sensitive, so a lowercase rub falls to the default branch. That branch
		// joins the generic in string, a space and getDisplayCode, so KZT gives that string
		// followed by KZT.
		switch (code) {
			case RUB_CODE:
			case RUR_CODE:
				return context.getString(R.string.in_rub);

			case USD_CODE:
				return context.getString(R.string.in_usd);

			case EUR_CODE:
				return context.getString(R.string.in_eur);

			default:
				return context.getString(R.string.in) + " " + getDisplayCode();
		}
	}

	public String getCurrencySymbol() {
		// Delegates formatting to SumTextView, passing false as the second argument.
		return SumTextView.formatCurrency(this, false);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// A Currency with a null code equals only itself; otherwise codes match ignoring case, so
		// rub equals RUB.
		if (o == null || !(o instanceof Currency) || code == null) return false;

		Currency currency = (Currency) o;
		return code.equalsIgnoreCase(currency.code);
	}

	@Override
	public int hashCode() {
		return code != null ? code.hashCode() : 0;
	}

	@Override
	public String toString() {
		// With a name the result looks like Euro (EUR); with no name it is just the display code;
		// with no code it is an empty string.
		if (TextUtils.isEmpty(code)) {
			return "";
		}

		if (!TextUtils.isEmpty(name)) {
			return name + " (" + getDisplayCode() + ')';
		} else {
			return getDisplayCode();
		}
	}

	public interface FormHost {
		void currencyChange(Currency currency);
	}

	public interface Host {
		void setCurrency(Currency currency);
	}
}
