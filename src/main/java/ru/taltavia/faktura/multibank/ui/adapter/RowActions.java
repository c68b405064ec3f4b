/*
 * Wires a long press to a PopupMenu that lists only the actions given, with item id 1 for edit and
 * 2 for remove. Returning true consumes the long press.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.view.View;
import android.widget.PopupMenu;

import ru.taltavia.faktura.multibank.R;

/**
 * The "edit / remove" menu a long press on a list row opens.
 */
final class RowActions {

    private RowActions() {
    }

    static void attach(View row, Runnable edit, Runnable remove) {
        row.setOnLongClickListener(v -> {
            PopupMenu menu = new PopupMenu(v.getContext(), v);
            if (edit != null) menu.getMenu().add(0, 1, 0, R.string.edit_button);
            if (remove != null) menu.getMenu().add(0, 2, 1, R.string.remove);
            menu.setOnMenuItemClickListener(item -> {
                // Any id other than 1 runs remove. Only ids 1 and 2 are ever added, so that id is
                // the remove item.
                if (item.getItemId() == 1) edit.run();
                else remove.run();
                return true;
            });
            menu.show();
            return true;
        });
    }
}
