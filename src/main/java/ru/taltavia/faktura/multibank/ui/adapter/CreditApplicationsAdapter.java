/*
 * Lists credit applications in a RecyclerView, one DocHolder row each, showing date, state icon,
 * state view and a title built from the amount and currency. setData stores the application as the
 * row view's tag. The adapter's single onClick reads that tag back and reports it to the
 * ClickListener with ppr set to false. The bind method also accepts a ppr flag; when it is set and
 * a ppr id exists, the row shows an approved icon and hint instead of the state.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.CreditApplication;
import ru.taltavia.faktura.multibank.model.CreditApplicationOnMain;
import ru.taltavia.faktura.multibank.model.CreditState;
import ru.taltavia.faktura.multibank.ui.view.StateView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.NumberUtils;

public class CreditApplicationsAdapter extends RecyclerView.Adapter<CreditApplicationsAdapter.DocHolder> implements View.OnClickListener {

    private LayoutInflater inflater;
    private ClickListener listener;
    private List<CreditApplication> applications;

    /**
     * The listener must not be null, because its context is read here to build the inflater.
     */
    public CreditApplicationsAdapter(ClickListener listener, List<CreditApplication> applications) {
        inflater = LayoutInflater.from(listener.getContext());
        this.listener = listener;
        this.applications = applications;
    }

    @Override
    public int getItemCount() {
        return applications == null ? 0 : applications.size();
    }

    @Override
    public DocHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DocHolder docHolder = DocHolder.createHolder(inflater, parent);
        // Every row shares this adapter as its click listener. The tapped view's tag identifies
        // which application was clicked.
        docHolder.itemView.setOnClickListener(this);
        return docHolder;
    }

    @Override
    public void onBindViewHolder(DocHolder holder, int position) {
        holder.setData(applications.get(position));
    }

    @Override
    public void onClick(View v) {
        // The tag is the application stored by DocHolder.setData when the row was last bound.
        CreditApplication application = (CreditApplication) v.getTag();
        listener.onApplicationClick(application, false);
    }

    public static class DocHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView date, title, hint;
        StateView state;

        public DocHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.answered);
            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.title);
            state = itemView.findViewById(R.id.state);
            hint = itemView.findViewById(R.id.hint);
        }

        static DocHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
            return new DocHolder(inflater.inflate(R.layout.item_credit_doc, parent, false));
        }

        /**
         * The application is tagged on the row first so a click reports the currently bound item.
         * It is then bound as a CreditApplicationOnMain with ppr false, so the state branch is
         * used.
         */
        public void setData(CreditApplication application) {
            itemView.setTag(application);
            date.setText(application.getDate());
            bind(application, false);
        }

        /**
         * A null application hides the row. Any other application makes it visible again, which
         * matters for recycled rows.
         */
        public void bind(CreditApplicationOnMain application, boolean ppr) {
            if (application == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            int text;
            // The ppr layout is used only when ppr is requested and a ppr id exists. Otherwise the
            // state layout is used, even with ppr true.
            if (ppr && application.getPprId() != null) {
                image.setPadding(0, 0, 0, 0);
                image.setImageResource(R.drawable.ic_approved);
                state.setVisibility(View.GONE);
                hint.setVisibility(View.VISIBLE);
                text = R.string.application_ppr;
            } else {
                // Without a state or a state code, both the icon and the state view are hidden. A
                // state makes the icon visible again and takes its image from the code's resource.
                if (application.getState() == null || application.getState().getCode() == null) {
                    image.setVisibility(View.GONE);
                    state.setVisibility(View.GONE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    CreditState creditState = application.getState();
                    image.setImageResource(creditState.getCode().getRes());
                    state.setState(creditState);
                }
                text = R.string.application_for_loan;
            }
            // The title string resource takes the formatted amount and the currency symbol. A null
            // symbol is replaced by an empty string.
            String currencySymbol = SumTextView.formatCurrency(application.getAnyCurrency(), false);
            title.setText(itemView.getContext().getString(text, NumberUtils.formatSum(application.getAnyAmount()), currencySymbol == null ? "" : currencySymbol));
        }
    }

    public interface ClickListener {
        void onApplicationClick(@NonNull CreditApplication application, boolean ppr);

        Context getContext();
    }
}
