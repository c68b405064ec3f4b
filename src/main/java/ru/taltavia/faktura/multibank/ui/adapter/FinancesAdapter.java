/*
 * Shows a user's financial products (cards, deposits, loans, accounts) with per-row actions on top
 * of AbstractFinancesAdapter. Two factories build lists of visible or hidden products for a mode,
 * and a public constructor builds a one-account list without the header. onCreateViewHolder picks
 * a holder and layout per view type, onBindViewHolder binds type 2 through CommonLimitHolder, and
 * onClick turns taps into listener calls, logging analytics for add-product taps.
 * CommonLimitHolder tags its show and hide buttons with itself, so onClick can reset its open flag
 * after a visibility change.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.ProductsFilterHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * @see FinancesAdapter#newVisibleProducts
 * @see FinancesAdapter#newHiddenProducts
 */
public class FinancesAdapter extends AbstractFinancesAdapter implements View.OnClickListener {
	/**
	 * Section titles are shown only for the ALL mode; when false getTile returns the empty string
	 * resource.
	 */
	private boolean showTitle;
	/**
	 * Passed to each TitleHolder; only the single-account constructor turns it off.
	 */
	private boolean showHeader = true;

	/**
	 * Wraps the one account in a singleton list; showTitle stays false, so titles resolve to
	 * R.string.empty.
	 */
	public FinancesAdapter(Context context, Account account) {
		super(context, Collections.singletonList(account));
		showHeader = false;
	}

	private FinancesAdapter(ClickListenerWithProductActions listener, ProductsInfo products, ProductsInfo.TypeMode mode, int bankCommandId) {
		super(listener, products, mode, bankCommandId);
		// For example, a list built in ALL mode gets real section titles, while any other mode
		// gets empty ones.
		showTitle = mode == ProductsInfo.TypeMode.ALL;
	}

	/**
	 * Builds the adapter for visible products, passing 1 as the bank command id.
	 */
	public static FinancesAdapter newVisibleProducts(ClickListenerWithProductActions listener,
	                                                 ProductsInfo products, ProductsInfo.TypeMode mode) {
		return new FinancesAdapter(listener, products, mode, 1);
	}

	/**
	 * Same as newVisibleProducts but passes 2 as the bank command id.
	 */
	public static FinancesAdapter newHiddenProducts(ClickListenerWithProductActions listener,
	                                                ProductsInfo products, ProductsInfo.TypeMode mode) {
		return new FinancesAdapter(listener, products, mode, 2);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// With no listener the holders get a null click listener, so their rows do not call
		// onClick.
		FinancesAdapter clickListener = listener == null ? null : this;
		// Types 0 and 7 are title rows with different header layouts; 1 and 8 share SingleHolder,
		// 2 is the common-limit card row, 3 a multi-deposit row and 6 uses the account, loan and
		// deposit layout. Other types go to the superclass.
		switch (viewType) {
			case 0:
				return new TitleHolder(inflater.inflate(R.layout.finance_header, parent, false), clickListener, showHeader);
			case 1:
			case 8:
				return new SingleHolder(inflater.inflate(R.layout.item_single_with_actions, parent, false), clickListener);
			case 2:
				return new CommonLimitHolder(inflater.inflate(R.layout.item_single_with_actions, parent, false), clickListener);
			case 3:
				return new MultiDepositHolder(inflater.inflate(R.layout.item_multi_deposit_with_actions, parent, false), clickListener);
			case 6:
				return new SingleHolder(inflater.inflate(R.layout.item_account_loan_deposit_with_actions, parent, false), clickListener);
			case 7:
				View v = inflater.inflate(R.layout.finance_header_is_mw, parent, false);
				return new TitleHolder(v, clickListener, showHeader);
		}
		return super.onCreateViewHolder(parent, viewType);
	}

	@Override
	protected int getTile(int itemViewType) {
		// Applied to every view type, so with showTitle false every title becomes the empty
		// string.
		return showTitle ? super.getTile(itemViewType) : R.string.empty;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		// Type 2 is bound only through CommonLimitHolder.setProduct and skips the superclass
		// binding.
		if (type == 2) {
			CommonLimitHolder limitHolder = (CommonLimitHolder) holder;
			limitHolder.setProduct(getProduct(position));
		} else {
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	protected int getDepositCurrencyLayout() {
		return R.layout.deposit_currency;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The hidden-products button is handled first and returns; its TypeMode is read from the
		// tag_req_key tag.
		if (id == R.id.hidden_products) {
			ProductsInfo.TypeMode mode = (ProductsInfo.TypeMode) v.getTag(R.id.tag_req_key);
			((ClickListenerWithProductActions)listener).onHiddenProductsClick(v, mode);
			return;
		}

		// An Integer tag equal to the investments string id opens investments with true and
		// returns before any product or add-product handling.
		if (null != v.getTag() && v.getTag() instanceof Integer) {
			int tag = (int) v.getTag();
			if (tag == R.string.investments) {
				listener.clickInvestProduct(true);
				return;
			}
		}

		// Action buttons act on the product resolved from the view; the casts assume the listener
		// is a ClickListenerWithProductActions, which is the type both factories take.
		Product product = getProductByView(v);
		if (product != null) {
			switch (id) {
				case R.id.delete_btn:
					((ClickListenerWithProductActions) listener).deleteProduct(product);
					break;
				case R.id.hide_btn:
				case R.id.show_btn:
					((ClickListenerWithProductActions) listener).changeProductVisibility(product);
					// Hide and show buttons carry their CommonLimitHolder, set in its constructor;
					// after a visibility change its open flag is cleared.
					CommonLimitHolder limitHolder = (CommonLimitHolder) v.getTag(R.id.tag_limit_holder);
					if (limitHolder != null) {
						limitHolder.notifyEndClosing();
					}
					break;
				case R.id.rename_btn:
					((ClickListenerWithProductActions) listener).changeProductName(product, null);
					break;
				default:
					// A tap anywhere else opens the product by its type: 1 card, 4 deposit with
					// its row position, 3 loan, 0 account. Other types do nothing.
					switch (product.getProductType()) {
						case 1:
							listener.onCardClick((Card) product);
							break;
						case 4:
							listener.onDepositClick((Deposit) product, getPositionByView(v));
							break;
						case 3:
							listener.onLoanClick((Loan) product);
							break;
						case 0:
							listener.onAccountClick((Account) product);
							break;
					}
			}
		}
		// Every add-product tap logs an analytics event whose WAY value names the entry point
		// before calling the listener.
		if (v.getId() == R.id.add_new_product && v.getTag() != null && ((int) v.getTag() == R.string.investments)) {
			Bundle bundle = new Bundle();
			bundle.putString("WAY", "from finances");
			Analytics.logEvent("click_invest_product", bundle);
			listener.clickInvestProduct(false);
		} else if (v.getId() == R.id.add_new_product) {
			Bundle bundle = new Bundle();
			bundle.putString("WAY", "from plus");
			Analytics.logEvent("click_add_new_product", bundle);
			listener.addNewProduct();
		} else if (v.getId() == R.id.constr_open_new_product) {
			Bundle bundle = new Bundle();
			bundle.putString("WAY", "from header");
			Analytics.logEvent("click_add_new_product", bundle);
			listener.addNewProduct();
		}
	}

	//---------------------------------------------------------------------------
	// Holders
	//---------------------------------------------------------------------------

	protected static class LimitHolderSum {
		SumTextView limit;
		SumTextView bonusAmount;
		ImageView bonusImage;

		/**
		 * Caches the limit, bonus amount and bonus image views of a sum view and stores itself as
		 * that view's tag, so later setSum calls reuse it instead of searching the views again.
		 */
		LimitHolderSum(View v) {
			limit = v.findViewById(R.id.limit);
			bonusAmount = v.findViewById(R.id.bonus_amount);
			bonusImage = v.findViewById(R.id.bonus_image);
			v.setTag(this);
		}
	}

	/**
	 * Adds delete, rename, show/hide and hidden-products actions to the base click callbacks;
	 * onClick calls rename with a null new name.
	 */
	public interface ClickListenerWithProductActions extends AbstractFinancesAdapter.ClickListener {
		void deleteProduct(Product product);
		void changeProductName(Product product, String newName);
		void changeProductVisibility(Product product);
		void onHiddenProductsClick(View v, ProductsInfo.TypeMode mode);
	}

	/**
	 * Row for a card in a common limit: the sums are hidden and a top divider shows where it sits
	 * in the limit group, and isOpen follows the row's action panel.
	 */
	public class CommonLimitHolder extends SingleHolder {
		private boolean isOpen;
		private View topDivider;
		private ImageView accountDividerSign;

		CommonLimitHolder(View v, View.OnClickListener listener) {
			super(v, listener);
			topDivider = v.findViewById(R.id.top_divider);
			accountDividerSign = v.findViewById(R.id.limit_account_sign);
			// Lets onClick find this holder from the show or hide button that was tapped.
			showBtn.setTag(R.id.tag_limit_holder, this);
			hideBtn.setTag(R.id.tag_limit_holder, this);
		}

		public boolean isOpen() {
			return isOpen;
		}

		public Card getCard() {
			return (Card) itemView.getTag(R.id.tag_req_key);
		}

		void setProduct(Product product) {
			// The returned image workers are kept in the fields, so later binds of this row reuse
			// them.
			bankLogoImageWorker = super.setProduct(product, bankLogoImageWorker, false);
			loyaltyImageWorker = super.setBonusInfo(product, loyaltyImageWorker, currentBankId);

			// INVISIBLE rather than GONE keeps the space of the sums, so the layout does not
			// shift; the secondary sum and bonus image are hidden only if they were shown.
			sum.setVisibility(View.INVISIBLE);
			if (secondarySum.getVisibility() == View.VISIBLE) {
				secondarySum.setVisibility(View.INVISIBLE);
				bonusImage.setVisibility(View.INVISIBLE);
			}

			Card card = (Card) product;
			ConstraintLayout.LayoutParams topDividerParams = (ConstraintLayout.LayoutParams) topDivider.getLayoutParams();
			Resources res = sum.getContext().getResources();
			int paddingMedium = (int) res.getDimension(R.dimen.padding_medium);
			// If an earlier card exists in the same limit, the divider ends at right_top with a
			// medium end margin; otherwise it gets a small start margin and the account divider
			// sign is shown.
			if (ProductsFilterHelper.hasPreviousInLimit(accountsAndCards, card, 1)) {
				topDividerParams.endToStart = R.id.right_top;
				topDividerParams.setMarginEnd(paddingMedium);
				topDivider.setVisibility(View.VISIBLE);
			} else {
				topDividerParams.setMarginStart((int) res.getDimension(R.dimen.padding_small));
				topDividerParams.setMarginEnd(paddingMedium);
				topDivider.setVisibility(View.VISIBLE);
				accountDividerSign.setVisibility(View.VISIBLE);
			}
		}

		public void setSum(View sumLimitView) {
			// The tag set by the LimitHolderSum constructor is reused; a view without one gets a
			// new holder, which tags the view for next time.
			LimitHolderSum holderSum =  (LimitHolderSum) sumLimitView.getTag();
			if (holderSum == null) {
				holderSum = new LimitHolderSum(sumLimitView);
			}
			holderSum.limit.setText(sum.getText());
		}

		@Override
		public void notifyStartOpening() {
			isOpen = true;
		}

		@Override
		public void notifyEndClosing() {
			isOpen = false;
		}
	}
}
