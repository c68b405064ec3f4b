/*
 * Builds each row in code, with a flag icon and a name side by side. On every bind the language's
 * code is compared with LanguageUtils.getLanguageKey(), and the current language is set in bold. A
 * tap passes the code to the dialog's onSelectLanguage. Only when that returns true, and the
 * dialog still has an activity, is the activity recreated so its screens are built again.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.ui.dialog.ChooseLanguageDialog;
import ru.taltavia.faktura.multibank.util.LanguageUtils;

/**
 * The languages of the app with their flags; the current one is marked, a tap chooses one.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    private final LayoutInflater inflater;
    private final ChooseLanguageDialog dialog;
    private final ArrayList<ChooseLanguageDialog.Language> languages;
    private final boolean isDialog;

    public LanguageAdapter(LayoutInflater inflater, ChooseLanguageDialog dialog,
                           ArrayList<ChooseLanguageDialog.Language> languages, boolean isDialog) {
        this.inflater = inflater;
        this.dialog = dialog;
        this.languages = languages;
        this.isDialog = isDialog;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, used as the row padding and doubled for the icon, which makes the flag
        // 32 dp square.
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(parent.getContext());
        row.addView(icon, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        TextView name = new TextView(parent.getContext());
        name.setPadding(pad, 0, 0, 0);
        // setTextSize with a single argument takes scaled pixels (sp).
        name.setTextSize(16);
        row.addView(name);
        return new Holder(row, icon, name);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ChooseLanguageDialog.Language language = languages.get(position);
        holder.icon.setImageResource(language.getIcon());
        holder.name.setText(language.getName());
        // The check runs at bind time, so after the activity is recreated the bold mark moves to
        // the newly chosen language.
        boolean current = language.getCode().equals(LanguageUtils.getLanguageKey());
        holder.name.setTypeface(null, current ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        holder.itemView.setOnClickListener(v -> {
            // The dialog may already be detached when the tap arrives; in that case
            // getLifecycleActivity is null and nothing is recreated.
            if (dialog.onSelectLanguage(language.getCode()) && dialog.getLifecycleActivity() != null) {
                dialog.getLifecycleActivity().recreate();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return languages == null ? 0 : languages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView, ImageView icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
        }
    }
}
