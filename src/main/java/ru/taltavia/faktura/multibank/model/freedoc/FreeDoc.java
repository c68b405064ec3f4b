/*
 * Holds one free-form document parsed from the server's JSON: its text, its read and offer flags,
 * image ids, answer state, days left and the actions the client can take, plus an optional child
 * document of the same type. The constructor reads every field at once, so the getters only return
 * or combine stored values. The same object serves as a small banner, and its banner text, image
 * and detail page come from these fields. It travels between screens as a Parcel, and the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package ru.taltavia.faktura.multibank.model.freedoc;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.BannerSmall;
import ru.taltavia.faktura.multibank.model.Document;
import ru.taltavia.faktura.multibank.model.Item;
import ru.taltavia.faktura.multibank.model.ModelLists;
import ru.taltavia.faktura.multibank.ui.ColoredText;
import ru.taltavia.faktura.multibank.ui.fragment.FreeDocDetailFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * A free-form document between the client and the bank: a letter, an answer, or an offer of the
 * bank (an online offer has its own id), with the actions the client may take on it.
 */
public class FreeDoc extends Document implements BannerSmall {

	/**
	 * Upper bound in days, inclusive, for isUrgent.
	 */
	private static final int URGENT_DAYS = 3;

	private String content;
	private boolean unread;
	private boolean offer;
	private boolean onlineOffer;
	private boolean newOffer;
	private boolean showExpanded;
	/**
	 * Null when the document is tied to no online offer; the getters turn it into a string or keep
	 * the null.
	 */
	private Long onlineOfferId;
	private String imageId;
	private String image2Id;
	private boolean attach;
	private boolean answered;
	private boolean canAnswered;
	/**
	 * Null when the document has no end; such a document is never urgent and shows no days left.
	 */
	private Integer remainDays;
	private ArrayList<Item> actions;
	private FreeDoc childDoc;

	public static FreeDoc parse(JSONObject json) {
		return json == null ? null : new FreeDoc(json);
	}

	private FreeDoc(JSONObject json) {
		super(DocKind.FREE_DOC, json);
		content = JsonParser.getNullableString(json, "content");
		unread = JsonParser.getBoolean(json, "unread");
		offer = JsonParser.getBoolean(json, "offer");
		onlineOffer = JsonParser.getBoolean(json, "onlineOffer");
		newOffer = JsonParser.getBoolean(json, "newOffer");
		showExpanded = JsonParser.getBoolean(json, "showExpanded");
		onlineOfferId = JsonParser.getNullableLong(json, "onlineOfferId");
		imageId = JsonParser.getNullableString(json, "imageId");
		image2Id = JsonParser.getNullableString(json, "image2Id");
		attach = JsonParser.getBoolean(json, "hasAttach");
		answered = JsonParser.getBoolean(json, "answered");
		canAnswered = JsonParser.getBoolean(json, "canAnswered");
		remainDays = JsonParser.getNullableInteger(json, "remainDays");
		// getDefaultAction and hasSecondaryActions read this list directly.
		actions = ModelLists.list(json.optJSONArray("actions"), Item::parse);
		// A nested "childDoc" object is parsed by the same rules, so children can nest several
		// levels deep; optJSONObject gives null when the key is absent, and parse then gives null.
		childDoc = parse(json.optJSONObject("childDoc"));
	}

	/**
	 * The id the offer is known by in the lists of offers (the online offer's, else the document's).
	 */
	public String getAnyId() {
		// With an online offer id of 42 this returns "42"; without one it falls back to the
		// document id inherited from Document.
		return onlineOfferId != null ? String.valueOf(onlineOfferId) : String.valueOf(id);
	}

	public String getOnlineOfferId() {
		return onlineOfferId == null ? null : String.valueOf(onlineOfferId);
	}

	public String getContent() {
		return content;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public boolean isOffer() {
		// Either flag makes the document an offer, so an online offer counts even when "offer" is
		// false.
		return offer || onlineOffer;
	}

	public boolean isOnlineOffer() {
		return onlineOffer;
	}

	public boolean isNewOffer() {
		return newOffer;
	}

	public boolean isShowExpanded() {
		return showExpanded;
	}

	@Override
	public String getImageId() {
		return imageId;
	}

	public String getImage2Id() {
		return image2Id;
	}

	@Override
	public boolean hasAttach() {
		return attach;
	}

	public boolean answered() {
		return answered;
	}

	public boolean canAnswered() {
		// Answering is offered only while the server allows it and no answer has been given yet.
		return canAnswered && !answered;
	}

	public FreeDoc getChildDoc() {
		return childDoc;
	}

	public ArrayList<Item> getActions() {
		return actions;
	}

	/**
	 * The action marked as default, else the first one.
	 */
	public Item getDefaultAction() {
		// The first action marked default wins; later ones marked default are ignored.
		for (Item action : actions) {
			if (action.isDefault()) {
				return action;
			}
		}
		// With no default the first action stands in, and an empty list gives null.
		return actions.isEmpty() ? null : actions.get(0);
	}

	public boolean hasSecondaryActions() {
		return actions.size() > 1;
	}

	@Override
	public boolean isUrgent() {
		// remainDays of 2 or 3 is urgent, 4 is not, and a null value never is.
		return remainDays != null && remainDays <= URGENT_DAYS;
	}

	/**
	 * "Осталось 5 дн." of an offer that ends, red when it ends soon; null without an end.
	 */
	@Override
	public ColoredText getFormattedRemainDays(boolean expanded) {
		if (remainDays == null) {
			return null;
		}
		Context context = FakturaApp.getAppContext();
		// getQuantityString picks the plural form from remainDays and formats the same number into
		// the text.
		String text = context.getResources().getQuantityString(R.plurals.core_remain_days, remainDays, remainDays);
		// Urgent offers are shown red, the rest gray.
		return new ColoredText(text, isUrgent() ? Color.RED : Color.GRAY);
	}

	@Override
	public String getListName(Context context) {
		// An empty or null subject falls back to the generic name from getName.
		return TextUtils.isEmpty(subject) ? getName(context) : subject;
	}

	@Override
	public String getName(Context context) {
		// Without a context no resource can be read, so the subject is returned instead.
		if (context == null) {
			return subject;
		}
		return context.getString(isOffer() ? R.string.core_doc_offer : R.string.core_doc_letter);
	}

	@Override
	public String getProductName() {
		return subject;
	}

	@Override
	public String bannerImageRef() {
		return imageId;
	}

	@Override
	public int bannerImageRes() {
		// 0 names no drawable resource; the banner's image comes only from bannerImageRef.
		return 0;
	}

	@Override
	public String bannerText(Context context) {
		return getListName(context);
	}

	@Override
	public boolean bannerCloseable() {
		return true;
	}

	@Override
	public Fragment getBannerDetailPage() {
		return FreeDocDetailFragment.newInstance(this);
	}

	/**
	 * An offer of the bank in the banners' row.
	 */
	@Override
	public int getBannerType() {
		return 6;
	}

	private FreeDoc(Parcel in) {
		super(in);
		content = in.readString();
		// The eight flags travel as one boolean array; each index here must match the flag's
		// position in writeToParcel's array, or flags would swap on restore.
		boolean[] flags = new boolean[8];
		in.readBooleanArray(flags);
		unread = flags[0];
		offer = flags[1];
		onlineOffer = flags[2];
		newOffer = flags[3];
		showExpanded = flags[4];
		attach = flags[5];
		answered = flags[6];
		canAnswered = flags[7];
		// readValue brings a null id back as null, which readLong could not.
		onlineOfferId = (Long) in.readValue(Long.class.getClassLoader());
		imageId = in.readString();
		image2Id = in.readString();
		remainDays = (Integer) in.readValue(Integer.class.getClassLoader());
		actions = in.createTypedArrayList(Item.CREATOR);
		// The child is restored through FreeDoc's own CREATOR, recursively, and comes back null
		// when none was written.
		childDoc = in.readParcelable(FreeDoc.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Document's fields go first, matching super(in) at the top of the Parcel constructor;
		// every later write must keep that constructor's order.
		super.writeToParcel(dest, flags);
		dest.writeString(content);
		dest.writeBooleanArray(new boolean[]{unread, offer, onlineOffer, newOffer, showExpanded, attach, answered, canAnswered});
		dest.writeValue(onlineOfferId);
		dest.writeString(imageId);
		dest.writeString(image2Id);
		dest.writeValue(remainDays);
		dest.writeTypedList(actions);
		dest.writeParcelable(childDoc, flags);
	}

	public static final Parcelable.Creator<FreeDoc> CREATOR = new Parcelable.Creator<FreeDoc>() {
		@Override
		public FreeDoc createFromParcel(Parcel in) {
			return new FreeDoc(in);
		}

		@Override
		public FreeDoc[] newArray(int size) {
			return new FreeDoc[size];
		}
	};
}
