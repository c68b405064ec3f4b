/*
 * Offers the partner cashback programme as a banner with no state of its own: it shows a fixed
 * drawable and string, may be closed by the client and opens the cashback page. Because it holds
 * no fields, parcelling writes nothing and the creator simply builds a new instance.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.fragment.AdmitadCashbackFragment;

/**
 * The banner of the partner cashback programme.
 */
public class AdmitadCashbackBanner implements BannerSmall {

	/**
	 * Banner type number returned by getBannerType, shared by every instance.
	 */
	public static final int TYPE = 5;

	public AdmitadCashbackBanner() {
	}

	@Override
	public String bannerImageRef() {
		// No image address is given; the picture is the drawable returned by bannerImageRes.
		return null;
	}

	@Override
	public int bannerImageRes() {
		return R.drawable.ic_card_status_work;
	}

	@Override
	public String bannerText(Context context) {
		return context.getString(R.string.core_admitad_banner);
	}

	@Override
	public boolean bannerCloseable() {
		return true;
	}

	@Override
	public Fragment getBannerDetailPage() {
		// A new fragment is built on each call, so callers never share one page instance.
		return new AdmitadCashbackFragment();
	}

	@Override
	public int getBannerType() {
		return TYPE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing because the class has no fields, and createFromParcel builds a fresh banner
	 * without reading anything.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator<AdmitadCashbackBanner> CREATOR = new Creator<AdmitadCashbackBanner>() {
		@Override
		public AdmitadCashbackBanner createFromParcel(Parcel in) {
			return new AdmitadCashbackBanner();
		}

		@Override
		public AdmitadCashbackBanner[] newArray(int size) {
			return new AdmitadCashbackBanner[size];
		}
	};
}
