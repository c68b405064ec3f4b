/*
 * Shows a card's security permissions and limit categories as switch controls and saves edits to
 * them. onCreateView restores the settings list from saved state, or else requests it, and setData
 * builds a switch control for each setting. Both the global-layout callback and the controls'
 * callable run isSettingsChanged, which compares every control with its setting to show or hide
 * the save button. Saving sends the ids of checked permissions and only the changed limits. On
 * success applyChanges copies the controls' state into the settings, so later comparisons start
 * from the saved values.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.ControlCardLimitRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCardPermissionsRequest;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.CardSecurity;
import ru.taltavia.faktura.multibank.model.forms.Callable;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.model.forms.TrnSwitchControl;
import ru.taltavia.faktura.multibank.ui.FragmentHelper;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateWithBtn;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public class CardLimitsFragment extends DataDroidFragment implements
        ViewStateWithBtn.Host, Callable, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Bundle key under which the loaded settings survive recreation, so a restore skips the
     * network request.
     */
    private static final String SETTINGS_KEY = "settings_key";
    /**
     * Threshold in pixels: the keyboard gap must exceed it before the spacer height is changed.
     */
    public static final int SPACE_HEIGHT = 200;
    private ViewStateWithBtn viewsState;
    private Card card;
    private FormLayout formLayout;

    private ArrayList<CardSecurity> settings;
    private ViewTreeObserver observer;
    private View root;
    /**
     * Spacer shown under the form while the keyboard is open, so the lower fields can scroll above
     * it.
     */
    private View fragmentFormEmptySpaceForKeyboardScroll;
    private Unregistrar keyboardListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_form, container, false);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pfm_bg));
        root = view;
        // The button's clicks reach onBtnClick through the Host interface that this fragment
        // implements.
        viewsState = new ViewStateWithBtn(view, savedState, true, ru.taltavia.faktura.avtogradbank.R.id.btn, this);
        viewsState.setBtnText(R.string.bar_save);
        formLayout = view.findViewById(R.id.form_layout);
        fragmentFormEmptySpaceForKeyboardScroll = view.findViewById(R.id.fragmentFormEmptySpaceForKeyboardScroll);
        formLayout.hideTopSpace();

        card = CardDetailFragment.getCard(getArguments());

        // When a finances fragment is found, it draws the card into the no_padding container, and
        // the first child of that container gets a border background.
        AbstractFinancesFragment fragment = FragmentHelper.getFinancesFragment(getLifecycleActivity());
        if (fragment != null) {
            ViewGroup root = viewsState.getContent().findViewById(R.id.no_padding_container);
            fragment.getCardViewForDetailPage(root, card);
            root.getChildAt(0).setBackgroundResource(R.drawable.border_bg);
        }

        // A null list means a fresh load, while an empty restored list still goes to setData and
        // shows the empty state.
        settings = savedState == null ? null : savedState.getParcelableArrayList(SETTINGS_KEY);
        if (settings == null) {
            sendRequest(new GetCardPermissionsRequest(card.getProductId())
                    .addListener(new SettingsRequestListener(this)));
        } else {
            setData();
        }

        viewsState.inverseForm(FakturaApp.isLiteMode());

        // The observer is kept so that onDestroyView can remove this listener.
        observer = formLayout.getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.addOnGlobalLayoutListener(this);
        }
        return view;
    }

    @Override
    public void setTitle() {
        setTitle(card.isShowLimitsAndTransScheme() ?
                R.string.account_detail_limits : R.string.account_detail_settings);
    }

    @Override
    public void onBtnClick() {
        formLayout.requestFocus();
        // Nothing is sent when validation fails.
        if (formLayout.validate()) {
            sendRequest(createRequest()
                    .addListener(getVerifyListener()));
        }
    }

    private void setData() {
        // A null or empty list shows the no-objects state instead of the form.
        if (settings == null || settings.isEmpty()) {
            viewsState.setEmptyShow(R.string.no_objects);
        } else {
            addKeyboardListener();

            TrnSwitchControl switchControl;
            for (CardSecurity setting : settings) {
                // Reset for each setting, so a limit category is never attached to the previous
                // setting's switch.
                switchControl = null;
                CardSecurity.CardPermission permission = setting.getPermission();
                CardSecurity.LimitCategory category = setting.getLimitCategory();
                // The switch starts at isActive, and the last argument is the inverse of
                // isEnabled.
                if (permission != null) {
                    Field field = Field.newCheckbox(permission.getId(),
                            permission.getName(), permission.isActive(),
                            !permission.isEnabled());
                    switchControl = formLayout.addSwitchControl(field, this);
                    switchControl.setCallable(this);
                }

                if (category != null) {
                    // A setting with only a category gets a switch keyed by the category code,
                    // fixed to true, with the toggle hidden so only the limit views show.
                    if (switchControl == null) {
                        Field field = Field.newCheckbox(category.getCode(),
                                category.getName(), true, true);
                        switchControl = formLayout.addSwitchControl(field, this);
                        switchControl.hideSwitch();
                        switchControl.setCallable(this);
                    }
                    // Limit views attach to this setting's switch, whether it came from a
                    // permission or was created for the category.
                    switchControl.addLimitsViews(category);
                }
            }
            viewsState.setContentShow();
        }
    }

    @Override
    public void onGlobalLayout() {
        // Fetched again because a stored ViewTreeObserver can stop being alive; onDestroyView
        // needs a live one to remove the listener.
        observer = formLayout.getViewTreeObserver();
        // Until settings arrive there is nothing to compare, so the button is left as it is.
        if (settings == null) {
            return;
        }

        if (isSettingsChanged()) {
            viewsState.setBtnShow();
        } else {
            viewsState.setBtnHide();
        }
    }

    @Override
    public void methodToPass() {
        // Runs after a control changes: it re-checks for edits, then pulls focus to the form and
        // hides the keyboard.
        onGlobalLayout();
        formLayout.requestFocus();
        UiUtils.hideKeyboard(getLifecycleActivity());
    }

    private boolean isSettingsChanged() {
        TrnSwitchControl control;
        for (CardSecurity setting : settings) {
            // A setting without a matching control is skipped.
            control = (TrnSwitchControl) formLayout.getValidateControl(setting.getId());
            if (control != null) {
                CardSecurity.CardPermission permission = setting.getPermission();
                // For example, a permission that is active with its switch now unchecked counts as
                // changed at once.
                if (permission != null && permission.isActive() != control.isChecked()) {
                    return true;
                }

                if (control.hasChangedLimits(setting.getLimitCategory())) {
                    return true;
                }
            }
        }
        return false;
    }

    private Request createRequest() {
        // Permissions hold the full set of checked ids, while limits hold only the changed ones.
        List<String> permissions = new ArrayList<>(settings.size());
        List<ControlCardLimitRequest.Limit> limits = new ArrayList<>(settings.size());

        TrnSwitchControl control;
        for (CardSecurity setting : settings) {
            control = (TrnSwitchControl) formLayout.getValidateControl(setting.getId());
            if (control != null) {
                CardSecurity.CardPermission permission = setting.getPermission();
                if (permission != null && control.isChecked()) {
                    permissions.add(permission.getId());
                }

                List<ControlCardLimitRequest.Limit> changedLimits = control.getChangedLimits(setting.getLimitCategory());
                if (changedLimits != null) {
                    limits.addAll(changedLimits);
                }
            }
        }

        return new ControlCardLimitRequest(card.getProductId(), permissions, limits);
    }

    /**
     * Runs after a successful save, so isSettingsChanged reports false until the next edit.
     */
    private void applyChanges() {
        TrnSwitchControl control;
        for (CardSecurity setting : settings) {
            control = (TrnSwitchControl) formLayout.getValidateControl(setting.getId());
            if (control != null) {
                CardSecurity.CardPermission permission = setting.getPermission();
                if (permission != null) {
                    permission.setActive(control.isChecked());
                }

                control.applyLimits(setting.getLimitCategory());
            }
        }
    }

    @Override
    protected RequestListener getVerifyListener() {
        return new ResponseRequestListener(this);
    }

    @Override
    public ViewState getViewState() {
        return viewsState;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops layout callbacks once the views are torn down.
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when nothing has loaded yet, and that null triggers a fresh request on
        // restore.
        outState.putParcelableArrayList(SETTINGS_KEY, settings);
    }

    protected static class SettingsRequestListener
            extends InsteadOfContentRequestListener<CardLimitsFragment> {

        SettingsRequestListener(CardLimitsFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            //noinspection ConstantConditions
            fragment.settings = bundle.getParcelableArrayList("com.ftc.faktura.extra.cardPermissionResponse");
            fragment.setData();
        }
    }

    protected static class ResponseRequestListener extends OverContentRequestListener<CardLimitsFragment> {
        ResponseRequestListener(CardLimitsFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.applyChanges();
            // The saved state now matches the controls, so the save button is hidden.
            fragment.viewsState.setBtnHide();
            UiUtils.showCenterToast(getContext(), R.string.settings_successfully_saved);
        }
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_card_safety", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterKeyboardListener();
    }

    /**
     * Registers at most once, from setData, and only when the activity and spacer exist; onDestroy
     * unregisters it.
     */
    private void addKeyboardListener() {
        if (keyboardListener == null &&
                getLifecycleActivity() != null && fragmentFormEmptySpaceForKeyboardScroll != null) {
            keyboardListener = KeyboardVisibilityEvent.registerEventListener(
                    getLifecycleActivity(),
                    isOpen -> {
                        // Gap equals the root view height minus this view's height plus two button
                        // heights; with 2000, 1300 and a 100 button that gives 900, which is over
                        // 200, so the spacer becomes 900 high.
                        int diffHeight = root.getRootView().getHeight() - root.getHeight();
                        // запас на высоту кнопки
                        int buttonHeight = viewsState.getBtn().getHeight();
                        diffHeight += buttonHeight * 2;
                        if (diffHeight > SPACE_HEIGHT) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fragmentFormEmptySpaceForKeyboardScroll.getLayoutParams();

                            params.height = diffHeight;
                        }
                        // Spacer visibility follows the keyboard, and when the gap is at or below
                        // the threshold the spacer keeps its previous height.
                        if (isOpen) {
                            fragmentFormEmptySpaceForKeyboardScroll.setVisibility(View.VISIBLE);
                        } else {
                            fragmentFormEmptySpaceForKeyboardScroll.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void unregisterKeyboardListener() {
        if (keyboardListener != null) {
            keyboardListener.unregister();
        }
    }
}
