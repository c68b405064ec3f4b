/*
 * Contract every small banner implements; being Parcelable, a banner can be written to a Parcel,
 * and getBannerType gives the number that tells the banner kinds apart.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/**
 * A small banner of the banners' row: its picture (an address or a drawable), text, whether it can
 * be closed, the page it opens and its type (3 Google Pay, 4 Samsung Pay, 5 and 7 partner
 * cashback, 6 an offer of the bank).
 */
public interface BannerSmall extends Parcelable {

	String bannerImageRef();

	int bannerImageRes();

	String bannerText(Context context);

	boolean bannerCloseable();

	Fragment getBannerDetailPage();

	int getBannerType();
}
