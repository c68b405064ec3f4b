/*
 * A full-screen animated fragment, shown in place of a dialog, that offers two replenishment
 * options, each leading to its own transfer screen. The card, account and loan given to
 * newInstance stay in the arguments and are read only when an option is clicked, when
 * getNextFragment builds the next screen and replaceLastFragment puts it in place. Each option
 * row's tag holds its title string resource id, which also serves as the key for choosing the next
 * screen. Open and close use circular reveal animations of medium duration.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.animation.AnimUtils;
import ru.taltavia.faktura.multibank.ui.fragment.AnimatedFragment;
import ru.taltavia.faktura.multibank.ui.fragment.C2cFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferInnerFragment;

public class ReplenishCardModeDialog extends AnimatedFragment implements View.OnClickListener, BackInterface, ModeDialog {
	private final static String CARD = "card";
	private final static String ACCOUNT = "account";
	private final static String LOAN = "loan";

	/**
	 * Holds the option rows; createItemsStep clears and refills it.
	 */
	private LinearLayout containerStep;

	public static ReplenishCardModeDialog newInstance(Card card, Account account, Loan loan) {
		ReplenishCardModeDialog fragment = new ReplenishCardModeDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ACCOUNT, account);
		bundle.putParcelable(CARD, card);
		bundle.putParcelable(LOAN, loan);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_transfer_mode, container, false);
		// Clicks with id R.id.view count as back; every other click handled here comes from an
		// option row.
		view.setOnClickListener(this);
		containerStep = view.findViewById(R.id.container_step_two);
		createItemsStep();
		return view;
	}

	@Override
	protected boolean showTitleOnViewCreated() {
		return false;
	}

	@Override
	public void onOpen() {
		onOpenCircularRevealAnimation();
	}

	@Override
	public void onClose() {
		onCloseCircularRevealAnimation();
	}

	@Override
	public long getAnimTime() {
		return AnimUtils.MEDIUM_DURATION;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view) {
			onBackPressed();
		} else {
			// The tag is the Integer set by addItem; a clicked view without one would fail the
			// unboxing cast.
			Fragment nextFragment = getNextFragment((int) v.getTag());
			if (nextFragment != null) {
				replaceLastFragment(nextFragment);
			}
		}
	}

	/**
	 * Unknown tags return null, so onClick does nothing. The self option passes card, account and
	 * loan with true; the other option passes only the card.
	 */
	protected Fragment getNextFragment(int tag) {
		switch (tag) {
			case R.string.replenish_card_self:
				return TransferInnerFragment.newCardReplenishFragment((Card) getArguments().getParcelable(CARD),
						((Account) getArguments().getParcelable(ACCOUNT)),
						((Loan) getArguments().getParcelable(LOAN)), true);
			case R.string.replenish_card_other:
				return C2cFragment.payLoanCard((Card) getArguments().getParcelable(CARD));
		}
		return null;
	}

	@Override
	public boolean customBackBehaviour() {
		return false;
	}

	@Override
	public void setTitle() {
		setTitle(R.string.action_replenish);
	}

	protected void createItemsStep() {
		// Cleared first so that repeated calls, such as when the view is recreated, do not
		// duplicate rows; both rows are always added because their conditions are true.
		containerStep.removeAllViews();
		addItem(true, R.string.replenish_card_self, containerStep);
		addItem(true, R.string.replenish_card_other, containerStep);
		containerStep.setVisibility(View.VISIBLE);
	}

	protected void addItem(boolean conditions, int titleStringRes, LinearLayout container) {
		if (!conditions) return;
		// Inflating with a root attaches the row and returns the container itself, so the new row
		// is the container's last child: after the first row the count is 1, giving index 0.
		View item = View.inflate(getContext(), R.layout.item, container);
		item = ((ViewGroup) item).getChildAt(container.getChildCount() - 1);
		((TextView) item.findViewById(android.R.id.text1)).setText(titleStringRes);
		item.setTag(titleStringRes);
		item.setOnClickListener(this);
	}
}
