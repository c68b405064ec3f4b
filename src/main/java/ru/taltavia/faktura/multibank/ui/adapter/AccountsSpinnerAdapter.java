/*
 * Lists pay products that can be chosen as a payment source, followed by optional rows for opening
 * an account or adding another card. The adapter works out each row's type from its position and
 * the product's pay type, then inflates a matching holder. Every click goes through the adapter's
 * own onClick, which tells product rows from add rows by which view tag is set. Product rows show
 * a balance that depends on the mode: the bonus balance for bonus cards, the amount payable
 * against a related product when writing off, or the total otherwise. One image worker for bank
 * logos is passed from bind to bind and kept in a field.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.ext.ViewExtKt;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.PayProductsList;
import ru.taltavia.faktura.multibank.ui.view.HideEmptyImageView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.ui.view.UtilsKt;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class AccountsSpinnerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private static final int TYPE_PAY_PRODUCT = 0;
	private static final int TYPE_ADD_PRODUCT = 1, TYPE_ADDITIONAL_FIELD = 2;
	private LayoutInflater inflater;
	private PayProductsList productsList;
	private PayProduct relatedProduct;
	private boolean writeOff;
	private ClickListener listener;
	private ImageWorker bankLogoImageWorker;
	/**
	 * String resource ids of the add rows, at most two, in the order open account then add other
	 * card.
	 */
	private ArrayList<Integer> newProducts;
	/**
	 * Products plus add rows. It stays zero when no products list is given, so the list then shows
	 * nothing.
	 */
	private int totalCount;
	private boolean isHideAllProductLogo;
	private boolean isBonusCard;
	private boolean isFps;


	public AccountsSpinnerAdapter(ClickListener listener, PayProductsList productsList, PayProduct relatedProduct, boolean writeOff, boolean isHideAllProductLogo, boolean isBonusCard, boolean isFps) {
		this.listener = listener;
		inflater = LayoutInflater.from(listener.getContext());
		this.productsList = productsList;
		this.relatedProduct = relatedProduct;
		this.writeOff = writeOff;
		this.isHideAllProductLogo = isHideAllProductLogo;
		this.isBonusCard = isBonusCard;
		this.isFps = isFps;
		if (productsList != null) {
			totalCount = productsList.getProductsSize();
			newProducts = new ArrayList<>(2);
			if (productsList.isCanAddNewAccountInControl()) {
				newProducts.add(R.string.open_account);
			}
			if (productsList.isCanAddOtherCardInControl()) {
				newProducts.add(R.string.add_other_card);
			}
			// With 3 products and both flags set, totalCount is 5: positions 0 to 2 are products,
			// and 3 and 4 are add rows.
			totalCount += newProducts.size();
		}
	}

	@Override
	public int getItemCount() {
		return totalCount;
	}

	@Override
	public int getItemViewType(int position) {
		// The last newProducts.size() positions are add rows, and every earlier position is a
		// product from productsList.
		if (position >= totalCount - newProducts.size()) {
			return TYPE_ADD_PRODUCT;
		}
		int type = getProduct(position).getPayType();
		switch (type) {
			// pay type of an additional field
			case 3:
				return TYPE_ADDITIONAL_FIELD;
			default:
				return TYPE_PAY_PRODUCT;
		}
	}

	private PayProduct getProduct(int position) {
		return productsList.get(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case TYPE_ADD_PRODUCT:
				View view = inflater.inflate(R.layout.add_new_product, parent, false);
				UiUtils.setBackgroundResource(view, R.drawable.border_bg);
				view.setOnClickListener(this);
				return new NewHolder(view);
			case TYPE_ADDITIONAL_FIELD:
				view = inflater.inflate(R.layout.item_additional_field, parent, false);
				view.setOnClickListener(this);
				return new FieldHolder(view);
			default:
				view = inflater.inflate(R.layout.item_account, parent, false);
				UiUtils.setBackgroundResource(view, R.drawable.item_account_selectable_background);
				view.setOnClickListener(this);
				return new ViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The type is recomputed from the position, so binding follows the same split between
		// products and add rows as view creation.
		int type = getItemViewType(position);
		switch (type) {
			case TYPE_PAY_PRODUCT:
				ViewHolder ph = (ViewHolder) holder;
				ph.setBonusCard(isBonusCard);
				ph.setFps(isFps);
				// The worker returned by the previous bind is handed to the next one, and the
				// field keeps whatever setData returns. isLast is always false here, so every
				// product row keeps its divider.
				bankLogoImageWorker = ph.setData(getProduct(position), relatedProduct, false, writeOff, bankLogoImageWorker, isHideAllProductLogo);
				break;
			case TYPE_ADDITIONAL_FIELD:
				FieldHolder ahf = (FieldHolder) holder;
				ahf.setData(getProduct(position));
				break;
			case TYPE_ADD_PRODUCT:
				NewHolder nph = (NewHolder) holder;
				// Add rows are read from the end of newProducts backwards. With totalCount 5 and
				// two add rows, position 3 gets index 1 (add other card) and position 4 gets index
				// 0 (open account).
				nph.setData(newProducts.get(totalCount - position - 1));
				break;
		}

	}

	@Override
	public void onClick(View v) {
		// Product and additional-field rows carry the product in tag_req_key. Add rows carry only
		// tag_position, which NewHolder sets to the string resource id, so that id is what
		// onNewProductClick receives.
		PayProduct product = (PayProduct) v.getTag(R.id.tag_req_key);
		if (product == null) {
			Integer id = (Integer) v.getTag(R.id.tag_position);
			listener.onNewProductClick(id);
		} else {
			listener.onProductClick(product);
		}
	}

	public interface ClickListener {
		Context getContext();

		void onProductClick(PayProduct product);

		void onNewProductClick(int position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		protected HideEmptyImageView logo;
		protected TextView name;
		protected TextView number;
		protected SumTextView sum;
		protected ImageView bonusImage;
		protected View divider;
		/**
		 * These strings are shared by all holders and loaded once, from the first holder's
		 * context.
		 */
		protected static String available;
		protected static String total;
		private ImageView miniLogoForCard;
		private View cardLogo;
		private boolean isBonusCard;
		private boolean isFps;

		public ViewHolder(View view) {
			super(view);
			logo = (HideEmptyImageView) view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.logo);
			name = (TextView) view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.name);
			number = (TextView) view.findViewById(R.id.number);
			sum = (SumTextView) view.findViewById(R.id.sum);
			divider = view.findViewById(R.id.acc_divider);
			miniLogoForCard = (ImageView) view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.logo_card_type);
			bonusImage = (ImageView) view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.bonus_image);
			cardLogo = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.icon_product_card);
			if (available == null) {
				available = view.getContext().getString(R.string.available_when_pay);
				total = view.getContext().getString(R.string.available_total);
			}
		}

		/**
		 * Fills one product row and returns the bank-logo worker for the caller to pass into the
		 * next call. setBonusCard and setFps must be called first, since both flags steer the
		 * number, the sum and the logo.
		 */
		public ImageWorker setData(PayProduct product, PayProduct relatedProduct,
								   boolean isLast, boolean writeOff, ImageWorker bankLogoImageWorker,
								   boolean isHideAllProductLogo) {
			itemView.setTag(R.id.tag_req_key, product);
			name.setText(product.getPayName());
			String accountNumber = product.getNumber();
			final boolean isCard = product instanceof Card;
			// In fast payment mode, card numbers are masked to all but the last four digits and
			// the card icon view is hidden. Numbers that are not card numbers are shown as given.
			if (isCard && isFps) {
				accountNumber = UtilsKt.maskNumberExceptLastFourDigit(accountNumber);
			}
			if (isFps) {
				cardLogo.setVisibility(View.GONE);
			}
			number.setText(accountNumber);

			if (isBonusCard) {
				if (isCard) {
					Card card = (Card) product;
					Double actualBonusBalance = card.getActualBonusBalance();
					Long loyaltyId = card.getLoyaltyId();
					// The bonus icon is shown and tinted with the loyalty program's active colour
					// only when the card has both a loyalty id and a bonus balance and the
					// selected bank has settings for that id. The sum text takes the same colour.
					if (loyaltyId != null && actualBonusBalance != null) {
						BankSettings bankSetting = BanksHelper.getSelectedBankSettings();
						LoyaltySettings loyaltySettingsById = bankSetting == null ? null : bankSetting.getLoyaltySettingsById(loyaltyId);
						if (loyaltySettingsById != null) {
							bonusImage.setVisibility(View.VISIBLE);
							int activeColor = loyaltySettingsById.getActiveColor(FakturaApp.getContext());
							bonusImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
							ImageWorker.loadLoyaltyIcon(null, loyaltySettingsById.getListIcon(), bonusImage);
							sum.setTextColor(activeColor);
						}
					} else {
						bonusImage.setVisibility(View.GONE);
					}
					// In bonus mode only cards get a sum; non-card rows show no sum.
					sum.setSum(actualBonusBalance, null);
				} else {
					sum.setSum((Double) null, null);
				}
			} else if (writeOff) {
				sum.setSumWithCoin(ViewHolder.available,
						product.getPaySum(relatedProduct), product.getCurrency());
			} else {
				sum.setSumWithCoin(ViewHolder.total, product.getTotalSum(), product.getCurrency());
			}

			divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
			// The logo is chosen from the most specific type to the general one, and none is set
			// when all logos are hidden. B2PCard is tested first, so products matching it never
			// reach the later branches.
			if (product instanceof B2PCard && !isHideAllProductLogo) {
				final B2PCard b2PCard = (B2PCard) product;
				bankLogoImageWorker = ImageWorker.loadBankLogo(
						bankLogoImageWorker,
						logo,
						b2PCard.getBankIcon(),
						b2PCard.getPayLogo()
				);
			} else if (isCard && !isHideAllProductLogo) {
				setCardLogo(product);
			} else if (product instanceof Account && !isHideAllProductLogo) {
				logo.setImageDrawable(logo.getContext().getResources().getDrawable(R.drawable.ic_account));
			} else if (product instanceof Loan && !isHideAllProductLogo) {
				logo.setImageDrawable(logo.getContext().getResources().getDrawable(R.drawable.ic_loan));
			} else if (product instanceof Deposit && !isHideAllProductLogo) {
				logo.setImageDrawable(logo.getContext().getResources().getDrawable(R.drawable.ic_deposit));
			} else if (!isHideAllProductLogo) {
				logo.setImageResource(product.getPayLogo());
			}
			// The small pay-system logo is visible only for cards, but its image is set on every
			// row.
			ViewExtKt.setVisibility(miniLogoForCard, isCard, true);
			miniLogoForCard.setImageResource(product.getPayLogo());
			return bankLogoImageWorker;
		}

		private void setCardLogo(PayProduct product) {
			String cardIconName = ((Card) product).getIconName();
			// Falls back to the stub card image when the icon name is null or empty, or when
			// UiUtils.getImage returns 0 for it.
			if (cardIconName == null || cardIconName.isEmpty() || UiUtils.getImage(cardIconName) == 0) {
				logo.setImageResource(R.drawable.ic_stub_card_for_finance);
			} else {
				logo.setImageResource(UiUtils.getImage(cardIconName));
			}
		}

		public void setBonusCard(boolean isBonusCard) {
			this.isBonusCard = isBonusCard;
		}

		public void setFps(boolean isFps) {
			this.isFps = isFps;
		}
	}

	protected static class NewHolder extends RecyclerView.ViewHolder {
		TextView name;

		NewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(ru.taltavia.faktura.R.id.text);
			view.findViewById(R.id.new_product_divider).setVisibility(View.VISIBLE);
		}

		public void setData(int id) {
			// The tag holds the string resource id that onClick later passes to onNewProductClick.
			itemView.setTag(R.id.tag_position, id);
			name.setText(id);
		}
	}

	protected static class FieldHolder extends RecyclerView.ViewHolder {
		TextView name;

		FieldHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.name);
		}

		public void setData(PayProduct product) {
			// Storing the product here lets the shared onClick treat a tapped additional field
			// like any product row.
			itemView.setTag(R.id.tag_req_key, product);
			name.setText(product.getPayName());
		}
	}
}
