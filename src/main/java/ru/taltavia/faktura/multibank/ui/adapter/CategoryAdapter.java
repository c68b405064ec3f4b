/*
 * Shows a grid or list of payment entries made of three segments in a fixed order: the category
 * types, then the services, then the extra category types. getItem, getView and getColor all map a
 * position to its segment using the first two sizes. A CategoryHolder is kept as each recycled
 * row's tag and binds either a CategoryType (resource icon and name) or a Service (icon loaded
 * through ImageWorker). Each row's icon backdrop is tinted by the sub category of its item.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.model.Service;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class CategoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    private List<CategoryType> categories;
    private List<CategoryType> extraCategories;
    private List<Service> services;
    /**
     * Sizes of categories and services are taken once in the constructor and mark the segment
     * boundaries for getItem and getView, while getCount reads all three lists again on every
     * call.
     */
    private int payCategoriesSize;
    private int servicesSize;
    /**
     * Holds the worker returned by the last service icon load. getView passes it into the next
     * load, so one reference carries across the service rows of this adapter.
     */
    private ImageWorker pfmImageWorker;
    /**
     * Row height applied to each newly inflated row; 0 keeps the height from the layout.
     */
    private final int height;

    protected static class CategoryHolder {
        ImageView image;
        ConstraintLayout backgroundImage;
        TextView name;

        /**
         * colorResId is a color resource id, as returned by getColor for the position being
         * inflated.
         */
        CategoryHolder(View view, int height, int colorResId) {
            this.image = view.findViewById(R.id.image);
            this.backgroundImage = view.findViewById(R.id.image_background);
            // The background color is set when the row is inflated, from the item at that
            // position; getView sets it again for the current item whenever the row is bound.
            this.backgroundImage.setBackgroundColor(backgroundImage.getContext().getResources().getColor(colorResId));
            this.name = view.findViewById(R.id.name);

            if (height != 0) {
                view.getLayoutParams().height = height;
            }
        }

        void setCategoryType(CategoryType categoryType) {
            // FPS icons carry their own background, so the tinted backdrop is cleared. getView
            // restores the tinted color before binding, so other types get it back on recycling.
            if (categoryType == CategoryType.FPS || categoryType == CategoryType.FPS_ME2ME) {
                backgroundImage.setBackgroundColor(backgroundImage.getContext().getResources().getColor(R.color.transparent_color));
            }

            image.setImageResource(categoryType.getIcon());
            name.setText(categoryType.getName());
        }

        /**
         * Passes null as the icon when the service has no PFM icon object. The worker returned
         * here is what the caller keeps for the next service row.
         */
        ImageWorker setCategoryType(Service service, ImageWorker worker) {
            ImageWorker imageWorker = ImageWorker.loadCategoryIcon(worker,
                    service.getPfmIcon() == null ? null : service.getPfmIcon().getIcon(), image);
            name.setText(service.getName());
            return imageWorker;
        }
    }

    public CategoryAdapter(Context context, int height, List<CategoryType> categories,
                           List<Service> services, List<CategoryType> extraCategories) {
        inflater = LayoutInflater.from(context);
        this.height = height;
        this.categories = categories;
        this.extraCategories = extraCategories;
        this.services = services;
        // A null list counts as an empty segment, so its size is 0.
        payCategoriesSize = categories == null ? 0 : categories.size();
        servicesSize = services == null ? 0 : services.size();
    }

    @Override
    public int getCount() {
        int size = 0;
        size += categories == null ? 0 : categories.size();
        size += services == null ? 0 : services.size();
        size += extraCategories == null ? 0 : extraCategories.size();
        return size;
    }

    @Override
    public Object getItem(int position) {
        // With 3 categories, 2 services and 1 extra category, position 2 gives categories.get(2),
        // position 4 gives services.get(1) and position 5 gives extraCategories.get(0).
        return position < payCategoriesSize ? categories.get(position) :
                position < payCategoriesSize + servicesSize ? services.get(position - payCategoriesSize) :
                        extraCategories.get(position - payCategoriesSize - servicesSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row builds a holder. Recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_template, parent, false);
            convertView.setTag(new CategoryHolder(convertView, height,
                    getColor(position)));
        }
        CategoryHolder categoryHolder = (CategoryHolder) convertView.getTag();
        categoryHolder.backgroundImage.setBackgroundColor(
                categoryHolder.backgroundImage.getContext().getResources().getColor(getColor(position)));
        if (position < payCategoriesSize) {
            categoryHolder.setCategoryType(categories.get(position));
        } else if (position < payCategoriesSize + servicesSize) {
            pfmImageWorker = categoryHolder.setCategoryType(
                    services.get(position - payCategoriesSize),
                    pfmImageWorker
            );
        } else {
            categoryHolder.setCategoryType(extraCategories.get(position - payCategoriesSize - servicesSize));
        }
        return convertView;
    }

    /**
     * Turns a position into a color resource through its sub category. Category types from either
     * category segment supply their own getSubCategory.
     */
    private int getColor(int position) {
        Object categoryTypeObj = getItem(position);
        // services have no category type and use sub category 2
        int subCategory = 2;
        if (categoryTypeObj instanceof CategoryType) {
            CategoryType categoryType = (CategoryType) categoryTypeObj;
            subCategory = categoryType.getSubCategory();
        }

        return CategoryType.getColor(subCategory);
    }
}
