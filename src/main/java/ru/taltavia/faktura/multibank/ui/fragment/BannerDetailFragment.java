/*
 * Shows a banner's inner pages in a ViewPager, one InnerBannerFragment per inner banner, with a
 * single button that steps through the pages. On the last page the button opens the banner's URL
 * if it has one, and goes back otherwise; setBtnText keeps the label in step whenever a page is
 * selected. Each inner page renders HTML text in a WebView, loads its big image, shows a dot
 * indicator when there is more than one page, and drives a MotionLayout from how far the app bar
 * has collapsed.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Banner;
import ru.taltavia.faktura.multibank.ui.view.CirclePageIndicator;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.DeepLinkWebViewClient;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class BannerDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the banner, used by both this fragment and InnerBannerFragment.
     */
    public static final String ARG_BANNER = "arg_doc_for_fragment_key";
    public static final String ARG_POS = "arg_pos_for_fragment_key";


    private ViewPager viewPager;
    private Banner banner;

    public static Fragment newInstance(Banner banner) {
        Fragment fragment = new BannerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_BANNER, banner);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner is read only when not already set, and getArguments must hold one, as
        // newInstance ensures.
        if (banner == null) {
            banner = getArguments().getParcelable(ARG_BANNER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner_detail, container, false);
        viewPager = view.findViewById(R.id.pager);
        TextView btn = view.findViewById(R.id.btn);
        btn.setOnClickListener(this);
        // The child fragment manager is used because the page fragments live inside this fragment.
        viewPager.setAdapter(new DepositInfoAdapter(getChildFragmentManager(), banner));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setBtnText(btn);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets the label for the starting page; the listener above only acts on later page
        // selections.
        setBtnText(btn);
        return view;
    }

    private void setBtnText(TextView btn) {
        PagerAdapter adapter = viewPager.getAdapter();
        // With 3 inner banners, current item 2 equals count - 1, so the label is "go to" when the
        // URL is non-empty and "close" when it is empty. Items 0 and 1 get "continue".
        btn.setText(adapter != null && viewPager.getCurrentItem() == adapter.getCount() - 1 ?
                        (!TextUtils.isEmpty(banner.getUrlButton()) ? R.string.go_to : R.string.close)
                        : R.string.continue_btn
        );
    }

    @Override
    public void setTitle() {
        setTitle(R.string.empty);
    }

    @Override
    public void onClick(View v) {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter != null) {
            // Same last-page test as setBtnText, so the action always matches the label shown.
            if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                if (!TextUtils.isEmpty(banner.getUrlButton())) {
                    ActionUtils.actionView(getContext(), banner.getUrlButton());
                } else {
                    onBackPressed();
                }
            } else {
                // On any page but the last, the button advances by one page with smooth scrolling.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
    }

    /**
     * Builds each page on demand from its position; the whole banner is handed to every page, and
     * the page picks its own inner banner.
     */
    public static class DepositInfoAdapter extends FragmentStatePagerAdapter {
        private Banner banner;

        DepositInfoAdapter(FragmentManager fm, Banner banner) {
            super(fm);
            this.banner = banner;
        }

        @Override
        public Fragment getItem(int position) {
            return InnerBannerFragment.newInstance(banner, position);
        }

        @Override
        public int getCount() {
            // The page count equals the number of inner banners.
            return banner.getInnerBanners().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    public static class InnerBannerFragment extends BaseFragment {
        private Banner banner;
        private int pos;

        public static Fragment newInstance(Banner banner, int pos) {
            Fragment fragment = new InnerBannerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ARG_BANNER, banner);
            bundle.putInt(ARG_POS, pos);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle arguments = getArguments();
            banner = arguments.getParcelable(ARG_BANNER);
            // pos indexes getInnerBanners in onCreateView, so it must be below the list size.
            pos = arguments.getInt(ARG_POS);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.fragment_inner_banner, container, false);
            Banner.InnerBanner innerBanner = banner.getInnerBanners().get(pos);
            WebView webView = layout.findViewById(R.id.doc_content);
            // Link handling goes to DeepLinkWebViewClient, which is given this class's simple
            // name.
            webView.setWebViewClient(new DeepLinkWebViewClient(getClass().getSimpleName()));
            // The inner banner's text is loaded as UTF-8 HTML with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, innerBanner.getBigBannerText(), "text/html", "UTF-8", null);

            ImageView imageView = layout.findViewById(R.id.image);
            ImageView backButton = layout.findViewById(R.id.bannerBackButton);
            ImageWorker.bannerCache().loadImage(innerBanner.getBigBanner(), imageView);
            backButton.setOnClickListener(v -> onBackPressed());

            CirclePageIndicator circlePageIndicator = layout.findViewById(R.id.indicator);
            // The dot indicator is set up only when there are at least two pages; with one page it
            // is hidden.
            if (banner.getInnerBanners().size() > 1) {
                circlePageIndicator.setCount(banner.getInnerBanners().size());
                circlePageIndicator.setCurrentItem(pos);
                circlePageIndicator.setVisibility(View.VISIBLE);
            } else {
                circlePageIndicator.setVisibility(View.GONE);
            }

            final MotionLayout motionLayout = layout.findViewById(R.id.motion_layout);
            AppBarLayout appBarLayout = layout.findViewById(R.id.appBar);
            // The offset is 0 when the app bar is fully expanded and falls to minus the total
            // scroll range when it is collapsed. Negating it and dividing as a float gives
            // progress from 0 to 1; for example, with a range of 300 and an offset of -150 the
            // progress is 0.5.
            appBarLayout.addOnOffsetChangedListener((appBarLayout1, i) ->
                    motionLayout.setProgress(-i / Float.valueOf(appBarLayout1.getTotalScrollRange())));

            return layout;
        }
    }
}
