/*
 * Holds one extra service offered with a payment, built either from a server JSON object through
 * parse or from a Parcel through CREATOR, and written back to a Parcel by writeToParcel. Each
 * field is read from the JSON key of the same name. After construction only setSelected changes
 * the object, recording the client's choice. getCardInfo builds a card description from cardNum
 * and cardPaySystem on every call rather than storing one.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A service offered with a payment (insurance of the card, ...): its terms, its documents and whether the client chose it.
 */
public class CrossService implements Parcelable {

	protected String id;
	protected String name;
	protected String description;
	protected String detailsLink;
	protected String detailsText;
	protected String icon;
	protected String licence;
	protected String offerFile;
	protected String offerLink;
	protected Double periodToMonth;
	protected Double serviceAmount;
	protected boolean selected;
	protected String cardNum;
	protected Double switchMinSum;
	protected String wayPay;
	protected String cardPaySystem;

	/**
	 * Leaves every field null or false, for subclasses that fill the fields themselves.
	 */
	protected CrossService() {
	}

	protected CrossService(JSONObject json) {
		id = JsonParser.getNullableString(json, "id");
		name = JsonParser.getNullableString(json, "name");
		description = JsonParser.getNullableString(json, "description");
		detailsLink = JsonParser.getNullableString(json, "detailsLink");
		detailsText = JsonParser.getNullableString(json, "detailsText");
		icon = JsonParser.getNullableString(json, "icon");
		licence = JsonParser.getNullableString(json, "licence");
		offerFile = JsonParser.getNullableString(json, "offerFile");
		offerLink = JsonParser.getNullableString(json, "offerLink");
		periodToMonth = JsonParser.getNullableDouble(json, "periodToMonth");
		serviceAmount = JsonParser.getNullableDouble(json, "serviceAmount");
		selected = JsonParser.getBoolean(json, "selected");
		cardNum = JsonParser.getNullableString(json, "cardNum");
		switchMinSum = JsonParser.getNullableDouble(json, "switchMinSum");
		wayPay = JsonParser.getNullableString(json, "wayPay");
		cardPaySystem = JsonParser.getNullableString(json, "cardPaySystem");
	}

	/**
	 * A null object gives a null service instead of an exception, so callers can pass an
	 * optJSONObject result straight in.
	 */
	public static CrossService parse(JSONObject json) {
		return json == null ? null : new CrossService(json);
	}


	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDetailsLink() {
		return detailsLink;
	}

	public String getDetailsText() {
		return detailsText;
	}

	public String getIcon() {
		return icon;
	}

	public String getLicence() {
		return licence;
	}

	public String getOfferFile() {
		return offerFile;
	}

	public String getOfferLink() {
		return offerLink;
	}

	public Double getPeriodToMonth() {
		return periodToMonth;
	}

	public Double getServiceAmount() {
		return serviceAmount;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * The card the service is for.
	 */
	public static class CardInfo {
		/**
		 * Never null when built by getCardInfo, which substitutes CardType.DEFAULT.
		 */
		private final CardType cardType;
		private final String num;

		/**
		 * Package-private, so outside the model package a CardInfo comes only from getCardInfo.
		 */
		CardInfo(CardType cardType, String num) {
			this.cardType = cardType;
			this.num = num;
		}

		public CardType getCardType() {
			return cardType;
		}

		public String getNum() {
			return num;
		}
	}

	/**
	 * The least sum of the payment from which the service is chosen by itself.
	 */
	public Double getSwitchMinSum() {
		return switchMinSum;
	}

	/**
	 * "Y" when the service is paid together with the payment.
	 */
	public String getWayPay() {
		return wayPay;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Returns null when no card number came with the service. Otherwise cardPaySystem is looked up
	 * in CardType, and a lookup that yields null becomes CardType.DEFAULT, so the result always
	 * has a non-null type.
	 */
	public CardInfo getCardInfo() {
		if (cardNum == null) {
			return null;
		}
		CardType type = CardType.getCardType(cardPaySystem);
		return new CardInfo(type == null ? CardType.DEFAULT : type, cardNum);
	}


	/**
	 * The write order must match the read order of the Parcel constructor field by field. Double
	 * fields go through writeValue so that a null survives the trip, and selected is stored as a
	 * single byte, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(detailsLink);
		dest.writeString(detailsText);
		dest.writeString(icon);
		dest.writeString(licence);
		dest.writeString(offerFile);
		dest.writeString(offerLink);
		dest.writeValue(periodToMonth);
		dest.writeValue(serviceAmount);
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeString(cardNum);
		dest.writeValue(switchMinSum);
		dest.writeString(wayPay);
		dest.writeString(cardPaySystem);
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads back exactly what writeToParcel wrote, in the same order. A new field must be added at
	 * the same place in both methods, or every later field is read from the wrong position.
	 */
	protected CrossService(Parcel in) {
		id = in.readString();
		name = in.readString();
		description = in.readString();
		detailsLink = in.readString();
		detailsText = in.readString();
		icon = in.readString();
		licence = in.readString();
		offerFile = in.readString();
		offerLink = in.readString();
		periodToMonth = (Double) in.readValue(CrossService.class.getClassLoader());
		serviceAmount = (Double) in.readValue(CrossService.class.getClassLoader());
		selected = in.readByte() == 1;
		cardNum = in.readString();
		switchMinSum = (Double) in.readValue(Double.class.getClassLoader());
		wayPay = in.readString();
		cardPaySystem = in.readString();
	}

	/**
	 * Lets Android rebuild services, and arrays of them, from a Parcel.
	 */
	public static final Creator<CrossService> CREATOR = new Creator<CrossService>() {
		@Override
		public CrossService createFromParcel(Parcel in) {
			return new CrossService(in);
		}

		@Override
		public CrossService[] newArray(int size) {
			return new CrossService[size];
		}
	};
}
