/*
 * Shows one free-form document: a WebView with its HTML, downloadable attachments, an action
 * button and, for bank offers, an image and a remaining-days label. The document comes from the
 * arguments. Unless it is an online offer or a saved answer exists, GetFreeDocView is sent, and
 * FreeDocViewListener stores the FreeDocView and calls setAnswerData, which fills the screen.
 * Actions come from the document's item list: the default one is attached to the button as its
 * tag, the others go to the options menu keyed by list index, and onActionClick either sends
 * SendFreeDocRequest or opens FreeDocActionFragment. Attachment downloads go through
 * PermissionUtils, with hostControl holding the FileControl whose permission and action the Host
 * callbacks forward to.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFreeDocView;
import ru.taltavia.faktura.multibank.api.datadroid.request.SendFreeDocRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Item;
import ru.taltavia.faktura.multibank.model.forms.FileControl;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDoc;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDocView;
import ru.taltavia.faktura.multibank.ui.ColoredText;
import ru.taltavia.faktura.multibank.ui.FullScreen;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.dialog.OfferActionPopup;
import ru.taltavia.faktura.multibank.ui.view.StateView;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateWithBtn;
import ru.taltavia.faktura.multibank.util.DeepLinkOrExternalWebViewClient;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

//экран свобоной формы с контентом
public class FreeDocDetailFragment extends DataDroidFragment implements ViewStateWithBtn.Host, FileControl.IDownloadListener, PermissionUtils.Host, FullScreen {
    /**
     * Argument key under which newInstance stores the FreeDoc parcelable.
     */
    public static final String ARG_DOC = "arg_doc_for_fragment_key";
    /**
     * Saved-state key for the loaded FreeDocView, so a restored view skips the GetFreeDocView
     * request.
     */
    public static final String ARG_DOC_ANSWER = "arg_doc_answer_for_fragment_key";
    private FreeDoc freeDoc;
    private ViewStateWithBtn viewsState;
    /**
     * FileControl that asked for the latest download; it is set in download before the permission
     * check so that getPermission, getDeniedText and action can forward to it.
     */
    private FileControl hostControl;
    private WebView webView;
    private ViewGroup attachContainer;
    /**
     * Server answer for the document; it stays null until the request returns, and hasAnswer tests
     * exactly this.
     */
    private FreeDocView freeDocView;

    public static Fragment newInstance(FreeDoc freeDoc) {
        FreeDocDetailFragment fragment = new FreeDocDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_DOC, freeDoc);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the document only if isFullScreen has not already loaded it from the arguments.
        if (freeDoc == null) {
            freeDoc = getArguments().getParcelable(ARG_DOC);
        }
    }

    @Override
    public boolean isFullScreen() {
        if (freeDoc == null) {
            freeDoc = getArguments().getParcelable(ARG_DOC);
        }
        // Full-screen mode applies only to new offers; a missing argument gives false instead of
        // throwing.
        return freeDoc != null && freeDoc.isNewOffer();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // New offers get their own layout, so later lookups such as offer_container may find
        // nothing, and the code below checks for that.
        final View view = inflater.inflate(freeDoc.isNewOffer() ? R.layout.fragment_free_doc_new : R.layout.fragment_free_doc, container, false);
        viewsState = new ViewStateWithBtn(view, savedInstanceState, true, R.id.btn, this);
        viewsState.inverseForm(FakturaApp.isLiteMode());
        webView = view.findViewById(R.id.doc_content);
        webView.setWebViewClient(new DeepLinkOrExternalWebViewClient());
        attachContainer = view.findViewById(R.id.attach_container);
        // The assignment inside the condition restores freeDocView from saved state. The request
        // is sent only for a non-online document with nothing saved; otherwise setAnswerData runs
        // at once. For online offers the check short-circuits, so freeDocView stays null and the
        // raw content is shown.
        if (!freeDoc.isOnlineOffer() && (savedInstanceState == null || (freeDocView = savedInstanceState.getParcelable(ARG_DOC_ANSWER)) == null)) {
            sendRequest(new GetFreeDocView(freeDoc.getId())
                    .addListener(new FreeDocViewListener(this)));
        } else {
            setAnswerData();
        }
        // Builds the offer header for bank offers: remaining days, the offer image and, when a
        // child document exists, a click target that opens it.
        if (freeDoc.fromBank() && freeDoc.isOffer()) {
            final TextView limitDays = view.findViewById(R.id.limit_days);
            // layout starts as the days label and is replaced by the offer container when that
            // exists, so the click target is whichever view wraps the offer.
            View layout = limitDays;
            final ColoredText remainDays = freeDoc.getFormattedRemainDays(true);
            // A null formatted value clears the label rather than leaving old text.
            if (remainDays == null) {
                limitDays.setText(null);
            } else {
                limitDays.setText(remainDays.getText());
                limitDays.setTextColor(remainDays.getColor());
            }
            ImageView imageView = view.findViewById(R.id.image);
            if (freeDoc.isNewOffer()) {
                ImageWorker.freeDocNewCache().loadImage(freeDoc.getImage2Id(), imageView);
            } else {
                ImageWorker.freeDocCache(Metrics.DSF_IMG_SIZE).loadImage(freeDoc.getImageId(), imageView);
            }
            View container2 = view.findViewById(R.id.offer_container);
            if (container2 != null) {
                container2.setVisibility(View.VISIBLE);
            }
            // Only an answered offer with a child document becomes clickable; a tap pushes a new
            // FreeDocDetailFragment for that child onto the back stack.
            if (freeDoc.answered() && freeDoc.getChildDoc() != null) {
                if (container2 == null) {
                    UiUtils.setBackgroundResource(layout, R.drawable.common_selectable_bg);
                } else {
                    UiUtils.setBackgroundResource(container2, R.drawable.selectable_account_bg);
                    layout = container2;
                }
                layout.setOnClickListener(view1 -> ((MainActivity) getLifecycleActivity()).addToBackStack(null, FreeDocDetailFragment.newInstance(freeDoc.getChildDoc()), getFragment(), true));
            }
        }
        ((BaseActivity) getLifecycleActivity()).getToolbar()
                .setBackgroundColor(getResources().getColor(R.color.toolbar_bg));
        return view;
    }

    @Override
    public void setTitle() {
        // When FakturaApp.isNskbl is set, new offers get the empty string resource as their title;
        // otherwise the document's own name is used.
        setTitle(FakturaApp.isNskbl() && freeDoc.isNewOffer() ? getString(R.string.empty) : freeDoc.getName(getContext()));
    }

    /**
     * The answer button and the secondary menu need the selected bank's settings to allow creating
     * free documents and the document to be answerable; with no selected bank the result is false.
     */
    private boolean isShowAnswerBtn() {
        BankSettings settings = BanksHelper.getSelectedBankSettings();
        return settings != null && settings.canCreateFreeDocs() && freeDoc.canAnswered();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isShowAnswerBtn() && freeDoc.hasSecondaryActions()) {
            ArrayList<Item> actions = freeDoc.getActions();
            // Each non-default action becomes a menu item whose id is its index in getActions,
            // which onOptionsItemSelected uses to look it up; for example, actions [default, A, B]
            // add items with ids 1 and 2.
            for (int i = 0; i < actions.size(); i++) {
                Item action = actions.get(i);
                if (!action.isDefault()) {
                    menu.add(0, i, menu.size(), action.getName());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final List<Item> actions = freeDoc.getActions();
        // The item id is treated as an index into the action list; ids at or beyond its size fall
        // through to the base handler.
        if (actions != null && item.getItemId() < actions.size()) {
            onActionClick(actions.get(item.getItemId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBtnClick() {
        // The tag is the default action set in setAnswerData; without one, the button opens
        // OfferActionPopup so the user can pick an action.
        Item tag = (Item) viewsState.getBtn().getTag();
        if (tag != null) {
            onActionClick(tag);
        } else {
            showDialog(OfferActionPopup.newInstance(freeDoc, this));
        }
    }

    public void onActionClick(Item button) {
        // Online offers are answered directly by a request carrying the chosen action id, and the
        // verify listener handles its result; other documents open FreeDocActionFragment to fill
        // in the answer.
        if (freeDoc.isOnlineOffer()) {
            sendRequest(new SendFreeDocRequest(freeDoc.getOnlineOfferId(), button.getId())
                    .addListener(getVerifyListener()));
        } else {
            innerClick(FreeDocActionFragment.newInstance(button, freeDoc.getId()));
        }
    }

    private void setAnswerData() {
        // Prefers the server HTML view when it is loaded and non-empty, and falls back to the
        // document's own content otherwise, for example for online offers or an empty htmlView.
        final String html = hasAnswer() && !TextUtils.isEmpty(freeDocView.getHtmlView()) ?
                freeDocView.getHtmlView() : freeDoc.getContent();
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        List<String> names = hasAnswer() ? freeDocView.getFileNames() : null;
        if (names != null) {
            // Adds one FileControl per attachment name, passing the loop index as that file's
            // position in the download mode.
            for (int i = 0, size = names.size(); i < size; i++) {
                final String name = names.get(i);
                final FileControl control = new FileControl(getContext());
                control.setDownloadMode("FREE_DOC", name, freeDoc.getId(), i);
                control.setFragment(this);
                attachContainer.addView(control);
            }
        }
        // Content is shown before the button setup, so the screen leaves its loading state even
        // when no button applies.
        viewsState.setContentShow();
        // Documents from the bank may show the answer button; other documents instead show their
        // states, which need the loaded answer.
        if (freeDoc.fromBank()) {
            if (isShowAnswerBtn()) {
                viewsState.setBtnShow();
                final Item button = freeDoc.getDefaultAction();
                if (button != null) {
                    viewsState.getBtn().setTag(button);
                    viewsState.setBtnText(button.getName());
                }
            }
        } else if (hasAnswer()) {
            final StateView stateView = viewsState.getContent().findViewById(R.id.state);
            stateView.setStates(freeDoc, freeDocView.getStates(), getLifecycleActivity());
        }
    }

    private boolean hasAnswer() {
        return freeDocView != null;
    }

    @Override
    public String getConfirmMessage() {
        return getString(freeDoc.isOnlineOffer() ? R.string.online_offer_complete : R.string.doc_complete);
    }

    @Override
    public void download(FileControl fileControl) {
        // Stored first because PermissionUtils calls back into getPermission and action, which
        // read hostControl.
        this.hostControl = fileControl;
        PermissionUtils.safeCalledAction(this);
    }

    @Override
    public String getPermission() {
        return hostControl.getPermission();
    }

    @Override
    public int getDeniedText() {
        return hostControl.getDeniedText();
    }

    @Override
    public void action() {
        hostControl.action();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults, getAnalyticsFragmentName());
        // Logs the grant result for analytics, then hands it to PermissionUtils, which decides on
        // the pending action.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Receives the GetFreeDocView result; no refresh layout is passed to the base listener.
     */
    protected static class FreeDocViewListener extends InsteadOfContentRequestListener<FreeDocDetailFragment> {

        FreeDocViewListener(FreeDocDetailFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle data) {
            // Stores the answer on the fragment and redraws; a missing key yields null, and
            // setAnswerData then falls back to the raw content.
            fragment.freeDocView = data.getParcelable("com.ftc.faktura.extra.FreeDocAnswerResponse");
            fragment.setAnswerData();
        }
    }

    @Override
    public ViewState getViewState() {
        return viewsState;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the answer lets onCreateView restore it and skip the network request; null is
        // saved when nothing has loaded.
        outState.putParcelable(ARG_DOC_ANSWER, freeDocView);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_dsf_detail", null);
    }


    @Override
    public Fragment getFragment() {
        // Returns the fragment itself, which the child-document click passes to addToBackStack.
        return this;
    }
}
