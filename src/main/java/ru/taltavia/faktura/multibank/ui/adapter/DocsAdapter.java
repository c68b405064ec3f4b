/*
 * Lists documents in a RecyclerView on top of EndlessAdapter and routes taps on them to a
 * ClickListener callback chosen by the document's kind. View type 71 gets its own FreeDocHolder,
 * whose bind fills the row and an optional parent-document block from a Document; every other view
 * type is created by the superclass. bind stores the row's Document, and the parent's FreeDoc, as
 * view tags, and onClick reads those tags back to decide which callback to call. Both the row and
 * the parent block use this adapter as their click listener, so tapping the parent block opens the
 * parent document rather than the row's own document.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.AccountDoc;
import ru.taltavia.faktura.multibank.model.CardReissueDoc;
import ru.taltavia.faktura.multibank.model.DepositDoc;
import ru.taltavia.faktura.multibank.model.Document;
import ru.taltavia.faktura.multibank.model.LoanEarlyRepaymentDoc;
import ru.taltavia.faktura.multibank.model.VCardIssueDoc;
import ru.taltavia.faktura.multibank.model.freedoc.CardIssueDoc;
import ru.taltavia.faktura.multibank.model.freedoc.CardLockDoc;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDoc;
import ru.taltavia.faktura.multibank.ui.ColoredText;
import ru.taltavia.faktura.multibank.ui.view.StateView;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

/**
 * Адаптер для отображения документов
 * <p>
 * Отображается главный документ вместе с родительским документом.
 * Собственный холдер есть только у FreeDoc, остальные документы
 * отображаются базовым адаптером, но при клике вызывается событие слушателя
 */
public class DocsAdapter extends EndlessAdapter<Document> implements View.OnClickListener {
	/**
	 * Supplies the Context for the superclass and receives every typed click callback from
	 * onClick.
	 */
	private ClickListener listener;
	/**
	 * Handed to FreeDocHolder.bind, which builds a free-doc cache worker of size
	 * Metrics.DSF_IMG_SIZE whenever it gets null here.
	 */
	private ImageWorker imageWorker;

	/**
	 * The context is taken from the listener before the field is set, so a null listener fails
	 * inside this call.
	 */
	public DocsAdapter(ClickListener listener, List<Document> docs) {
		super(listener.getContext(), docs);
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only view type 71 gets a FreeDocHolder; any other type falls through to the superclass
		// at the end.
		if (viewType == 71) {
			FreeDocHolder viewHolder = FreeDocHolder.createHolder(inflater, parent);
			viewHolder.itemView.setOnClickListener(this);
			// The parent block needs its own listener: its tag holds the parent FreeDoc, so a tap
			// there resolves to the parent and not to the row's document.
			View parentDoc = viewHolder.itemView.findViewById(R.id.parent_doc);
			parentDoc.setOnClickListener(this);
			return viewHolder;
		}
		return super.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only view type 71 is filled in by this method; it reads the Document at the same
		// position as the view type.
		int viewType = getItemViewType(position);
		if (viewType == 71) {
			Document document = dataList.get(position);
			((FreeDocHolder) holder).bind(document, imageWorker);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the Document that FreeDocHolder.bind stored on the row or on the parent
		// block.
		Document document = (Document) v.getTag();
		// Each kind maps to one callback, and open/close or lock/unlock pairs share a callback.
		// The cast assumes the document's class matches its kind; kinds not listed here are
		// ignored.
		switch (document.getKind()) {
			case FREE_DOC:
				listener.onFreeDocClick((FreeDoc) document);
				break;
			case DEPOSIT_CLOSE:
			case DEPOSIT_OPEN:
				listener.onDepositDocClick((DepositDoc) document);
				break;
			case CARD_REISSUE:
				listener.onCardReissueDocClick((CardReissueDoc) document);
				break;
			case VCARD_ISSUE:
				listener.onVCardIssueDocClick((VCardIssueDoc) document);
				break;
			case LOAN_EARLY_REPAY:
				listener.onLoanRepaymentDocClick((LoanEarlyRepaymentDoc) document);
				break;
			case ACCOUNT_CLOSE:
			case ACCOUNT_OPEN:
				listener.onAccountDocClick((AccountDoc) document);
				break;
			case CARD_UNLOCK:
			case CARD_LOCK:
				listener.onCardLockDocClick((CardLockDoc) document);
				break;
			case CARD_ISSUE:
				listener.onCardIssueDocClick((CardIssueDoc) document);
				break;
			default:
				break;
		}
	}

	/**
	 * Implemented by the screen that owns the list; getContext is read once, in the adapter's
	 * constructor.
	 */
	public interface ClickListener {
		Context getContext();

		void onFreeDocClick(FreeDoc doc);

		void onDepositDocClick(DepositDoc depositDoc);

		void onCardReissueDocClick(CardReissueDoc cardReissueDoc);

		void onVCardIssueDocClick(VCardIssueDoc vCardIssueDoc);

		void onLoanRepaymentDocClick(LoanEarlyRepaymentDoc loanEarlyRepaymentDoc);

		void onAccountDocClick(AccountDoc accountDoc);

		void onCardLockDocClick(CardLockDoc cardLockDoc);

		void onCardIssueDocClick(CardIssueDoc cardIssueDoc);
	}

	/**
	 * Holds the views of R.layout.item_free_doc for one document row plus an optional block for
	 * its parent document.
	 */
	public static class FreeDocHolder extends RecyclerView.ViewHolder {
		StateView state;
		View parentAttach;
		View parentUrgent;
		View parentDoc;
		View attach;
		View urgent;
		View answered;
		TextView parentTitle;
		TextView parentDate;
		TextView title;
		TextView date;
		TextView limitDays;
		ImageView image;

		public static FreeDocHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
			return new FreeDocHolder(inflater.inflate(R.layout.item_free_doc, parent, false));
		}

		private FreeDocHolder(View v) {
			super(v);
			image = v.findViewById(R.id.image);
			answered = v.findViewById(R.id.answered);
			parentDoc = v.findViewById(R.id.parent_doc);
			date = v.findViewById(R.id.date);
			title = v.findViewById(R.id.title);
			limitDays = v.findViewById(R.id.limit_days);
			parentDate = v.findViewById(R.id.parent_date);
			parentTitle = v.findViewById(R.id.parent_title);
			urgent = v.findViewById(R.id.urgent);
			attach = v.findViewById(R.id.attach);
			parentUrgent = v.findViewById(R.id.parent_urgent);
			parentAttach = v.findViewById(R.id.parent_attach);
			state = v.findViewById(R.id.state);
		}

		/**
		 * Sets every view on every call, so a recycled row keeps nothing from its previous
		 * document except the limit-days color when no remaining days are given.
		 */
		public void bind(Document document, ImageWorker imageWorker) {
			boolean isNotActive = document.isNotActive();
			itemView.setTag(document);

			boolean hasImage = document.hasImageInList();
			if (hasImage) {
				image.setVisibility(View.VISIBLE);
				// With a null worker a new free-doc cache worker is made for this call, and the
				// image is still loaded.
				if (imageWorker == null) {
					imageWorker = ImageWorker.freeDocCache(Metrics.DSF_IMG_SIZE);
				}
				imageWorker.loadImage(document.getImageId(), image);
			} else {
				image.setVisibility(View.GONE);
			}

			@ColorInt int color = UiUtils.PRIMARY_TEXT;
			int background = R.drawable.selectable_border_bg;
			// Inactive documents switch both the text color of title and date and the border
			// drawable; active ones get the primary text color and the default border.
			if (isNotActive) {
				color = UiUtils.LIGHT_ACCENT_TEXT;
				background = R.drawable.selectable_account_border_bg;
			}
			UiUtils.setBackgroundResource(itemView, background);
			ColoredText coloredDays = document.getFormattedRemainDays(false);
			// A null result clears the text but leaves the previous text color untouched.
			if (coloredDays == null) {
				limitDays.setText(null);
			} else {
				limitDays.setText(coloredDays.getText());
				limitDays.setTextColor(coloredDays.getColor());
			}

			title.setTextColor(color);
			// Unread documents get a bold title; passing null as the typeface keeps the current
			// font family.
			int style = document.isUnread() ? Typeface.BOLD : Typeface.NORMAL;
			title.setTypeface(null, style);
			date.setTextColor(color);
			date.setText(document.getDate());
			title.setText(document.getListName(itemView.getContext()));
			urgent.setVisibility(document.isUrgent() ? View.VISIBLE : View.GONE);
			attach.setVisibility(document.hasAttach() ? View.VISIBLE : View.GONE);
			// Documents from the bank hide both the state view and the answered marker; any other
			// document shows both, with the state taken from the document.
			if (document.fromBank()) {
				state.setVisibility(View.GONE);
			} else {
				state.setState(document.getState());
				state.setVisibility(View.VISIBLE);
			}
			answered.setVisibility(document.fromBank() ? View.GONE : View.VISIBLE);
			// Without a parent document the whole parent block is hidden, so its stale tag cannot
			// be tapped.
			FreeDoc parent = document.getParentDoc();
			if (parent != null) {
				parentDoc.setVisibility(View.VISIBLE);
				parentDate.setText(parent.getDate());
				parentTitle.setText(parent.getListName(itemView.getContext()));
				// Storing the parent as the tag is what lets onClick open the parent when this
				// block is tapped.
				parentDoc.setTag(parent);
				parentUrgent.setVisibility(parent.isUrgent() ? View.VISIBLE : View.GONE);
				parentAttach.setVisibility(parent.hasAttach() ? View.VISIBLE : View.GONE);
			} else {
				parentDoc.setVisibility(View.GONE);
			}
		}
	}
}
