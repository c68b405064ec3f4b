/*
 * Shows a swipeable pager of promo banners and offers for the selected bank, all held in a
 * BannerContainer that is kept in saved state across recreation. requestInfo asks for first offers
 * and the banner list only when the container lacks them. Each listener fills its part and calls
 * showBanners, which builds the adapter only once the container reports all info. Two local
 * broadcast receivers handle an answered free doc (it is removed) and payment promo flags (the
 * pager is shown again). Closing a banner records the close and goes through refreshList, which
 * scrolls away and then, after an animation delay, removes the element and rebuilds the pager. A
 * bank change resets the container and loads again.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Random;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.BannerListRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.FreeDocIsReadRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFirstOffersRequest;
import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayApi;
import ru.taltavia.faktura.multibank.api.tapandpay.SamsungPayApi;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.OffersHelper;
import ru.taltavia.faktura.multibank.model.BannerContainer;
import ru.taltavia.faktura.multibank.model.BannerSmall;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDoc;
import ru.taltavia.faktura.multibank.ui.adapter.BannersAdapter;
import ru.taltavia.faktura.multibank.ui.animation.AnimUtils;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.image.ImageCache;

public class BannersFragment extends DataDroidFragment implements BannersAdapter.Host, BanksHelper.Changed {
    private static final String OFFERS_FOR_PAGER_KEY = "offers_for_pager_key";
    /**
     * Preference key for whether the hint shown on closing a non-online offer should still appear.
     */
    private static final String OFFER_HINT_KEY = "offer_hint_visible";

    private ViewPager offersViewPager;
    private BannerContainer banners;

    private BroadcastReceiver paysReceiver;
    private BroadcastReceiver freeDocReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_banners_pager, container, false);
        offersViewPager = layout.findViewById(R.id.banners_pager);
        // Without saved state, or when nothing was saved, start from an empty container built from
        // the selected bank's settings.
        banners = savedInstanceState == null ? null : (BannerContainer) savedInstanceState.getParcelable(OFFERS_FOR_PAGER_KEY);
        if (banners == null) {
            banners = new BannerContainer(BanksHelper.getSelectedBankSettings());
        }

        // This runs on every view creation, but requestInfo skips any data the restored container
        // already has.
        requestInfo();
        final LocalBroadcastManager loc = LocalBroadcastManager.getInstance(inflater.getContext());
        // Receivers left from an earlier view creation are unregistered first, so each broadcast
        // reaches only one receiver of each kind.
        if (freeDocReceiver != null) {
            loc.unregisterReceiver(freeDocReceiver);
        }
        if (paysReceiver != null) {
            loc.unregisterReceiver(paysReceiver);
        }

        loc.registerReceiver(freeDocReceiver = new FreeDocReceiver(), ActionUtils.createIntentFilter("free_doc_is_answered"));
        loc.registerReceiver(paysReceiver = new PaysReceiver(), ActionUtils.createIntentFilter("btap_received"));
        return layout;
    }

    @Override
    public BannerContainer getBanners() {
        return banners;
    }

    @Override
    public void onBannerClick(BannerSmall banner) {
        // Type 6 banners are FreeDoc instances and are marked read as soon as they are opened.
        if (banner.getBannerType() == 6) {
            setOfferIsRead((FreeDoc) banner);
        }
        Fragment bannerFrag = banner.getBannerDetailPage();
        // Dialog detail pages report to the parent fragment with request code 42. Other detail
        // pages are pushed onto the back stack over the parent.
        if (bannerFrag instanceof DialogFragment) {
            bannerFrag.setTargetFragment(getParentFragment(), 42);
            showDialog((DialogFragment)bannerFrag);
        } else {
            addToBackStack(bannerFrag, getParentFragment());
        }
    }

    @Override
    public void onCloseClick(BannerSmall banner) {
        // Types 3 and 4 close the two pay promos, and type 6 closes a free doc. Types 5 and 7
        // close the same promo, but type 7 calls refreshList with animate set to false.
        switch (banner.getBannerType()) {
            case 3:
                AndroidPayApi.closePromo();
                UiUtils.showToast(getContext(), R.string.promo_android_close, Toast.LENGTH_LONG);
                refreshList(() -> banners.setShowAndroidPromo(false), true);
                break;
            case 4:
                SamsungPayApi.closePromo();
                UiUtils.showToast(getContext(), R.string.promo_samsung_close, Toast.LENGTH_LONG);
                refreshList(() -> banners.setShowSamsungPromo(false), true);
                break;
            case 6:
                FreeDoc offer = (FreeDoc)banner;
                setOfferIsRead(offer);
                if (!offer.isOnlineOffer()) {
                    final String OFFER_HINT_KEY = "offer_hint_visible";
                    SharedPreferences prefs = FakturaApp.getPrefs();
                    Context context = getContext();
                    // The hint is shown only once: the preference is set to false right after the
                    // toast, and online offers never show it.
                    if (context != null && prefs.getBoolean(OFFER_HINT_KEY, true)) {
                        Toast.makeText(context, getString(R.string.offer_close, getString(R.string.application_complete_go_to)), Toast.LENGTH_LONG).show();
                        prefs.edit().putBoolean(OFFER_HINT_KEY, false).apply();
                    }
                }
                refreshList(() -> banners.removeFreeDoc(offer.getAnyId()), true);
                break;
            case 5:
                BannerContainer.closePromo("admitad_promo_visible", 5);
                refreshList(() -> banners.setShowAdmitadPromo(false), true);
                break;
            case 7:
                BannerContainer.closePromo("admitad_promo_visible", 5);
                refreshList(() -> banners.setShowAdmitadPromo(false), false);
                break;
        }
    }

    /**
     * The read request goes out only once per doc, because unread is cleared first.
     * OffersHelper.add runs on every call.
     */
    private void setOfferIsRead(FreeDoc doc) {
        if (doc.isUnread()) {
            doc.setUnread(false);
            requestManager.execute(new FreeDocIsReadRequest(doc.getId(), doc.getOnlineOfferId()));
        }

        OffersHelper.add(doc.getAnyId());
    }

    @Override
    public void onBankChanged() {
        // The pager stays hidden until the new bank's data arrives; the fresh container lacks both
        // parts, so requestInfo fetches both.
        offersViewPager.setVisibility(View.GONE);
        banners = new BannerContainer(BanksHelper.getSelectedBankSettings());
        requestInfo();
    }

    private void requestInfo() {
        if (!banners.hasOffersInfo()) {
            sendRequest(new GetFirstOffersRequest().addListener(new FirstOffersListener(this)), false);
        }
        if (!banners.hasBannnersInfo()) {
            sendRequest(new BannerListRequest().addListener(new BannersListener(this)), false);
        }
    }

    private void showBanners(int pos) {
        // Whichever response arrives first does nothing visible; the pager is built only when the
        // second response arrives.
        if (!banners.hasAllInfo()) return;

        final int count = banners.size();
        // The height is read before the adapter is swapped, so a pager that empties can shrink
        // from its old height.
        final int prevHeight = offersViewPager.getHeight();
        BannersAdapter adapter = new BannersAdapter(this);
        offersViewPager.setAdapter(adapter);

        // A start position is set only when there are at least two items; pos goes through
        // adapter.getStartPos.
        if (count > 1) {
            offersViewPager.setCurrentItem(adapter.getStartPos(pos), false);
        }

        // When the last banner disappears from a pager that was on screen, its height is animated
        // to 0 and the pager is hidden. The old height is then written back into the layout
        // params, so the pager has it when it is shown again.
        if (count == 0 && prevHeight > 0) {
            AnimUtils.resizeHeight(offersViewPager, 0, () -> {
                offersViewPager.setVisibility(View.GONE);
                offersViewPager.postDelayed(() -> offersViewPager.getLayoutParams().height = prevHeight, 3);
            });
        } else {
            offersViewPager.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void showOffersAtStartApp(List<FreeDoc> offers) {
        // Only the first offer flagged to show expanded is opened; the rest are ignored.
        if (offers == null) return;
        for (FreeDoc offer : offers) {
            if (offer.isShowExpanded()) {
                onBannerClick(offer);
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final LocalBroadcastManager localBC = LocalBroadcastManager.getInstance(getContext());
        localBC.unregisterReceiver(freeDocReceiver);
        localBC.unregisterReceiver(paysReceiver);

        ImageCache.setCacheExpires("img/");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(OFFERS_FOR_PAGER_KEY, banners);
    }

    protected class FreeDocReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("free_doc_is_answered".equals(intent.getAction())) {
                final String docId = intent.getStringExtra("free_doc_id");
                // Docs not in this container are ignored, so no rebuild or animation happens for
                // them.
                if (!banners.containsFreeDoc(docId)) return;

                refreshList(() -> banners.removeFreeDoc(docId), true);
            }
        }
    }

    protected class PaysReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pays flag is set for any intent reaching this receiver, before the action is
            // checked.
            banners.setPaysReceive(true);

            if ("btap_received".equals(intent.getAction())) {
                // Each promo flag changes only when its extra is present and the build is not the
                // AppGallery one.
                if (intent.hasExtra("show_sam_promo") && !FakturaApp.isAppGallery) {
                    boolean show = intent.getBooleanExtra("show_sam_promo", false);
                    banners.setShowSamsungPromo(show);
                }
                if (intent.hasExtra("show_and_promo") && !FakturaApp.isAppGallery) {
                    boolean show = intent.getBooleanExtra("show_and_promo", false);
                    banners.setShowAndroidPromo(show);
                }

                // The pager starts at a random banner, except on Kubank builds, which always start
                // at the first.
                showBanners(!FakturaApp.isKubank() ? getRandomPosition() : 0);
            }
        }
    }

    protected static class BannersListener extends OverContentRequestListener<BannersFragment> {

        BannersListener(BannersFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.banners.setBanners(bundle.getParcelableArrayList("json/bannerList"));
            // The listener fills only its part of the container; showBanners waits until the
            // offers part is also present.
            fragment.showBanners(!FakturaApp.isKubank() ? fragment.getRandomPosition() : 0);
        }
    }

    protected static class FirstOffersListener extends OverContentRequestListener<BannersFragment> {

        FirstOffersListener(BannersFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.banners.setFirstOffers(bundle.getParcelableArrayList("com.ftc.faktura.extra.FirstOffersResponse"));
            fragment.showBanners(!FakturaApp.isKubank() ? fragment.getRandomPosition() : 0);
            // After the pager is shown, the same response list is searched for an offer to open at
            // once.
            fragment.showOffersAtStartApp(bundle.getParcelableArrayList("com.ftc.faktura.extra.FirstOffersResponse"));
        }
    }

    private interface IRemoveElement {
        void removeElement();
    }

    /**
     * Without an adapter there is nothing on screen to animate, so the element is removed at once.
     */
    private void refreshList(IRemoveElement removeElement, boolean animate) {
        BannersAdapter adapter = (BannersAdapter)offersViewPager.getAdapter();
        if (adapter == null) {
            removeElement.removeElement();
            return;
        }

        // scroll to the next page before the current one is removed
        int oldPos = offersViewPager.getCurrentItem() + 1;
        // On the last page there is no next page to scroll to, so the pager stays where it is.
        if (oldPos < adapter.getCount()) {
            offersViewPager.setCurrentItem(oldPos, true);
        }

        if (animate) {
            // The real position is taken from the current item before removal. For example, at
            // item 4 of 10 the pager scrolls to 5; after LONG_DURATION the element is removed and
            // the pager is rebuilt at getRealPos(4), where the next banner now sits. With animate
            // false nothing further runs here.
            final int pos = adapter.getRealPos(oldPos - 1);
            offersViewPager.postDelayed(() -> {
                removeElement.removeElement();
                showBanners(pos);
            }, AnimUtils.LONG_DURATION);
        }
    }

    void showRandomBanner() {
        showBanners(getRandomPosition());
    }

    /**
     * Returns a random index from 0 to size - 1 when there are at least two banners, and 0
     * otherwise, including when the container is null.
     */
    private int getRandomPosition() {
        int itemPos = 0;
        if (banners != null && banners.size() > 1) {
            itemPos = new Random().nextInt(banners.size());
        }
        return itemPos;
    }

    @Override
    public ViewStateInterface getViewState() {
        return null;
    }
}
