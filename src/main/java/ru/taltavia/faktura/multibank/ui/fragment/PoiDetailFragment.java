/*
 * Shows the details of one map point. The header is filled from the InputPoint in the arguments,
 * and the description and contact rows come from a PoiDescription that is either restored from
 * saved state or fetched with GetPOIDescription. DescriptionListener stores the fetched
 * description, switches the view state to content and calls setData. Phone rows carry no tag and
 * URL rows carry their text as tag, and onClick uses that difference to choose between dialing and
 * opening a link.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetDiscounts;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetPOIDescription;
import ru.taltavia.faktura.multibank.api.datadroid.request.ObjectsLocationUpdate;
import ru.taltavia.faktura.multibank.map.InputPoint;
import ru.taltavia.faktura.multibank.map.SlidingPanelHelper;
import ru.taltavia.faktura.multibank.model.PoiDescription;
import ru.taltavia.faktura.multibank.ui.adapter.MapListAdapter;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class PoiDetailFragment extends DataDroidFragment implements View.OnClickListener {

	private static final String POS_DATA = "pos_points_data";
	private static final String IS_EXPAND_PANEL = "is_expand_panel_data";
	private ViewState viewState;
	private PoiDescription description;
	private boolean isDiscount;

	public static PoiDetailFragment newInstance(InputPoint point, int position, boolean isExpanded) {
		PoiDetailFragment fragment = new PoiDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("saved_bundle_data", point);
		bundle.putBoolean(IS_EXPAND_PANEL, isExpanded);
		bundle.putInt(POS_DATA, position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle args = getArguments();

		View root = inflater.inflate(R.layout.poi_detail, container, false);
		root.setTag(args.getInt(POS_DATA));
		viewState = new ViewState(root, savedInstanceState, true);
		final InputPoint point = args.getParcelable("saved_bundle_data");
		// A point type of 0 marks a discount point. The flag selects the request variant here and
		// the recovery step in showCustomErrorDialog.
		isDiscount = point.getType() == 0;
		MapListAdapter.setValues(point, root, args.getBoolean(IS_EXPAND_PANEL), this);
		if (savedInstanceState != null) {
			description = savedInstanceState.getParcelable("saved_bundle_data");
		}

		if (description != null) {
			setData();
		} else {
			sendRequest(new GetPOIDescription(point.getId(), isDiscount).addListener(new DescriptionListener(this)));
		}

		return root;
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	protected void setData() {
		// The result may arrive after the fragment has left its activity, and the rows below are
		// inflated with the activity as context.
		if (getLifecycleActivity() == null) {
			return;
		}
		final View root = viewState.getContent();

		View detailText = root.findViewById(R.id.detail);
		String description = this.description.getDescription();
		if(TextUtils.isEmpty(description)){
			detailText.setVisibility(View.GONE);
			root.findViewById(R.id.detail_title).setVisibility(View.GONE);
		} else {
			((TextView) detailText).setText(description);
		}

		// The contacts title is shown only if at least one phone or URL exists; a null list and an
		// empty list count alike.
		if ((this.description.getPhones() != null && !this.description.getPhones().isEmpty()) ||
				(this.description.getUrls() != null && !this.description.getUrls().isEmpty())) {
			root.findViewById(R.id.contacts_title).setVisibility(View.VISIBLE);

			LinearLayout layout = (LinearLayout) root.findViewById(R.id.content);
			if (this.description.getPhones() != null) {
				for (String s : this.description.getPhones()) {
					// View.inflate with a parent attaches the row and returns the parent, so the
					// new row is read back as the layout's last child.
					View.inflate(getLifecycleActivity(), R.layout.poi_contact, layout);
					TextView textView = (TextView) layout.getChildAt(layout.getChildCount() - 1).findViewById(R.id.text);
					textView.setText(s);
					textView.setOnClickListener(this);
				}
			}
			if (this.description.getUrls() != null) {
				for (String s : this.description.getUrls()) {
					View.inflate(getLifecycleActivity(), R.layout.poi_contact, layout);
					View l = layout.getChildAt(layout.getChildCount() - 1);
					TextView textView = (TextView) l.findViewById(R.id.text);
					textView.setText(s);
					textView.setOnClickListener(this);
					// This tag marks the row as a URL for onClick; phone rows keep a null tag and
					// are dialed instead.
					textView.setTag(s);
					((ImageView)l.findViewById(R.id.contact_img)).setImageResource(R.drawable.ic_discount_web);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// An InputPoint tag asks the parent to route to that point, but only if the parent
		// implements SlidingPanelHelper.Host. A null tag means a phone row, and any other tag
		// means a URL row, opened from its shown text.
		final Object tag = v.getTag();
		if (tag instanceof InputPoint) {
			if (getParentFragment() instanceof SlidingPanelHelper.Host) {
				((SlidingPanelHelper.Host)getParentFragment()).routeTo((InputPoint) tag);
			}
		} else if(tag == null) {
			ActionUtils.actionDial(getContext(), ((TextView) v).getText().toString());
		} else {
			ActionUtils.actionView(getContext(), ((TextView) v).getText().toString());
		}
	}

	@Override
	public boolean showCustomErrorDialog(CustomRequestException e, Request request, int type) {

		// For error code 7 the message goes to the empty state instead of a dialog, and stored
		// data is refreshed. Discounts clear their last date, and other points force a location
		// update. Returning true marks the error as handled.
		if (e.getErrorCode() == 7) {
			viewState.setEmptyShow(e.getMessage());
			if (isDiscount) GetDiscounts.deleteLastDate();
			else ObjectsLocationUpdate.forcedSendRequest(requestManager);
			return true;
		} else {
			return super.showCustomErrorDialog(e, request, type);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This is null if the request has not finished, so after recreation the request is sent
		// again.
		outState.putParcelable("saved_bundle_data", description);
	}

	protected static class DescriptionListener extends InsteadOfContentRequestListener<PoiDetailFragment> {
		DescriptionListener(PoiDetailFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle b) {
			// The description is kept on the fragment so that onSaveInstanceState can save it.
			fragment.description = b.getParcelable("saved_bundle_data");
			fragment.viewState.setContentShow();
			fragment.setData();
		}
	}

}
