/*
 * Shows free-document type groups in an ExpandableListView. When canOrderReference is set, an
 * extra first group stands for getting a bank document. That first group maps to a null
 * FreeDocTypeGroup, is group type 0, is drawn as a plain item row and has no children. Every other
 * group maps to freeDocTypes shifted by one and is drawn as a header with an arrow. Children are
 * the names of the group's types.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Item;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDocTypeGroup;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class FreeDocTypesAdapter extends BaseExpandableListAdapter {

    /**
     * View holder kept as the tag of child rows and reused when a row is recycled.
     */
    protected static class FreeDocItem {
        TextView text;
        View divider;

        FreeDocItem(View convertView) {
            text = (TextView) convertView.findViewById(android.R.id.text1);
            divider = convertView.findViewById(R.id.divider);
        }
    }

    private List<FreeDocTypeGroup> freeDocTypes;
    private LayoutInflater inflater;
    private boolean canOrderReference;
    private boolean inverse;

    /**
     * When set, child rows show the product icon before the text.
     */
    private boolean isProductFreeDoc;

    public FreeDocTypesAdapter(Context context, List<FreeDocTypeGroup> freeDocTypes,
            boolean canOrderReference, boolean inverse, boolean isProductFreeDoc) {
        // With a null context nothing is stored, so getGroupCount returns 0.
        if (context != null) {
            inflater = LayoutInflater.from(context);
            this.freeDocTypes = freeDocTypes;
            this.canOrderReference = canOrderReference;
            this.inverse = inverse;
            this.isProductFreeDoc = isProductFreeDoc;
        }
    }

    @Override
    public int getGroupCount() {
        // For example, canOrderReference with 3 groups gives 4.
        return (canOrderReference ? 1 : 0) + (freeDocTypes == null ? 0 : freeDocTypes.size());
    }

    @Override
    public FreeDocTypeGroup getGroup(int groupPosition) {
        // null marks the bank-document row. Other positions shift down by one, so position 2 gives
        // freeDocTypes[1].
        return canOrderReference && groupPosition == 0 ? null :
                freeDocTypes.get(groupPosition - (canOrderReference ? 1 : 0));
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        FreeDocTypeGroup group = getGroup(groupPosition);
        // The bank-document row has no children, so it never expands.
        return group == null ? 0 : group.getTypes().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Each type entry is cast to Item and its name is shown.
        return ((Item) getGroup(groupPosition).getTypes().get(childPosition)).getName();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View ret = convertView;
        // Header and long docType (get bank document)
        int type = getGroupType(groupPosition);
        // Type 1 is a real group. With getGroupTypeCount at 2, the list only hands back a recycled
        // view of the same type.
        if (type != 0) {
            if (ret == null) {
                ret = inflater.inflate(R.layout.subcategory_header, parent, false);
                ret.setTag(new HeaderItem(ret, inverse));
            }
            HeaderItem tag = (HeaderItem) ret.getTag();
            tag.header.setText(getGroup(groupPosition).getName());
            tag.arrow.setVisibility(View.VISIBLE);
            // The arrow turns 180 degrees while the group is expanded.
            tag.arrow.setRotation(isExpanded ? 180 : 0);
        } else if (ret == null) {
            ret = inflater.inflate(R.layout.item, parent, false);
            UiUtils.setBackgroundResource(ret, R.drawable.selectable_border_bg);
            // line for long doc type
            FreeDocItem item = new FreeDocItem(ret);
            item.text.setText(R.string.get_bank_document);
        }
        return ret;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View ret = convertView;
        // A freeDocType
        if (convertView == null) {
            ret = inflater.inflate(R.layout.item, parent, false);
            ret.setTag(new FreeDocItem(ret));
        }
        FreeDocItem item = (FreeDocItem) ret.getTag();
        item.text.setText(getChild(groupPosition, childPosition));
        // The flag is fixed per adapter, so every recycled child row gets the same drawable.
        if (isProductFreeDoc) {
            item.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_free_doc_product, 0, 0, 0);
            item.text.setCompoundDrawablePadding(
                    (int) item.text.getContext().getResources().getDimension(R.dimen.padding_medium));
        }
        // Dividers are always hidden on child rows.
        item.divider.setVisibility(View.GONE);
        return ret;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return getGroup(groupPosition) == null ? 0 : 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    /**
     * Holder for group header rows. With inverse set, the header text turns white and the arrow is
     * tinted with the toolbar subtext color.
     */
    public static class HeaderItem {
        TextView header;
        public ImageView arrow;

        HeaderItem(View convertView, boolean inverse) {
            arrow = (ImageView) convertView.findViewById(R.id.subCategoryHeaderArrow);
            header = (TextView) convertView.findViewById(R.id.subCategoryHeaderName);
            convertView.findViewById(R.id.subCategoryHeaderDivider).setVisibility(View.VISIBLE);
            if (inverse) {
                header.setTextColor(Color.WHITE);
                arrow.setColorFilter(UiUtils.getColor(R.color.toolbar_subtext), PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
