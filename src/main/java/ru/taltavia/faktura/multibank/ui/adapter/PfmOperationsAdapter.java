/*
 * Adapts PfmOperation items to the shared OperationAdapter row handling, adding PFM-specific icon
 * tinting and payment-state badges and routing clicks through the owning DataDroidFragment. A tap
 * on the swipeable content opens a PfmOperationDetailFragment for the operation; any other
 * clickable view delegates to the operation's own action. The fragment also supplies the context
 * and the view-state container used when the list has nothing to show.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.AdapterOperation;
import ru.taltavia.faktura.multibank.model.PaymentStatus;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.model.State;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PfmOperationDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.PfmImageView;
import ru.taltavia.faktura.multibank.ui.view.ViewState;

public class PfmOperationsAdapter extends OperationAdapter<PfmOperation> {

	private DataDroidFragment fragment;

	public PfmOperationsAdapter(DataDroidFragment fragment, List<PfmOperation> dataList) {
		// Short form with no header, footer or kebab menu.
		this(fragment, dataList, null, false, false);
	}

	private PfmOperationsAdapter(DataDroidFragment fragment, List<PfmOperation> dataList, View header, boolean footerAvailable, boolean kebabAvailable) {
		super(fragment.getContext(), dataList, header, footerAvailable, kebabAvailable);
		this.fragment = fragment;
	}

	public PfmOperationsAdapter(DataDroidFragment fragment, List<PfmOperation> dataList, View header, boolean footerAvailable, boolean kebabAvailable, boolean topRowInfo, View.OnClickListener listenerTopRowInfo) {
		super(fragment.getContext(), dataList, header, footerAvailable, kebabAvailable, topRowInfo, listenerTopRowInfo);
		this.fragment = fragment;
	}

	@Override
	protected void updatePfmIconBg(AdapterOperation ao, PfmImageView icon, ImageView state) {
		PfmOperation op = (PfmOperation) ao;
		// Icon names containing "pfm" are tinted white over their background, while other icons
		// keep their own colours. The filter is cleared explicitly because row views are reused.
		if (ao.getPfmIcon().contains("pfm")) {
			icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		} else {
			icon.setColorFilter(null);
		}
		State opState = op.getState();
		// Shows a state badge for any known status other than PaymentStatus.successes, using that
		// status's icon.
		if (opState != null && opState.getCode() != null && opState.getCode() != PaymentStatus.successes
				) {
			state.setImageResource(opState.getCode().getIcon());
			state.setVisibility(View.VISIBLE);
		} else {
			state.setVisibility(View.GONE);
		}
		// Held operations always show the badge, even when the state check above hid it.
		if (op.isHold()) {
			state.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected View getViewStateView() {
		ViewState state = (ViewState) fragment.getViewState();
		// The view-state container is used only when its id is recycler_container; otherwise this
		// returns null.
		return state == null || state.getContainer().getId() != R.id.recycler_container ? null : state.getContainer();
	}

	@Override
	protected List<PfmOperation> getDataList(int type) {
		// Ignores type, so the single list serves every request.
		return dataList;
	}

	public void setDataList(List<PfmOperation> dataList) {
		this.dataList = dataList;
	}

	@Override
	public void onClick(View cvo) {
		PfmOperation operation = (PfmOperation) getOperationByView(cvo);
		if (operation != null) {
			// Only the swipeable content opens the detail screen; other clickable views in the row
			// run the operation's own action with the fragment as context.
			if (cvo.getId() == R.id.swipeable_content) {
				fragment.innerClick(PfmOperationDetailFragment.newInstance(operation));
			} else {
				operation.action(cvo, fragment);
			}
		}
	}


}
