/*
 * Shows map points in rows inflated from R.layout.map_place. The rows are filled by the static
 * setValues, which a detail panel can also call on its own root with the expanded flag. The list
 * itself always shows points collapsed and sets no tap listener. setPointsList swaps in a new list
 * and redraws every row.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.map.InputPoint;

/**
 * The list of map points (offices, ATMs, discount places): a name and an address in each row.
 */
public class MapListAdapter extends BaseAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected List<InputPoint> points;

    public MapListAdapter(Context context, List<InputPoint> points) {
        this.context = context;
        this.inflater = context == null ? null : LayoutInflater.from(context);
        this.points = points;
    }

    /**
     * Fills a point's name and address into a row or a detail panel. The name view gets the point
     * as its tag and the listener, so a tap on it asks for a route there.
     */
    public static void setValues(InputPoint point, View root, boolean isExpanded, View.OnClickListener listener) {
        // A null point or root leaves the views as they were.
        if (point == null || root == null) {
            return;
        }
        View name = root.findViewById(R.id.name);
        // The instanceof check also covers a root without R.id.name: findViewById then returns
        // null, which is not a TextView, and the name is skipped.
        if (name instanceof TextView) {
            ((TextView) name).setText(point.getName());
            name.setTag(point);
            // With a null listener the view keeps any listener it already had, so a recycled view
            // can still carry an earlier one.
            if (listener != null) name.setOnClickListener(listener);
        }
        View detail = root.findViewById(R.id.detail);
        if (detail instanceof TextView) {
            String address = point.getAddress();
            // Work time goes on a second line only when expanded and not empty. Collapsed, or with
            // an empty work time, only the address is shown.
            if (isExpanded && point.getWorkTime() != null && !point.getWorkTime().isEmpty()) {
                address = address + "\n" + point.getWorkTime();
            }
            ((TextView) detail).setText(address);
        }
    }

    public void setPointsList(List<InputPoint> points) {
        this.points = points;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return points == null ? 0 : points.size();
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the point's own id, not its position.
        return points.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.map_place, parent, false);
        }
        // List rows are filled collapsed and without a listener, so tapping a name here asks for
        // no route.
        setValues((InputPoint) getItem(position), convertView, false, null);
        return convertView;
    }
}
