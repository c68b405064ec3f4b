/*
 * Lists banks as plain text rows, bold or normal, by comparing each bank's id with the selection
 * held in BanksHelper. A tap writes the new selection through BanksHelper and rebinds the list so
 * the bold row follows it. It then reports to the listener whether the selection changed.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankInfo;

/**
 * The banks of the family in the profile: a tap selects the bank (the app then shows that bank).
 */
public class BanksMenuAdapter extends RecyclerView.Adapter<BanksMenuAdapter.Holder> {

    public interface ClickListener {
        /**
         * @param bankChanged whether another bank than the selected one was chosen
         */
        void onBankClick(boolean bankChanged);
    }

    private final List<BankInfo> banks;
    private final ClickListener listener;

    public BanksMenuAdapter(List<BankInfo> banks, ClickListener listener) {
        this.banks = banks;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(16);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BankInfo bank = banks.get(position);
        // Read at bind time, so the bold row reflects the selection as it stood at the last
        // rebind.
        boolean selected = bank.getId() == BanksHelper.getSelectedBankId();
        holder.text.setText(bank.getName());
        holder.text.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        holder.itemView.setOnClickListener(v -> {
            // Checked again at tap time, because the selection may have changed since this row was
            // bound.
            boolean changed = bank.getId() != BanksHelper.getSelectedBankId();
            if (changed) {
                BanksHelper.selectBank(bank.getId());
                // Rebinds every row so the previous bank loses its bold and the new one gains it.
                notifyDataSetChanged();
            }
            // Called on every tap; tapping the already selected bank reports false without
            // touching BanksHelper.
            listener.onBankClick(changed);
        });
    }

    @Override
    public int getItemCount() {
        // A null bank list shows no rows.
        return banks == null ? 0 : banks.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
