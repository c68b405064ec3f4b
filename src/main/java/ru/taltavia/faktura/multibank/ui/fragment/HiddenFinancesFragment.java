/*
 * Shows only the hidden products of one type mode as a screen stacked over another finances
 * fragment, the target, whose product data it reuses and to which it forwards visibility, deletion
 * and renaming requests. The type mode is stored in the argument bundle as its enum name, and the
 * target is attached with request code 42. onCreate and updateData copy the target's productsInfo.
 * When the hidden list becomes empty, the screen sets a flag on an open product detail screen or
 * else closes itself; when content shows again, it clears that flag.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.ui.adapter.AbstractFinancesAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.FinancesAdapter;
import ru.taltavia.faktura.multibank.ui.animation.AnimUtils;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductDetailFragment;
import ru.taltavia.faktura.multibank.util.Metrics;

public class HiddenFinancesFragment extends FinancesFragment implements AbstractFinancesFragment.OnProductChangeListener {

    /**
     * Key under which newInstance stores the type mode name and getTypeMode reads it back.
     */
    private static final String HIDDEN_TYPE_MODE = "hidden_type_mode";
    private long animTime;
    private FinancesFragment target;

    public static HiddenFinancesFragment newInstance(View startView, ProductsInfo.TypeMode typeMode, Fragment targetFragment) {
        HiddenFinancesFragment fragment = new HiddenFinancesFragment();
        Bundle args = new Bundle();
        args.putString(HIDDEN_TYPE_MODE, typeMode.name());
        fragment.setArguments(args);
        fragment.generateArgs(startView);
        fragment.setTargetFragment(targetFragment, 42);
        return fragment;
    }

    @Override
    protected AbstractFinancesAdapter getAdapter() {
        return FinancesAdapter.newHiddenProducts(this, productsInfo, typeMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The target is assigned before super.onCreate, so it is already set if the superclass
        // calls any of the overrides here that delegate to it.
        target = (FinancesFragment) getTargetFragment();
        super.onCreate(savedInstanceState);
        productsInfo = target.productsInfo;
        // Animation time is half the screen height in dp, but never below SHORT_DURATION; for
        // example, a 640 dp screen gives 320 when that exceeds SHORT_DURATION.
        animTime = Math.max(Metrics.getAppScreenHeightInDp(getContext()) / 2, AnimUtils.SHORT_DURATION);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // NOTE: принудительное помещение конетента сверху всех окон
        viewState.getContent().bringToFront();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected ProductsInfo.TypeMode getTypeMode() {
        // Rebuilds the type mode from the name saved by newInstance; getArguments is used without
        // a null check, so the fragment must be created through newInstance.
        return ProductsInfo.TypeMode.getTypeMode(getArguments().getString(HIDDEN_TYPE_MODE));
    }

    @Override
    public void changeProductVisibility(Product product) {
        target.changeProductVisibility(product);
    }

    @Override
    public void deleteProduct(Product product) {
        target.deleteProduct(product);
    }

    @Override
    public void changeProductName(Product product, String newName) {
        target.changeProductName(product, newName);
    }

    @Override
    protected boolean productVisibilityChanging() {
        return target.productVisibilityChanging();
    }

    @Override
    public void updateData() {
        // The shared data is refreshed from the target even without a view, so a view created
        // later starts from current data; the list itself is rebuilt only while the view exists.
        productsInfo = target.productsInfo;
        if (getView() != null) {
            super.updateData();
        }
    }

    /**
     * Empty: this screen refreshes no card detail.
     */
    @Override
    protected void updateCardDetail() {

    }

    @Override
    protected void setViewStateContentShow() {
        super.setViewStateContentShow();
        // Content is visible again, so an open detail page gets its "opk_one_prod" flag set to
        // false.
        searchDetailPage(false);
    }

    @Override
    protected void setViewStateEmptyShow() {
        // With no hidden products left, an open detail page is flagged with true; if none exists,
        // the screen closes instead of showing an empty state.
        if (!searchDetailPage(true)) {
            onBackPressed();
        }
    }


    /**
     * Finds the first ProductDetailFragment among the activity's fragments, writes isCard into its
     * arguments under "opk_one_prod" and reports whether one was found; a null fragment list gives
     * false.
     */
    private boolean searchDetailPage(boolean isCard) {
        boolean detailPageExist = false;
        List<Fragment> fragments = getActivityFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ProductDetailFragment) {
                    fragment.getArguments().putBoolean("opk_one_prod", isCard);
                    detailPageExist = true;
                    break;
                }
            }
        }
        return detailPageExist;
    }

    @Override
    public void onProductsChangeShowProgress() {
        // The swipe spinner and the view state progress are switched together, and the hide method
        // below undoes both.
        swipeLayout.setRefreshing(true);
        viewState.setProgressAddImmediately();
    }

    @Override
    public void onProductsChangeHideProgress() {
        swipeLayout.setRefreshing(false);
        viewState.setProgressRemove();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The superclass has written the product response extra by now; it is dropped because
        // onCreate takes productsInfo from the target anyway.
        outState.remove("com.ftc.faktura.extra.productResponse");
    }

    @Override
    public void setTitle() {
        setTitle(typeMode.getHiddenTitle()); // доп.поле в TypeMode
    }

    @Override
    public long getAnimTime() {
        return animTime;
    }

    @Override
    public boolean showOnlyHiddenProducts() {
        // Always true: this screen lists hidden products only.
        return true;
    }
}
