/*
 * Shows the currently chosen PFM category and, on tap, opens PfmCategoriesDialog listing the
 * categories to pick from. Categories are copied once at init. setTarget must run before any tap,
 * since it sets the click listener, the label and the optional leading "all" entry, and supplies
 * the fragment the dialog reports to.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.PfmCategoriesHelper;
import ru.taltavia.faktura.multibank.ext.StringExtKt;
import ru.taltavia.faktura.multibank.model.PfmCategory;
import ru.taltavia.faktura.multibank.ui.adapter.PfmCategoriesAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.PfmCategoriesDialog;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;

public class PfmCategoriesSpinner extends RelativeLayout implements View.OnClickListener {

    public PfmCategoriesSpinner(Context context) {
        super(context);
        initializeViews(context);
    }

    public PfmCategoriesSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout previews in edit mode skip inflation.
        if (!isInEditMode()) {
            initializeViews(context);
        }
    }

    private TextView name, emptyText;
    private PfmCategoriesAdapter.ViewHolder pfmViewHolder;
    private ArrayList<PfmCategory> categories;
    private DataDroidFragment target;

    private void initializeViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pfm_category_spinner, this);
        name = (TextView) findViewById(ru.taltavia.faktura.avtogradbank.R.id.name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the outline, so no elevation shadow is drawn for the label.
            name.setOutlineProvider(null);
        }
        emptyText = (TextView) findViewById(R.id.empty);
        pfmViewHolder = new PfmCategoriesAdapter.ViewHolder(findViewById(R.id.pfm_category));
        pfmViewHolder.hideDivider();
        // A separate list, so inserting the "all" entry doesn't change the helper's collection.
        categories = new ArrayList<>();
        categories.addAll(PfmCategoriesHelper.getCategories());
        // Inverse styling gives a rounded background, a white all-caps label and no divider.
        if (ValidateControl.inverse) {
            findViewById(R.id.container).setBackgroundResource(R.drawable.item_bg_rounded_padding);
            name.setTextColor(Color.WHITE);
            name.setAllCaps(true);
            findViewById(com.warkiz.widget.R.id.divider).setVisibility(View.GONE);
        }
    }

    public void setTarget(DataDroidFragment target, @StringRes int name, boolean addAllCategory) {
        this.target = target;
        this.name.setText(StringExtKt.setTextWithSpace(getContext().getResources().getString(name), 1, 2));
        setOnClickListener(this);
        if (addAllCategory) {
            categories.add(0, PfmCategoriesHelper.ALL_CATEGORY);
        }
    }

    public void setPfmCategoryCode(String code) {
        // An unknown code falls back to the "all" entry when the list starts with it (compared by
        // identity), otherwise to null, which shows the empty text.
        PfmCategory category = PfmCategoriesHelper.getCategory(code);
        setPfmCategory(category == null && !categories.isEmpty() && categories.get(0) == PfmCategoriesHelper.ALL_CATEGORY ?
                PfmCategoriesHelper.ALL_CATEGORY : category);
    }

    public void setPfmCategory(PfmCategory category) {
        // Null only shows the empty text; the holder keeps whatever category it showed before.
        if (category == null) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            pfmViewHolder.setData(category, true);
        }
    }

    @Override
    public void onClick(View v) {
        // The holder's current category is passed as the preselected one.
        PfmCategoriesDialog dialog = PfmCategoriesDialog.newInstance(categories, pfmViewHolder.getPfmCategory(), target);
        dialog.show(target.getLifecycleActivity().getSupportFragmentManager(), "up");
    }

}
