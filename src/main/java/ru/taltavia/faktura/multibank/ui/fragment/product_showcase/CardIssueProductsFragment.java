/*
 * Shows one card product that can be issued and routes the user to the right issue screen for it.
 * onCreateView sends a products request, and its listener's setBundle stores the cities, the
 * credit agreement and the product list, putting the list into a view model scoped to the
 * activity. It then calls selectCard, which leads to showCard and setDataCardProduct to fill the
 * description, link, card image and the currency, payment-system and plastic-type choice lists.
 * The type list is rebuilt from the current payment system each time onItemClick runs. onBtnClick
 * reads the product and choices and opens the virtual card form, the credit products screen or the
 * standard issue form.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_showcase;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCardIssueProductsRequest;
import ru.taltavia.faktura.multibank.model.CardProduct;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.CurrenciesAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.HorizontalItemsAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CardIssueFormFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CreditProductsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.VCardIssueFormFragment;
import ru.taltavia.faktura.multibank.ui.inner.SSLayoutManager;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateWithBtn;
import ru.taltavia.faktura.multibank.ui.view.discretescrollview.DiscreteScrollView;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.BundleUtils;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.image.ImageCache;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class CardIssueProductsFragment extends DataDroidFragment
		implements DiscreteScrollView.OnItemChangedListener, ViewStateWithBtn.Host, View.OnClickListener, HorizontalItemsAdapter.ClickListener {
	/**
	 * Argument key for the product to focus on; selectCard reads a missing value as 0, which it
	 * treats as no requested product.
	 */
	private static final String FOCUS_PRODUCT_ID = "fcs_product";
	/**
	 * Argument key for a flag that makes selectCard take the first virtual product in the list.
	 */
	private static final String FOCUS_VIRTUAL = "fcs_virtual";
	private TextView descriptionView;
	private TextView urlView;
	private TextView currencyTitle;
	private TextView systemTitle;
	private TextView typeTitle;
	private RecyclerView currenciesView;
	private RecyclerView systemsView;
	private RecyclerView typesView;
	private ViewGroup rootViewGroup;

	private ViewStateWithBtn viewState;
	/**
	 * Cities from the request bundle, passed on to the standard issue form; saved under the same
	 * key the listener reads.
	 */
	private ArrayList<SelectItem> cities;
	/**
	 * Credit agreement from the request bundle, passed to the credit products screen for cards
	 * that carry a credit product.
	 */
	private String creditAgreement;
	private ProductShowcaseViewModel viewModel;
	/**
	 * Product on screen; stays null until showCard runs, which is why onBtnClick checks it.
	 */
	private CardProduct cardProduct;
	private ConstraintLayout constraintCardBackground;
	/**
	 * Kept between loads because loadCardDesign is given the previous worker and returns the one
	 * to keep.
	 */
	private ImageWorker imageWorker;



	/**
	 * For example newInstance(42) makes selectCard show the first listed product with id 42, or
	 * the view model's chosen card if none matches.
	 */
	public static Fragment newInstance(long productId) {
		CardIssueProductsFragment fragment = new CardIssueProductsFragment();
		Bundle args = new BundleUtils()
				.putLong(FOCUS_PRODUCT_ID, productId)
				.getBundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Focuses on a virtual product; selectCard falls back to the view model's chosen card when the
	 * list has none.
	 */
	public static Fragment focusOnVirtual() {
		CardIssueProductsFragment fragment = new CardIssueProductsFragment();
		Bundle args = new BundleUtils()
				.putBoolean(FOCUS_VIRTUAL, true)
				.getBundle();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_card_products, container, false);
		// The fragment is the button host, so the view-state button calls onBtnClick; content
		// stays hidden until the request answers.
		viewState = new ViewStateWithBtn(rootViewGroup, savedInstanceState, true, R.id.btn, this);

		viewState.contentHide();
		// Scoped to the activity, so the product list and chosen card are shared with other
		// fragments in the same activity.
		viewModel = ViewModelProviders.of(getLifecycleActivity()).get(ProductShowcaseViewModel.class);
		// The listener holds this fragment; its setBundle drives everything that follows.
		GetCardIssueProductsRequest request = new GetCardIssueProductsRequest().addListener(new ProductsRequestListener(this));
		sendRequest(request);
		ImageView back = rootViewGroup.findViewById(R.id.cardProductBackButton);
		back.setOnClickListener((view) -> onBackPressed());

		return rootViewGroup;
	}

	// Picks the product requested in the arguments, otherwise the one chosen in the view model
	private void selectCard() {
		ArrayList<CardProduct> productList = viewModel.getCardsProductList();

		CardProduct focusOnProduct = null;
		Bundle args = getArguments();
		if (args != null && productList != null) {
			long productId = args.getLong(FOCUS_PRODUCT_ID, 0);
			boolean focusOnVirtual = args.getBoolean(FOCUS_VIRTUAL, false);
			// Both arguments are checked in one loop, which takes the first product matching
			// either test in list order; for a virtual focus with list [plain card, virtual card]
			// the virtual card is picked.
			if (productId != 0 || focusOnVirtual) {
				for (CardProduct product : productList) {
					if (product.getId() == productId || (focusOnVirtual && product.isVirtual())) {
						focusOnProduct = product;
						break;
					}
				}
			}
		}
		if (focusOnProduct == null) {
			focusOnProduct = viewModel.getChosenCard();
		}
		// Reached when neither the arguments nor the view model give a product, including when the
		// list or arguments are null.
		if (focusOnProduct == null) {
			viewState.setEmptyImage(R.drawable.ic_error_info_bank);
			viewState.setEmptyShow(R.string.no_cards_for_issue);
		} else {
			showCard(rootViewGroup, focusOnProduct);
		}
	}

	private void showCard(ViewGroup rootViewGroup, CardProduct product) {
		cardProduct = product;
		setCardImage(product, rootViewGroup);

		// Если Android 7.0 и более, то включить градиент на карту
		setCardBackgroundGradient(rootViewGroup);
		// These lookups must come before setDataCardProduct, which writes to the description, link
		// and list views.
		descriptionView = rootViewGroup.findViewById(R.id.description);
		descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		urlView = rootViewGroup.findViewById(R.id.url);
		urlView.setOnClickListener(this);

		currencyTitle = rootViewGroup.findViewById(R.id.currency_title);
		systemTitle = rootViewGroup.findViewById(R.id.payment_system_title);
		typeTitle = rootViewGroup.findViewById(R.id.type_title);

		currenciesView = rootViewGroup.findViewById(R.id.currencies);
		currenciesView.setLayoutManager(new SSLayoutManager(getLifecycleActivity(), SSLayoutManager.HORIZONTAL, false));
		systemsView = rootViewGroup.findViewById(R.id.payment_systems);
		systemsView.setLayoutManager(new SSLayoutManager(getLifecycleActivity(), SSLayoutManager.HORIZONTAL, false));
		typesView = rootViewGroup.findViewById(R.id.types);
		typesView.setLayoutManager(new SSLayoutManager(getLifecycleActivity(), SSLayoutManager.HORIZONTAL, false));
		constraintCardBackground = rootViewGroup.findViewById(R.id.constaint_card_background);

		setDataCardProduct(product);
		TextView textView = rootViewGroup.findViewById(R.id.text_card_name);
		textView.setText(product.getName());

		viewState.setContentShow();
	}

	private void setCardImage(CardProduct product, ViewGroup rootViewGroup) {
		// The same logo goes into the card image and the blurred background image, each call
		// chaining the worker returned by the previous one.
		ImageView imageView = rootViewGroup.findViewById(R.id.image);
		ImageView imageViewBlurBackgroundCard = rootViewGroup.findViewById(R.id.blur);
		imageWorker = ImageWorker.loadCardDesign(imageWorker, product.getLogo(), imageView);
		imageWorker = ImageWorker.loadCardDesign(imageWorker, product.getLogo(), imageViewBlurBackgroundCard);

		// Colours are taken asynchronously from the bitmap currently in the card image; only a
		// vibrant swatch changes the background, otherwise it is left as is.
		Palette.from(((BitmapDrawable) imageView.getDrawable()).getBitmap()).generate(palette -> {
			if (palette == null) return;
			if (palette.getVibrantSwatch() != null)
				constraintCardBackground.setBackgroundColor(palette.getVibrantSwatch().getRgb());
		});
	}

	private void setCardBackgroundGradient(ViewGroup rootViewGroup) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ImageView imageViewCard = rootViewGroup.findViewById(R.id.image_gradient_card_fon);
			imageViewCard.setVisibility(View.VISIBLE);
			imageViewCard.setImageResource(R.drawable.ic_card_background_gradient);
		}
	}

	@Override
	public void setTitle() {
		setTitle(getString(R.string.card_issue));
	}

	@Override
	public void onBtnClick() {
		// Virtual cards and cards with a credit product go to their own screens without checking
		// the choice lists.
		if (cardProduct != null) {
			if (cardProduct.isVirtual()) {
				innerClick(VCardIssueFormFragment.newInstance(cardProduct));
				return;
			} else if (cardProduct.getCreditProduct() != null) {
				innerClick(CreditProductsFragment.fromCard(cardProduct.getName(), creditAgreement, cardProduct.getCreditProduct()));
				return;
			}
		}


		// An adapter is null when the product has no currencies or card types, or has a credit
		// product, so the user gets a generic not-valid dialog.
		if (currenciesView.getAdapter() == null || systemsView.getAdapter() == null || typesView.getAdapter() == null) {
			SimpleDialogFragment.createBuilder(this)
					.setTitle(R.string.ab_title)
					.setMessage(getString(R.string.card_issue_not_valid))
					.show();
			return;
		}

		Currency currency = ((CurrenciesAdapter) currenciesView.getAdapter()).getCurrent();
		ComboboxAdapter.IItem paymentSystem = ((HorizontalItemsAdapter) systemsView.getAdapter()).getCurrent();
		ComboboxAdapter.IItem type = ((HorizontalItemsAdapter) typesView.getAdapter()).getCurrent();

		// Each missing choice adds its own message; with only a currency chosen, the payment
		// system and type messages are joined with ", " into the dialog text.
		if (currency == null || paymentSystem == null || type == null) {
			String currencyMsg = currency == null ? getString(R.string.card_issue_validate_currency) : null;
			String systemMsg = paymentSystem == null ? getString(R.string.card_issue_validate_payment_system) : null;
			String typeMsg = type == null ? getString(R.string.card_issue_validate_type) : null;

			String errors = StringUtils.unite(", ",
					currencyMsg, systemMsg, typeMsg);

			SimpleDialogFragment.createBuilder(this)
					.setTitle(R.string.ab_title)
					.setMessage(getString(R.string.card_issue_validate, errors))
					.show();
		} else {
			if (cardProduct != null) {
				innerClick(CardIssueFormFragment.newInstance(
						cardProduct, currency, paymentSystem, type, cities
				));
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The tag holds the description link set by setDataCardProduct, so only the link view uses
		// this handler.
		ActionUtils.actionView(getContext(), (String) view.getTag());
	}

	@Override
	public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {

	}

	private void setDataCardProduct(@NonNull CardProduct product) {
		// The description is rendered as HTML, and the link movement method set in showCard makes
		// its links clickable.
		descriptionView.setText(UiUtils.getHtmlFromString(product.getDescription()));
		if (TextUtils.isEmpty(product.getUrlDescription()))
			urlView.setVisibility(View.GONE);
		else {
			urlView.setTag(product.getUrlDescription());
			urlView.setVisibility(View.VISIBLE);
		}

		RecyclerView.Adapter currencyAdapter = null;
		RecyclerView.Adapter systemAdapter = null;
		// For a product with a credit product both adapters stay null, so currency and
		// payment-system lists and their titles are hidden.
		if (product.getCreditProduct() == null) {
			if (product.getCurrencies() != null && !product.getCurrencies().isEmpty()) {
				currencyAdapter = new CurrenciesAdapter(getContext(), product.getCurrencies(), null);
			}
			if (product.getCardTypes() != null && !product.getCardTypes().isEmpty()) {
				systemAdapter = new HorizontalItemsAdapter(this, product.getCardTypes(), null);
			}
		}
		setAdapter(currencyTitle, currenciesView, currencyAdapter);
		setAdapter(systemTitle, systemsView, systemAdapter);
		// Builds the type list for the payment system that is current when the adapter is first
		// set.
		onItemClick();
	}

	@Override
	public void onItemClick() {
		HorizontalItemsAdapter adapter = (HorizontalItemsAdapter) systemsView.getAdapter();
		CardProduct.CardType current = adapter == null ? null : (CardProduct.CardType) adapter.getCurrent();

		RecyclerView.Adapter typeAdapter = null;
		if (current != null && current.getPlasticTypes() != null && !current.getPlasticTypes().isEmpty()) {
			typeAdapter = new HorizontalItemsAdapter(getContext(), current.getPlasticTypes(), null);
		}
		setAdapter(typeTitle, typesView, typeAdapter);
	}

	/**
	 * The adapter is given to both the list and its SSLayoutManager; a null adapter hides the list
	 * together with its title.
	 */
	private void setAdapter(TextView title, RecyclerView list, RecyclerView.Adapter adapter) {
		list.setAdapter(adapter);
		if (list.getLayoutManager() instanceof SSLayoutManager) {
			((SSLayoutManager) list.getLayoutManager()).setAdapter(adapter);
		}
		list.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
		title.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
	}

	protected static class ProductsRequestListener extends InsteadOfContentRequestListener<CardIssueProductsFragment> {

		ProductsRequestListener(CardIssueProductsFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle bundle) {
			// These keys must match those written in onSaveInstanceState and those the request
			// puts in its result bundle.
			fragment.cities = bundle.getParcelableArrayList("saved_bundle_data");
			fragment.creditAgreement = bundle.getString("crragrr");
			ArrayList<CardProduct> cardProducts = bundle.getParcelableArrayList("json/getCardIssueProducts");
			// The list is stored in the view model before selectCard, because selectCard reads it
			// from there.
			fragment.viewModel.setCardProductList(cardProducts);
			fragment.selectCard();
		}
	}

	@Override
	public ViewState getViewState() {
		return viewState;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the request data across recreation under the keys setBundle reads.
		outState.putParcelableArrayList("saved_bundle_data", cities);
		outState.putString("crragrr", creditAgreement);
	}

	@Override
	public void onScreenView() {
		Analytics.onScreenView("screen_card_issue_list", null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Marks cached card design images under this prefix as expired once the fragment is
		// destroyed.
		ImageCache.setCacheExpires("img/cardDesign/");
	}

}
