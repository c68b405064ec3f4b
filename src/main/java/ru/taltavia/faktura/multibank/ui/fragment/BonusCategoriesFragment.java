/*
 * Shows the loyalty categories for one card and lets the user activate a category. In the normal
 * path the categories, loyalty id and card id come in as arguments. In deeplink mode no card is
 * known yet, so the fragment first requests the accounts list, and
 * SearchBonusCardInAccountsListner reports the card it finds through endSearchCard, which then
 * requests that card's categories. Each of the two response listeners stores the result on the
 * fragment and calls setData to redraw. An activation also updates the arguments and notifies the
 * target fragment when it implements OnChaneCategories.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.SearchBonusCardHost;
import ru.taltavia.faktura.multibank.api.datadroid.listener.SearchBonusCardInAccountsListner;
import ru.taltavia.faktura.multibank.api.datadroid.request.ActivateLoyaltyCategoryRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetLoyaltyCategoriesRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.LoyaltyCategories;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.adapter.BonusCategoriesAdapter;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;

public class BonusCategoriesFragment extends DataDroidFragment implements BonusCategoriesAdapter.OnActionListener, BackInterface, SearchBonusCardHost {

    private ViewState viewState;
    /**
     * Loyalty settings for the current loyalty id. While null, the info menu item is not added and
     * activation requests are not sent.
     */
    private LoyaltySettings ls;
    private LoyaltyCategories loyaltyCategories;
    private static final String LOYALTY_ID = "questionlid";
    private static final String CARD_ID = "qcardid";
    private static final String CATEGORIES_ARGS = "sta";
    /**
     * Set only in deeplink mode by endSearchCard, which supplies the product id for activation.
     */
    private Card selectedCard;
    private boolean isDeeplink;

    protected static Fragment newInstance(LoyaltyCategories loyaltyCategories, long id, String cardId,
                                          DataDroidFragment targetFragment, boolean isOneProduct) {

        Fragment fragment = new BonusCategoriesFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(LOYALTY_ID, id);
        bundle.putString(CARD_ID, cardId);
        bundle.putParcelable(CATEGORIES_ARGS, loyaltyCategories);
        bundle.putBoolean(ONE_PRODUCT_KEY, isOneProduct);
        fragment.setArguments(bundle);
        // The caller is kept as target so that ActivateCategoryListener can report changed
        // categories back to it.
        fragment.setTargetFragment(targetFragment, 42);
        return fragment;
    }

    public static Fragment newInstanceDeepLink() {
        Fragment fragment = new BonusCategoriesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_deeplink", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Both factory methods set arguments, so the bundle is non-null when the fragment is built
        // through them.
        isDeeplink = bundle.getBoolean("is_deeplink", false);

        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        // When the bank settings are null, ls stays null. In deeplink mode LOYALTY_ID is absent, so the
        // lookup uses id 0.
        ls = bankSettings == null ? null
                : bankSettings.getLoyaltySettingsById(bundle.getLong(LOYALTY_ID));

        View contentView = inflater.inflate(R.layout.fragment_bonus_categories, container, false);
        viewState = new ViewState(contentView, savedInstanceState, true);
        // In deeplink mode the content waits for the accounts response; otherwise the categories
        // from the arguments are shown at once.
        if (isDeeplink) {
            sendRequest(GetFinancesRequest.newAccountsRequest()
                    .addListener(new SearchBonusCardInAccountsListner(this)));
        } else {
            setData();
        }
        return contentView;
    }

    @Override
    public void setTitle() {
        // In deeplink mode the title stays empty until endSearchCard finds a card with a loyalty
        // id and sets the categories title.
        setTitle(isDeeplink ? R.string.empty : R.string.bonus_categories);
    }

    protected void setData() {
        Bundle bundle = getArguments();

        // In deeplink mode the field is filled by CategoriesListener before setData runs, so the
        // arguments are not read.
        if (!isDeeplink) {
            loyaltyCategories = bundle == null ? null :
                    (LoyaltyCategories) bundle.getParcelable(CATEGORIES_ARGS);
        }

        BonusCategoriesAdapter adapter = new BonusCategoriesAdapter(this, loyaltyCategories);
        // The empty state is chosen when the adapter reports zero items.
        if (adapter.getItemCount() == 0) {
            viewState.setEmptyShow(R.string.no_objects);
        } else {
            viewState.setContentShow();
            RecyclerView recyclerView = viewState.getContent().findViewById(ru.taltavia.faktura.avtogradbank.R.id.recycler);
            recyclerView.setAdapter(adapter);

            // The helper text shows only when categories exist and none of them is active.
            boolean notActiv = loyaltyCategories != null && !loyaltyCategories.hasActiveCategories();
            viewState.getContent().findViewById(R.id.helper_text).setVisibility(notActiv ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onOActivate(String id) {
        Bundle bundle = getArguments();
        // Activation is skipped without notice when the arguments or loyalty settings are missing.
        // In deeplink mode the card id comes from the card found by endSearchCard, otherwise from
        // the CARD_ID argument.
        if (bundle != null && ls != null) {
            sendRequest(new ActivateLoyaltyCategoryRequest(ls.getLoyaltyId(),
                    isDeeplink ? selectedCard.getProductId() : bundle.getString(CARD_ID), id)
                    .addListener(new ActivateCategoryListener(this)));
        }
    }

    protected static class ActivateCategoryListener extends OverContentRequestListener<BonusCategoriesFragment> {
        ActivateCategoryListener(BonusCategoriesFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle savedBundle) {
            LoyaltyCategories loyaltyCategories = savedBundle.getParcelable("json/activateLoyaltyCategory");
            fragment.loyaltyCategories = loyaltyCategories;
            Bundle args = fragment.getArguments();
            if (args != null) {
                // Writing the response back into the arguments means a later setData, e.g. after
                // the view is rebuilt, shows the activated state rather than the original list.
                args.putParcelable(CATEGORIES_ARGS, loyaltyCategories);
            }

            fragment.setData();
            // The target set in newInstance is told about the new categories only if it implements
            // OnChaneCategories.
            if (fragment.getTargetFragment() instanceof OnChaneCategories) {
                ((OnChaneCategories) fragment.getTargetFragment()).onChangeCategories(fragment.loyaltyCategories);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Appends the question item after the base chat menu only when loyalty settings exist and
        // offer an info page.
        if (ls != null && ls.isAvailablePageInfo())
            inflater.inflate(R.menu.menu_question, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notifications_help) {
            Fragment fragment = LoyaltyInfoFragment.newInstance(ls.getLoyaltyId());
            innerClick(fragment);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean customBackBehaviour() {
        return oneProductBackBehaviour();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("saved_bundle_data", loyaltyCategories);
    }

    @Override
    public void endSearchCard(Card card) {
        selectedCard = card;
        // A missing card, or a card without a loyalty id, replaces this screen with the finances
        // screen.
        if (card == null || card.getLoyaltyId() == null) {
            replaceLastFragment(new FinancesFragment());
        } else {
            setTitle(R.string.bonus_categories);

            BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
            // Settings are looked up again by the card's loyalty id, since the first lookup used
            // id 0. The menu is then invalidated so that the question item reflects the new
            // settings.
            ls = bankSettings == null ? null : bankSettings.getLoyaltySettingsById(card.getLoyaltyId());
            invalidateOptionsMenu();

            sendRequest(new GetLoyaltyCategoriesRequest(card.getLoyaltyId(), card.getProductId())
                    .addListener(new CategoriesListener(this)));
        }
    }

    public interface OnChaneCategories {
        void onChangeCategories(LoyaltyCategories loyaltyCategories);
    }

    private static class CategoriesListener extends OverContentRequestListener<BonusCategoriesFragment> {

        CategoriesListener(BonusCategoriesFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle savedBundle) {
            // Replaces the categories with the response for the found card and redraws the list or
            // the empty state.
            fragment.loyaltyCategories = savedBundle.getParcelable("json/getLoyaltyCategories");
            fragment.setData();
        }
    }
}
