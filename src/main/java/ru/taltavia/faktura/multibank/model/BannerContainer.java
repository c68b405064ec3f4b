/*
 * Gathers what the banner strip shows: optional Samsung Pay, Android Pay and cashback promos, then
 * free-document offers, then server banners, exposed as one indexed list through size and get.
 * Offers, banners and the payment check result arrive separately through setters, and hasAllInfo
 * reports when all three are in. Static helpers keep a hide counter per promo in the app's
 * SharedPreferences. definePaysBanners decides, partly on a background thread, whether the payment
 * promos should show, and announces the result as a local broadcast built by createBannerIntent.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.List;

import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayApi;
import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayBanner;
import ru.taltavia.faktura.multibank.api.tapandpay.SamsungPayApi;
import ru.taltavia.faktura.multibank.api.tapandpay.SamsungPayBanner;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDoc;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class BannerContainer implements Parcelable {
	/**
	 * Extra keys and action of the local broadcast that createBannerIntent and the hide intents
	 * build.
	 */
	public static final String SHOW_SAMSUNG_PROMO = "show_sam_promo";
	public static final String SHOW_ANDROID_PROMO = "show_and_promo";
	public static final String BANNER_TAP_AND_PAY_RECEIVED = "btap_received";
	private List<FreeDoc> firstOffers;
	private List<Banner> banners;
	/**
	 * Starts false, so hasAllInfo stays false until setPaysReceive(true) is called.
	 */
	private Boolean isPaysReceive = false;
	private BannerSmall samsungPayPromo;
	private BannerSmall androidPayPromo;
	private BannerSmall admitadPromo;

	/**
	 * The cashback promo starts present only when settings carry a cashback setting that reports
	 * not registered and its counter under "admitad_promo_visible" has run down to zero.
	 */
	public BannerContainer(BankSettings settings) {
		admitadPromo = (settings != null && settings.getAdmitadCashBackSetting() != null
			&& settings.getAdmitadCashBackSetting().isNotRegistered() &&
			isPromoVisible("admitad_promo_visible")) ? new AdmitadCashbackBanner() : null;
	}

	/**
	 * Counts each given hide counter down by one, never below zero; e.g. after closePromo(tag, 3),
	 * three calls here bring it to 0 and isPromoVisible(tag) turns true.
	 */
	public static void checkPromoVisible(String... prefsTags) {
		SharedPreferences prefs = FakturaApp.getPrefs();
		for (String prefsTag : prefsTags) {
			int publicationsCount = prefs.getInt(prefsTag, 0);
			if (publicationsCount > 0) {
				prefs.edit().putInt(prefsTag, publicationsCount - 1).apply();
			}
		}
	}

	/**
	 * A tag never written reads as 0, so a promo is visible until closePromo stores a positive
	 * count.
	 */
	public static boolean isPromoVisible(String prefsTag) {
		return FakturaApp.getPrefs().getInt(prefsTag, 0) <= 0;
	}

	public static void closePromo(String prefsTag, int count) {
		FakturaApp.getPrefs().edit().putInt(prefsTag, count).apply();
	}

	/**
	 * The setters replace null with an empty list, so a non-null list here means the data arrived,
	 * even if it is empty.
	 */
	public boolean hasAllInfo() {
		return firstOffers != null && banners != null && isPaysReceive;
	}

	public boolean hasOffersInfo() {
		return firstOffers != null;
	}

	public boolean hasBannnersInfo() {
		return banners != null;
	}

	public void setFirstOffers(List<FreeDoc> firstOffers) {
		this.firstOffers = firstOffers == null ? Collections.<FreeDoc>emptyList() : firstOffers;
	}

	public void setBanners(List<Banner> banners) {
		this.banners = banners == null ? Collections.<Banner>emptyList() : banners;
	}

	public void setShowSamsungPromo(boolean showSamsungPromo) {
		samsungPayPromo = showSamsungPromo ? new SamsungPayBanner() : null;
	}

	public void setShowAndroidPromo(boolean showAndroidPromo) {
		androidPayPromo = showAndroidPromo ? new AndroidPayBanner() : null;
	}

	public void setShowAdmitadPromo(boolean showAdmitadPromo) {
		admitadPromo = showAdmitadPromo ? new AdmitadCashbackBanner() : null;
	}

	public void setPaysReceive(Boolean paysReceive) {
		isPaysReceive = paysReceive;
	}

	/**
	 * Index order is Samsung promo, Android promo, cashback promo, offers, banners; each present
	 * promo both tests i and decrements it. E.g. with only the Samsung and cashback promos and two
	 * offers, i = 3 passes Samsung (i becomes 2), passes cashback (i becomes 1) and returns
	 * firstOffers.get(1). Callers must keep i below size(), and banners must be set once the index
	 * runs past the offers.
	 */
	public BannerSmall get(int i) {
		if (samsungPayPromo != null) {
			if (i-- == 0) {
				return samsungPayPromo;
			}
		}
		if (androidPayPromo != null) {
			if (i-- == 0) {
				return androidPayPromo;
			}
		}
		if (admitadPromo != null) {
			if (i-- == 0) {
				return admitadPromo;
			}
		}
		if (firstOffers != null) {
			if (i < firstOffers.size()) {
				return firstOffers.get(i);
			} else {
				i -= firstOffers.size();
			}
		}
		return banners.get(i);
	}

	public boolean containsFreeDoc(String id) {
		if (id != null && firstOffers != null) {
			for (FreeDoc offer : firstOffers) {
				if (id.equals(offer.getAnyId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes only the first offer with that id; breaking right after remove ends the for-each
	 * before its iterator moves on over the changed list.
	 */
	public void removeFreeDoc(String id) {
		if (id != null && firstOffers != null) {
			for (FreeDoc offer : firstOffers) {
				if (id.equals(offer.getAnyId())) {
					firstOffers.remove(offer);
					break;
				}
			}
		}
	}

	/**
	 * Counts the same parts that get walks, so valid indexes run from 0 to size() - 1.
	 */
	public int size() {
		int result = 0;

		if (firstOffers != null) {
			result += firstOffers.size();
		}
		if (banners != null) {
			result += banners.size();
		}
		if (samsungPayPromo != null) {
			result++;
		}
		if (androidPayPromo != null) {
			result++;
		}
		if (admitadPromo != null) {
			result++;
		}

		return result;
	}

	/**
	 * Promo objects are not stored in the Parcel; each flag byte only says whether to create a
	 * fresh promo. isPaysReceive is not written and comes back as its default false.
	 */
	private BannerContainer(Parcel in) {
		firstOffers = in.createTypedArrayList(FreeDoc.CREATOR);
		banners = in.createTypedArrayList(Banner.CREATOR);
		if (in.readByte() == 1) {
			samsungPayPromo = new SamsungPayBanner();
		}
		if (in.readByte() == 1) {
			androidPayPromo = new AndroidPayBanner();
		}
		if (in.readByte() == 1) {
			admitadPromo = new AdmitadCashbackBanner();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(firstOffers);
		dest.writeTypedList(banners);
		dest.writeByte((byte) (samsungPayPromo == null ? 0 : 1));
		dest.writeByte((byte) (androidPayPromo == null ? 0 : 1));
		dest.writeByte((byte) (admitadPromo == null ? 0 : 1));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Acts only for the currently selected bank; for any other bank nothing is broadcast. If no
	 * account has cards available for Android Pay, or neither promo passes its own visibility
	 * check, it broadcasts both promos hidden at once. Otherwise a background thread inspects the
	 * cards' token state and broadcasts the outcome.
	 */
	public static void definePaysBanners(long bankID, final List<Account> accounts) {
		if (bankID != BanksHelper.getSelectedBankId()) {
			return;
		}
		boolean hasCardsAvailableForSamsungPay = false;
		boolean hasCardsAvailableForAndroidPay = false;
		if (accounts != null && !accounts.isEmpty()) {
			boolean hasCardsAvailableForPay = false;
			for (Account account : accounts) {
				// hasCardsAvailableForPay turns true at the first account that reports cards
				// available for Android Pay and stays true; this one flag then gates both the
				// Samsung and the Android check.
				if (!hasCardsAvailableForPay && !account.hasCardsAvailableForAndroidPay()) {
					continue;
				}
				hasCardsAvailableForPay = true;
			}
			//проверяем флаги
			if (hasCardsAvailableForPay && SamsungPayApi.isPromoVisible()) {
				hasCardsAvailableForSamsungPay = true;
			}
			if (hasCardsAvailableForPay && AndroidPayApi.isPromoVisible()) {
				hasCardsAvailableForAndroidPay = true;
			}
		}
		if (!hasCardsAvailableForSamsungPay && !hasCardsAvailableForAndroidPay) {
			LocalBroadcastManager.getInstance(FakturaApp.getContext())
					.sendBroadcast(createBannerIntent(false, false));
		} else {
			final boolean finalHasCardsAvailableForSamsungPay = hasCardsAvailableForSamsungPay;
			final boolean finalHasCardsAvailableForAndroidPay = hasCardsAvailableForAndroidPay;
			//уходим в асинхронное выполнение проверки токенизированных карт
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<Account> accountsSynch = Collections.synchronizedList(accounts);
					boolean isSamsungTokenized = false;
					boolean canSamsunPayTokenize = false;
					boolean isAndroidTokenized = false;
					boolean canAndroidPayTokenize = false;
					Boolean canSamsung = false;
					Boolean canAndroid = false;

					mainLoop:
					for (Account account : accountsSynch) {

						for (Limit limit : account.getLimits()) {
							for (Card card : limit.getCards()) {
								// Samsung checks stop once a card is found tokenized; until then
								// each card overwrites the flag, while canSamsunPayTokenize stays
								// true from the first card that can be tokenized or activated.
								if (finalHasCardsAvailableForSamsungPay && !isSamsungTokenized) {
									isSamsungTokenized = SamsungPayApi.isTokenized(card);
									if (!canSamsunPayTokenize) {
										canSamsunPayTokenize = SamsungPayApi.canTokenizeOrActivate(card);
									}
								}
								if (finalHasCardsAvailableForAndroidPay && !isAndroidTokenized) {
									// Same scheme for Android Pay, using one full token status per
									// card for both the tokenized-or-error test and the
									// can-tokenize test.
									int result = AndroidPayApi.getFullTokenStatus(card);
									isAndroidTokenized = AndroidPayApi.isTokenizedOrError(result);

									if (!canAndroidPayTokenize) {
										canAndroidPayTokenize = AndroidPayApi.canTokenize(result);
									}
								}
								// Leaves all three loops once both wallets have a tokenized card,
								// since neither promo can be shown then.
								if (isSamsungTokenized && isAndroidTokenized) {
									break mainLoop;
								}

							}
						}
					}
					// A promo is shown only if no tokenized card was found and some card can be
					// tokenized; e.g. one untokenized card that Samsung Pay can tokenize gives
					// canSamsung true.
					if ((!isSamsungTokenized && canSamsunPayTokenize) || canSamsung) {
						canSamsung = true;
					}
					if ((!isAndroidTokenized && canAndroidPayTokenize) || canAndroid) {
						canAndroid = true;
					}
					LocalBroadcastManager.getInstance(FakturaApp.getContext())
							.sendBroadcast(createBannerIntent(canSamsung, canAndroid));
				}
			}).start();
		}
	}

	/**
	 * Receivers read both extras from this one action.
	 */
	public static Intent createBannerIntent(boolean showSamsungPromo, boolean showAndroidPromo) {
		return new Intent(BANNER_TAP_AND_PAY_RECEIVED)
				.putExtra(SHOW_SAMSUNG_PROMO, showSamsungPromo)
				.putExtra(SHOW_ANDROID_PROMO, showAndroidPromo);
	}

	/**
	 * Carries only the Samsung extra, so it hides that promo and says nothing about the Android
	 * one.
	 */
	public static Intent hideSamsungBannerIntent() {
		return new Intent(BannerContainer.BANNER_TAP_AND_PAY_RECEIVED)
				.putExtra(SHOW_SAMSUNG_PROMO, false);
	}

	public static Intent hideAndroidBannerIntent() {
		return new Intent(BannerContainer.BANNER_TAP_AND_PAY_RECEIVED)
				.putExtra(SHOW_ANDROID_PROMO, false);
	}

	public static final Creator<BannerContainer> CREATOR = new Creator<BannerContainer>() {
		@Override
		public BannerContainer createFromParcel(Parcel in) {
			return new BannerContainer(in);
		}

		@Override
		public BannerContainer[] newArray(int size) {
			return new BannerContainer[size];
		}
	};
}
