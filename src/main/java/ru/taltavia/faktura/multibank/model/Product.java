/*
 * Base of the client's products: it reads the fields every product shares from JSON, writes and
 * reads them in a Parcel for subclasses to extend, and leaves the type, the currencies and the
 * list sums to subclasses. Callers ask a product for its per-currency sums by position and for
 * what the client may do with it; closed products refuse renaming and hiding. Equality uses the
 * concrete class, id and bankId.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * A product of the client: an account, a card, a loan, a deposit or another bank's card. Its
 * productId is the server's key of it ("AC_12", "LN_3", ...).
 */
public abstract class Product implements Parcelable {

	/**
	 * Type codes returned by getProductType; 2 is unused here.
	 */
	public static final int TYPE_ACCOUNT = 0;
	public static final int TYPE_CARD = 1;
	public static final int TYPE_LOAN = 3;
	public static final int TYPE_DEPOSIT = 4;
	public static final int TYPE_B2P_CARD = 5;

	protected long id;
	protected String productId;
	protected String name;
	protected long bankId;
	protected boolean hidden;
	protected boolean close;
	/**
	 * Defaults to true, so a product built with the empty constructor, or from JSON without the
	 * key, is shown on the finances page.
	 */
	protected boolean showAtFinancesPage = true;
	protected String icon;
	protected boolean iconNameHaveColor;
	protected BankIcon bankIcon;
	protected String payLogo;

	/**
	 * Lets subclasses fill the fields themselves without JSON or a Parcel.
	 */
	protected Product() {
	}

	protected Product(JSONObject json) {
		id = JsonParser.getNotNullableLong(json, "id");
		productId = JsonParser.getNullableString(json, "productId");
		name = JsonParser.getNullableString(json, "name");
		bankId = JsonParser.getNotNullableLong(json, "bankId");
		hidden = JsonParser.getBoolean(json, "hidden");
		close = JsonParser.getBoolean(json, "close");
		showAtFinancesPage = JsonParser.getBoolean(json, "showAtFinancesPage", true);
		icon = JsonParser.getNullableString(json, "icon");
		iconNameHaveColor = JsonParser.getBoolean(json, "iconNameHaveColor");
		bankIcon = BankIcon.parse(json.optJSONObject("bankIcon"));
		payLogo = JsonParser.getNullableString(json, "payLogo");
	}

	/**
	 * 0 account, 1 card, 3 loan, 4 deposit, 5 another bank's card.
	 */
	public abstract int getProductType();

	public long getId() {
		return id;
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public String getProductName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getBankId() {
		return bankId;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isClose() {
		return close;
	}

	public boolean isShowAtFinancesPage() {
		return showAtFinancesPage;
	}

	/**
	 * Turns the icon name from the server into an image through UiUtils.getImage.
	 */
	public int getIcon() {
		return UiUtils.getImage(icon);
	}

	public boolean isIconNameHaveColor() {
		return iconNameHaveColor;
	}

	public BankIcon getBankIcon() {
		return bankIcon;
	}

	/**
	 * The logo of the product's payment system (a drawable).
	 */
	public int getPayLogo() {
		return CardType.getCardType(payLogo).getIcon();
	}

	/**
	 * The currency of the product's balance number position (products with one currency have
	 * only position 0).
	 */
	public abstract Currency getCurrency(int position);

	/**
	 * The balance shown in the lists for the currency position.
	 */
	public abstract Double getListSum(int position);

	/**
	 * The next payment (or interest) shown in the lists; none by default.
	 */
	public Double getNextListSum(int position) {
		return null;
	}

	/**
	 * The text of the next payment date; none by default.
	 */
	public String getNextDate(Context context, Double nextSum) {
		return null;
	}

	public String getClosedText() {
		return FakturaApp.getAppContext().getString(R.string.core_product_closed);
	}

	public boolean canChangeVisibility() {
		// A closed product can be neither hidden nor renamed; subclasses can override these.
		return !close;
	}

	public boolean canRename() {
		return !close;
	}

	public boolean canDelete() {
		// No product can be deleted unless a subclass overrides this.
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing runtime classes keeps an account and a card with the same id and bank from
		// being equal.
		if (o == null || o.getClass() != getClass()) return false;
		Product other = (Product) o;
		return id == other.id && bankId == other.bankId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its halves, then mixes in the type: for id 5
		// and a card (type 1) the hash is 5 * 31 + 1 = 156.
		return (int) (id ^ (id >>> 32)) * 31 + getProductType();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(productId);
		dest.writeString(name);
		dest.writeLong(bankId);
		// The four flags go as one array in this order; the Parcel constructor unpacks them by
		// index, so both sides must change together.
		dest.writeBooleanArray(new boolean[]{hidden, close, showAtFinancesPage, iconNameHaveColor});
		dest.writeString(icon);
		dest.writeParcelable(bankIcon, flags);
		dest.writeString(payLogo);
	}

	/**
	 * Reads the values in writeToParcel's order; a subclass that appends fields must read them
	 * after this returns.
	 */
	protected Product(Parcel in) {
		id = in.readLong();
		productId = in.readString();
		name = in.readString();
		bankId = in.readLong();
		boolean[] flags = new boolean[4];
		in.readBooleanArray(flags);
		hidden = flags[0];
		close = flags[1];
		showAtFinancesPage = flags[2];
		iconNameHaveColor = flags[3];
		icon = in.readString();
		bankIcon = in.readParcelable(BankIcon.class.getClassLoader());
		payLogo = in.readString();
	}
}
