/*
 * Describes a promotional banner: a small image reference and text for the list, plus inner pages
 * that each have a large image and/or text and are opened through BannerDetailFragment. parse
 * builds the banner from JSON and returns null unless it has text and at least one usable inner
 * page, so callers drop bad entries by checking for null. InnerBanner.parse filters each page the
 * same way. Both classes also travel through Parcels, writing and reading their fields in the same
 * order.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.ui.fragment.BannerDetailFragment;

public class Banner implements BannerSmall, Parcelable {

	private String smallBanner;
	private String smallBannerText;
	private String urlButton;
	private ArrayList<InnerBanner> innerBanners;

	/**
	 * Returns null for a null object or for an instance that fails isValid.
	 */
	public static Banner parse(JSONObject data) {
		if (data == null) {
			return null;
		}
		final Banner banner = new Banner(data);
		return banner.isValid() ? banner : null;
	}

	private Banner(JSONObject data) {
		smallBanner = JsonParser.getNullableString(data, "smallBanner");
		smallBannerText = JsonParser.getNullableString(data, "smallBannerText");
		urlButton = JsonParser.getNullableString(data, "urlButton");

		// A missing "innerBanners" array counts as length 0 and leaves innerBanners null. Entries
		// that are not objects or fail InnerBanner validation are skipped, so the list can be
		// shorter than the array, or empty.
		JSONArray jsonBanners = data.optJSONArray("innerBanners");
		int length = jsonBanners == null ? 0 : jsonBanners.length();
		if (length > 0) {
			innerBanners = new ArrayList<>(length);
			for (int i = 0; i < length; i++) {
				InnerBanner inner = InnerBanner.parse(jsonBanners.optJSONObject(i));
				if (inner != null) {
					innerBanners.add(inner);
				}
			}
		}
	}

	/**
	 * Needs non-empty small text and at least one inner banner; e.g. text "Sale" with two inner
	 * entries that both lack image and text gives an empty list, and the banner is rejected.
	 */
	private boolean isValid() {
		return !TextUtils.isEmpty(smallBannerText) && innerBanners != null && !innerBanners.isEmpty();
	}

	@Override
	public String bannerImageRef() {
		return smallBanner;
	}

	@Override
	public int bannerImageRes() {
		return 0;
	}

	@Override
	public String bannerText(Context context) {
		return smallBannerText;
	}

	@Override
	public boolean bannerCloseable() {
		return true;
	}

	@Override
	public Fragment getBannerDetailPage() {
		return BannerDetailFragment.newInstance(this);
	}

	@Override
	public int getBannerType() {
		return 7;
	}

	public String getUrlButton() {
		return urlButton;
	}

	public ArrayList<InnerBanner> getInnerBanners() {
		return innerBanners;
	}

	// parcelable
	protected Banner(Parcel in) {
		smallBanner = in.readString();
		smallBannerText = in.readString();
		urlButton = in.readString();
		// createTypedArrayList rebuilds the inner banners with InnerBanner.CREATOR, in the order
		// writeTypedList wrote them.
		innerBanners = in.createTypedArrayList(InnerBanner.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(smallBanner);
		dest.writeString(smallBannerText);
		dest.writeString(urlButton);
		dest.writeTypedList(innerBanners);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Banner> CREATOR = new Creator<Banner>() {
		@Override
		public Banner createFromParcel(Parcel in) {
			return new Banner(in);
		}

		@Override
		public Banner[] newArray(int size) {
			return new Banner[size];
		}
	};

	public static class InnerBanner implements Parcelable {

		private String bigBanner;
		private String bigBannerText;

		public static InnerBanner parse(JSONObject data) {
			if (data == null) {
				return null;
			}
			final InnerBanner banner = new InnerBanner(data);
			return banner.isValid() ? banner : null;
		}

		private InnerBanner(JSONObject data) {
			bigBanner = JsonParser.getNullableString(data, "bigBanner");
			bigBannerText = JsonParser.getNullableString(data, "bigBannerText");
		}

		private boolean isValid() {
			// Valid when it has a big image or big text; only an entry with both empty is
			// rejected.
			return !TextUtils.isEmpty(bigBanner) || !TextUtils.isEmpty(bigBannerText);
		}

		public String getBigBanner() {
			return bigBanner;
		}

		public String getBigBannerText() {
			return bigBannerText;
		}

		// parcelable
		protected InnerBanner(Parcel in) {
			bigBanner = in.readString();
			bigBannerText = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(bigBanner);
			dest.writeString(bigBannerText);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<InnerBanner> CREATOR = new Creator<InnerBanner>() {
			@Override
			public InnerBanner createFromParcel(Parcel in) {
				return new InnerBanner(in);
			}

			@Override
			public InnerBanner[] newArray(int size) {
				return new InnerBanner[size];
			}
		};
	}
}
