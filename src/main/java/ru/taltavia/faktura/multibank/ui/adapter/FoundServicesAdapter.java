/*
 * Shows found services and saved templates in one RecyclerView, each group under its own title
 * row, with an optional footer view as the last row, and keeps count of the selected services.
 * Rows are laid out by position: when services exist, 0 is the services title and
 * 1..services.size() are services; templatesStartPos is the templates title, then the templates,
 * then the footer. Tapping or long-pressing a service row toggles it, and the services title's
 * button selects or clears all of them. After each change the new count goes to the
 * SelectionListener and row 0 is rebound. Selection lives on the FoundService objects, so the
 * caller's list sees the same state.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.FoundService;
import ru.taltavia.faktura.multibank.model.FoundServiceList;
import ru.taltavia.faktura.multibank.model.PfmIcon;
import ru.taltavia.faktura.multibank.model.Template;
import ru.taltavia.faktura.multibank.ui.view.PaymentImageView;
import ru.taltavia.faktura.multibank.ui.view.PfmImageView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class FoundServicesAdapter extends RecyclerView.Adapter implements
        View.OnClickListener, View.OnLongClickListener {

    /**
     * View types returned by getItemViewType; onCreateViewHolder and onBindViewHolder branch on
     * them.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_SERVICE = 1;
    private static final int TYPE_TEMPLATE = 2;
    private static final int TYPE_FOOTER = 3;

    /**
     * Each service bind returns an ImageWorker, which is kept here and passed to the next bind, so
     * icon loads share one worker.
     */
    private ImageWorker pfmImageWorker;

    private SelectionListener listener;
    private LayoutInflater inflater;
    private List<FoundService> services;
    private List<Template> templates;
    /**
     * Position of the templates title row: services.size() + 1 when there are services, otherwise
     * 0. For example, 3 services give 4, with the services in rows 1..3.
     */
    private int templatesStartPos;
    /**
     * Number of selected services; starts at the size of getSelectServices and is then kept up to
     * date by onClick and unselectAll.
     */
    private int selectCount;
    private View footer;

    public FoundServicesAdapter(SelectionListener listener, FoundServiceList services, View footer) {
        this.listener = listener;
        // Without a context nothing is stored, so templatesStartPos stays 0, templates and footer
        // stay null and the adapter has no rows.
        if (listener.getContext() != null) {
            inflater = LayoutInflater.from(listener.getContext());
            this.services = services.getServices();
            this.templates = services.getTemplates();
            templatesStartPos =
                    this.services != null && !this.services.isEmpty() ? (this.services.size() + 1) : 0;
            List<FoundService> selectServices = services.getSelectServices();
            selectCount = selectServices != null ? selectServices.size() : 0;
            this.footer = footer;
        }
        // Reports the starting count, which is 0 when there was no context.
        listener.onSelectionChange(selectCount);
    }

    public int getSelectCount() {
        return selectCount;
    }

    @Override
    public int getItemCount() {
        // Title plus services, title plus templates, then the footer. For example, 3 services, 2
        // templates and a footer give 4 + 3 + 1 = 8.
        return templatesStartPos +
                (templates != null && !templates.isEmpty() ? (templates.size() + 1) : 0) +
                (footer == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first so that the last row is treated as the footer and not as a template.
        if (footer != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // Position 0 and templatesStartPos are titles; when there are no services both are 0. With
        // 3 services, rows 1-3 are services and rows 5 and on are templates.
        return position == 0 || position == templatesStartPos ?
                TYPE_TITLE :
                (position > templatesStartPos ? TYPE_TEMPLATE : TYPE_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
                return new HeaderHolder(inflater.inflate(R.layout.header_for_found_service, viewGroup,
                        false), this);
            case TYPE_SERVICE:
                View view = inflater.inflate(R.layout.service_found_by_address, viewGroup, false);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
                return new ProductHolder(view, false);
            case TYPE_FOOTER:
                return new FakeHolder(footer);
        }
        // Reached for TYPE_TEMPLATE. No click listeners are attached, so templates can't be
        // selected.
        return new ProductHolder(inflater.inflate(R.layout.service_found_by_address, viewGroup,
                false), true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                ((HeaderHolder) holder).setData(position == templatesStartPos,
                        selectCount == templatesStartPos - 1);
                break;
            case TYPE_SERVICE:
                ProductHolder service = (ProductHolder) holder;
                // The minus 1 skips the title row at position 0.
                pfmImageWorker = service.setProduct(services.get(position - 1),
                        pfmImageWorker);
                // The divider is hidden on the last service row, which sits just above the
                // templates title.
                service.divider.setVisibility(
                        position == templatesStartPos - 1 ? View.GONE : View.VISIBLE);
                break;
            case TYPE_TEMPLATE:
                ProductHolder template = (ProductHolder) holder;
                // For example, with templatesStartPos 4, position 5 maps to template 0.
                template.setProduct(templates.get(position - templatesStartPos - 1));
                // Only the adapter's last row loses its divider, so when a footer is present the
                // last template keeps its divider.
                template.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The header button shares this listener with the service rows, so it is told apart by its
        // id.
        if (v.getId() == R.id.all_btn_text) {
            // select or unselect all services on btn click
            int itemCount = services == null ? 0 : services.size();
            // Selects all unless all are already selected. For example, 2 of 3 selected selects
            // all; 3 of 3 selected clears all.
            boolean select = selectCount != itemCount;

            for (int i = 0; i < itemCount; i++) {
                // for each item set selection value
                FoundService item = services.get(i);
                if (item.isSelect() != select) {
                    item.setSelect(select);
                    // i + 1 because the title row comes before the services.
                    notifyItemChanged(i + 1);
                }
            }
            selectCount = select ? itemCount : 0;
        } else {
            // select or unselect single item on item click
            FoundService item = (FoundService) v.getTag(R.id.tag_req_key);
            item.setSelect(!item.isSelect());
            // Rebinds the clicked row at its adapter position so the select mark and icon switch.
            notifyItemChanged(((RecyclerView.LayoutParams) v.getLayoutParams()).getViewAdapterPosition());
            selectCount = selectCount + (item.isSelect() ? 1 : -1);
        }
        listener.onSelectionChange(selectCount);
        // Rebinds the services title so its button switches between select all and cancel.
        notifyItemChanged(0);
    }

    /**
     * Clears every selected service, notifies only rows that changed, resets the count to 0,
     * reports it and rebinds the header.
     */
    public void unselectAll() {
        for (int i = 0; i < services.size(); i++) {
            FoundService service = services.get(i);
            if (service.isSelect()) {
                service.setSelect(false);
                notifyItemChanged(i + 1);
            }
        }
        // The assignment resets the count and passes the new value of 0 in one step.
        listener.onSelectionChange(selectCount = 0);
        notifyItemChanged(0);
    }

    @Override
    public boolean onLongClick(View v) {
        // Runs the row's click listener, which is this adapter, so a long press toggles the row
        // the same way a tap does; returning true consumes the press.
        v.callOnClick();
        return true;
    }

    protected static class HeaderHolder extends RecyclerView.ViewHolder {

        TextView btn;
        TextView name;

        HeaderHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.all_header_text);
            btn = (TextView) itemView.findViewById(R.id.all_btn_text);
            btn.setOnClickListener(listener);
        }

        /**
         * The templates title hides the button. The services title shows cancel when all services
         * are selected and select all otherwise.
         */
        void setData(boolean showTemplateText, boolean allSelected) {
            name.setText(showTemplateText ? R.string.templates : R.string.services);
            if (showTemplateText) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
                btn.setText(allSelected ? R.string.text_cancel : R.string.select_all);
            }
        }
    }

    /**
     * Holds the row views for both services and templates. The template flag decides which image
     * views are looked up: services get pfmImage and select, templates get templateImage.
     */
    protected static class ProductHolder extends RecyclerView.ViewHolder {

        TextView name;
        SumTextView debt;
        SumTextView toPayment;
        TextView provider;
        TextView account;

        PfmImageView pfmImage;
        PaymentImageView templateImage;
        View select;
        View divider;

        ProductHolder(View view, boolean template) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            provider = (TextView) view.findViewById(R.id.provider);
            account = (TextView) view.findViewById(R.id.account);
            debt = (SumTextView) view.findViewById(R.id.debt);
            toPayment = (SumTextView) view.findViewById(R.id.to_payment);
            if (template) {
                templateImage = (PaymentImageView) view.findViewById(R.id.template_image);
                templateImage.setVisibility(View.VISIBLE);
            } else {
                pfmImage = (PfmImageView) view.findViewById(R.id.pfm_image);
                select = view.findViewById(R.id.select);
            }
            divider = view.findViewById(R.id.divider);
        }

        /**
         * Tags the row with the product for onClick. A selected row is activated and shows the
         * select mark in place of the icon, and the worker passes through unchanged. Otherwise the
         * icon is loaded and the worker from loadPfmIcon is returned.
         */
        ImageWorker setProduct(FoundService product, ImageWorker pfmImageWorker) {
            itemView.setTag(R.id.tag_req_key, product);
            name.setText(product.getName());
            account.setText(product.getAccount());
            provider.setText(product.getProviderName());
            debt.setSum(product.getDebtSum(), Currency.RUB);
            toPayment.setSum(product.getOrderSum(), Currency.RUB);
            if (product.isSelect()) {
                itemView.setActivated(true);
                select.setVisibility(View.VISIBLE);
                pfmImage.setVisibility(View.GONE);
                return pfmImageWorker;
            }
            // pfm icon
            PfmIcon icon = product.getIcon();
            itemView.setActivated(false);
            pfmImage.setVisibility(View.VISIBLE);
            select.setVisibility(View.GONE);
            pfmImage.updateBg(icon);
            // A null icon sends a null image to loadPfmIcon.
            return ImageWorker
                    .loadPfmIcon(pfmImageWorker, null == icon ? null : icon.getIcon(), pfmImage);
        }

        void setProduct(Template product) {
            name.setText(product.getName());
            // Templates have no account or provider, so those fields are blanked.
            account.setText(null);
            provider.setText(null);
            debt.setSum(product.getDebtSum(), Currency.RUB);
            toPayment.setSum(product.getOrderSum(), Currency.RUB);
            templateImage.setImageResource(product.getIconId());
            templateImage.setPrimaryColor(product.getColor());
        }
    }

    /**
     * Wraps the footer view passed to the constructor; no layout is inflated for it.
     */
    protected static class FakeHolder extends RecyclerView.ViewHolder {

        FakeHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Supplies the context used for inflation and receives the selected count at construction and
     * after every change.
     */
    public interface SelectionListener {

        Context getContext();

        void onSelectionChange(int selectCount);
    }
}
