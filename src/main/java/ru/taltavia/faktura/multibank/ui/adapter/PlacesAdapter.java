/*
 * Extends MapListAdapter with a leading block of PlaceObject rows placed before the inherited
 * InputPoint rows, using a second view type. Positions below placeObjects.size() are places; later
 * positions are shifted back by that size in getItem and handed to the superclass. Places are
 * accepted only once the inherited inflater exists.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.map.InputPoint;
import ru.taltavia.faktura.multibank.map.PlaceObject;

public class PlacesAdapter extends MapListAdapter {

	private List<PlaceObject> placeObjects;

	public PlacesAdapter(Context context, List<InputPoint> points) {
		super(context, points);
	}

	@Override
	public int getCount() {
		// For example, 2 places and 3 points give 5 rows.
		return (placeObjects == null ? 0 : placeObjects.size()) + super.getCount();
	}

	@Override
	public Object getItem(int position) {
		if (placeObjects == null) {
			return points.get(position);
		}
		// With 2 places, position 3 asks the superclass for its item 1.
		return position < placeObjects.size() ? placeObjects.get(position) : super.getItem(position - placeObjects.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Type 0 rows are drawn by MapListAdapter.
		if (getItemViewType(position) == 0) {
			return super.getView(position, convertView, parent);
		}
		PlacesHolder holder;
		// Type 1 guarantees that position is below placeObjects.size().
		PlaceObject placeObject = placeObjects.get(position);
		// A recycled view carries its PlacesHolder as its tag. The two view types keep map_place
		// views from being handed to point rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.map_place, parent, false);
			holder = new PlacesHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PlacesHolder) convertView.getTag();
		}
		holder.title.setText(placeObject.getName());
		holder.address.setText(placeObject.getAddress());

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return placeObjects != null && position < placeObjects.size() ? 1 : 0;
	}

	public void setPlaceObjects(List<PlaceObject> placeObjects) {
		// While no inflater exists the list is dropped, so only the inherited points are shown.
		this.placeObjects = inflater == null ? null : placeObjects;
	}

	public void setPoints(List<InputPoint> points) {
		this.points = points;
	}

	protected static class PlacesHolder {
		TextView title;
		TextView address;

		PlacesHolder(View v) {
			title = v.findViewById(ru.taltavia.faktura.avtogradbank.R.id.name);
			address = v.findViewById(R.id.detail);
		}
	}
}
