/*
 * Feeds a ViewPager with banner pages built in code: an image, a text line at the bottom and, for
 * closeable banners, a close mark in the top end corner. With more than one banner the page count
 * is the banner count times LOOPS. getRealPos maps each page position back to a banner, so a
 * banner reappears every size pages. getStartPos picks a middle page to start from, leaving room
 * to swipe both ways. Banners are read from the host on every call, so the counts follow the
 * host's current container.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import ru.taltavia.faktura.multibank.model.BannerContainer;
import ru.taltavia.faktura.multibank.model.BannerSmall;

/**
 * The banners of the main page in an endless pager: with several banners the pages repeat, so the
 * pager can be turned either way; getRealPos gives the banner of a page.
 */
public class BannersAdapter extends PagerAdapter {
    /**
     * Number of repetitions of the banner list; with 3 banners the pager has 3000 pages.
     */
    private static final int LOOPS = 1000;

    public interface Host {
        BannerContainer getBanners();

        void onBannerClick(BannerSmall banner);

        void onCloseClick(BannerSmall banner);

        Context getContext();
    }

    private final Host host;

    public BannersAdapter(Host host) {
        this.host = host;
    }

    private int size() {
        BannerContainer banners = host.getBanners();
        return banners == null ? 0 : banners.size();
    }

    @Override
    public int getCount() {
        int size = size();
        // A single banner, or none, is not repeated, so one banner cannot be swiped around in a
        // loop.
        return size > 1 ? size * LOOPS : size;
    }

    public int getRealPos(int position) {
        int size = size();
        // The double modulo keeps the result in 0..size-1 even for a negative position: with size
        // 3, position 1501 gives 1 and -1 gives 2.
        return size == 0 ? 0 : ((position % size) + size) % size;
    }

    /**
     * The page in the middle of the loop that shows the banner at pos.
     */
    public int getStartPos(int pos) {
        int size = size();
        if (size <= 1) return 0;
        int middle = getCount() / 2;
        // Rounds the middle down to a multiple of size so it lands on banner 0, then adds pos:
        // with 3 banners, middle 1500 stays 1500 and pos 2 gives page 1502.
        return middle - middle % size + pos;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BannerSmall banner = host.getBanners().get(getRealPos(position));
        Context context = container.getContext();
        FrameLayout page = new FrameLayout(context);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A non-empty image url is loaded with Glide; otherwise a non-zero drawable resource is
        // used, and with neither the image stays empty.
        if (!TextUtils.isEmpty(banner.bannerImageRef())) {
            Glide.with(image).load(banner.bannerImageRef()).into(image);
        } else if (banner.bannerImageRes() != 0) {
            image.setImageResource(banner.bannerImageRes());
        }
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView text = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad * 3, pad);
        text.setTextSize(16);
        text.setText(banner.bannerText(context));
        page.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (banner.bannerCloseable()) {
            TextView close = new TextView(context);
            close.setText("✕");
            close.setTextSize(18);
            close.setPadding(pad, pad / 2, pad, pad / 2);
            close.setOnClickListener(v -> host.onCloseClick(banner));
            page.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        page.setOnClickListener(v -> host.onBannerClick(banner));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Pages are built fresh in instantiateItem, so destroyed ones are only removed, not
        // reused.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }
}
