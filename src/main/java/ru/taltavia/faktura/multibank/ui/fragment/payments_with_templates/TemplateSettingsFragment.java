/*
 * Reuses the generic product-action layout: its input holds the template name and its button saves
 * it, while a delete button is added in code below it. Both taps send a TemplateActionRequest
 * through sendRequest, and the success listeners then update the screens. Rename writes the new
 * name into the Template and closes this screen. Delete closes this screen and then the payment
 * screen that newInstance set as target.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.TemplateActionRequest;
import ru.taltavia.faktura.multibank.model.Template;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Settings of the payment template the payment screen was opened from: its name, or deleting it
 * (which closes the payment screen as well).
 */
public class TemplateSettingsFragment extends DataDroidFragment {

    /**
     * Bundle key for the parcelled Template.
     */
    private static final String TEMPLATE_KEY = "template_settings_template";

    private ViewState viewState;
    private EditText nameInput;

    /**
     * Sets the payment screen as target fragment, which DeleteListener later reads to close it;
     * the request code 42 is not read here.
     */
    public static Fragment newInstance(Template template, PaymentFragment paymentFragment) {
        TemplateSettingsFragment fragment = new TemplateSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(TEMPLATE_KEY, template);
        fragment.setArguments(args);
        fragment.setTargetFragment(paymentFragment, 42);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments set by newInstance, getArguments() is null and this line throws.
        Template template = getArguments().getParcelable(TEMPLATE_KEY);
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(template.getTypeName());
        nameInput = root.findViewById(R.id.frag_action_input);
        nameInput.setVisibility(View.VISIBLE);
        nameInput.setHint(R.string.template_name);
        // The field is filled only on first creation; after a restore it keeps what the user had
        // typed.
        if (savedInstanceState == null) {
            nameInput.setText(template.getTemplateName());
        }
        // A non-editable template locks the name field and the save button, but delete stays
        // available.
        boolean editable = template.isEditable();
        nameInput.setEnabled(editable);
        TextView save = root.findViewById(R.id.frag_action_button);
        save.setText(R.string.template_save);
        save.setEnabled(editable);
        save.setOnClickListener(v -> rename(template));

        // The button is added to the parent of the save button, so that parent must be a
        // LinearLayout or the cast throws.
        Button delete = new Button(getContext());
        delete.setText(R.string.template_delete);
        delete.setOnClickListener(v -> sendRequest(TemplateActionRequest.delete(template.getTemplateId())
                .addListener(new DeleteListener(this))));
        ((LinearLayout) save.getParent()).addView(delete, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void rename(Template template) {
        // The name is trimmed first, so an input of only spaces becomes empty, shows the
        // empty-field error and sends nothing.
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.empty_field));
            return;
        }
        // The listener keeps the trimmed name so it can apply it only once the request succeeds.
        sendRequest(TemplateActionRequest.rename(template.getTemplateId(), name)
                .addListener(new RenameListener(this, template, name)));
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.template_settings_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_template_settings", null);
    }

    private static class RenameListener extends OverContentRequestListener<TemplateSettingsFragment> {

        private final Template template;
        private final String name;

        RenameListener(TemplateSettingsFragment fragment, Template template, String name) {
            super(fragment);
            this.template = template;
            this.name = name;
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Writes the confirmed name into the Template instance read from the arguments, then
            // hides the keyboard if an activity is still attached and closes this screen.
            template.setName(name);
            if (fragment.getLifecycleActivity() != null) {
                UiUtils.hideKeyboard(fragment.getLifecycleActivity());
            }
            fragment.onBackPressed();
        }
    }

    private static class DeleteListener extends OverContentRequestListener<TemplateSettingsFragment> {

        DeleteListener(TemplateSettingsFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The target is read first; this screen closes, then the payment screen, in that
            // order.
            Fragment payment = fragment.getTargetFragment();
            fragment.onBackPressed();
            // The template's payment screen has nothing left to pay.
            if (payment instanceof PaymentFragment) {
                ((PaymentFragment) payment).onBackPressed();
            }
        }
    }
}
