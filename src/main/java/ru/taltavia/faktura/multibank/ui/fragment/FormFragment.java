/*
 * Base for form screens that build their form only once no data requests are pending and the form
 * is still empty, then validate and submit it when the button is pressed. Subclasses queue data in
 * requestData, build controls in createForm and supply the submit request in createRequest. Form
 * controls start contact picking, file selection and photo capture through this fragment.
 * hostControl remembers which control started a permission or picker flow, so permission callbacks
 * and onActivityResult route their results back to it. Its view id is saved and restored so the
 * link survives recreation, and file uploads are tracked in the inherited requestList under the
 * control's id.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import ru.taltavia.faktura.avtogradbank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverViewRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.UploadFile;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.NoValidFormException;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.forms.FileControl;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_organization_fragment.FpsTransferOrganizationFragment;
import ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates.TemplateSettingsFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateWithBtn;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.FileUtils;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.FileInfo;

public abstract class FormFragment extends DataDroidFragment implements ViewStateWithBtn.Host,
        PermissionUtils.Host,
        SearchItemFragment.Host,
        SearchItemFragment.NestedHost,
        FileControl.IUploadListener{
    /**
     * Request codes that onActivityResult switches on; results with any other code go to the
     * superclass.
     */
    public static final int PICK_CONTACT = 1;
    public static final int FILE_SELECT_CODE = 2;
    public static final int REQUEST_PHOTO_CODE = 3;
    protected FormLayout formLayout;
    protected ViewStateWithBtn viewsState;
    /**
     * The control behind the current permission-guarded action. getPermission, getDeniedText and
     * action all dereference it, so it must be set before PermissionUtils calls back into this
     * fragment.
     */
    protected PermissionUtils.HostControl hostControl;
    protected View fragmentFormRootView;

    /**
     * Bundle key under which hostControl's view id is kept across recreation.
     */
    private static final String HOST_ID = "host_id";
    /**
     * Set once action() runs; onDestroy then records a crash report.
     */
    private boolean isClickPickContactTest = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        viewsState = new ViewStateWithBtn(view, savedInstanceState, true, R.id.btn, this, getEmptyStateImage());
        fragmentFormRootView = view.findViewById(ru.taltavia.faktura.multibank.R.id.fragmentFormRootView);
        formLayout = view.findViewById(ru.taltavia.faktura.multibank.R.id.form_layout);
        formLayout.fixValidatePosition();
        // requestData runs before checkForm, so any request it adds to requestList stops checkForm
        // from building the form here.
        requestData(savedInstanceState);
        checkForm();
        MainActivity activity = (MainActivity) getLifecycleActivity();
        // The form is drawn inverted only for a MainActivity that is logged in and in lite mode; a
        // null activity gives the normal look.
        viewsState.inverseForm(activity != null && activity.loggedAndLiteMode());
        return view;
    }

    /**
     * Builds the form only when no requests are pending and the form has no controls yet. Returns
     * true only when it built the form, so false means either not ready or creation failed. When
     * called from onCreateView, getView() is still null, so setVisibilityToolbar changes nothing
     * on that first pass.
     */
    protected boolean checkForm() {
        if (requestList.isEmpty() && formLayout.emptyForm()) {
            try {
                // The form is flagged as updating while it is filled, then cleared before
                // onFormCreated runs.
                formLayout.setUpdating(true);
                setDataBeforeCreateForm();
                createForm();
                setVisibilityToolbar(true);
                viewsState.setContentShow();
                viewsState.setBtnShow();
                formLayout.setUpdating(false);
                onFormCreated();
                return true;
            } catch (NoPayAccountsException e) {
                FakturaApp.crashlytics.recordException(e);
                viewsState.setEmptyShow(e.getMessage());
                if (this instanceof FpsFragment || this instanceof FpsTransferOrganizationFragment) {
                    viewsState.setEmptyImage(ru.taltavia.faktura.multibank.R.drawable.ic_empty_payments_fps);
                    viewsState.showFpsLogo(true);
                } else {
                    viewsState.setEmptyImage(ru.taltavia.faktura.multibank.R.drawable.empty_payments);}
                viewsState.setBtnHide();
                setVisibilityToolbar(false);
            } catch (NoValidFormException e2) {
                FakturaApp.crashlytics.recordException(e2);
                viewsState.setEmptyShow(e2.getMessage());
                viewsState.setEmptyImage(ru.taltavia.faktura.multibank.R.drawable.empty_form);
                viewsState.setBtnHide();
                setVisibilityToolbar(false);
            }
        }
        return false;
    }

    /**
     * Toggles the app bar and, when the layout has a motion_layout, reapplies toolbar params. With
     * the default null params, setToolbarParam hides both bars even when visibility is true.
     */
    private void setVisibilityToolbar(boolean visibility){
        if (getView() != null && getView().findViewById(ru.taltavia.faktura.multibank.R.id.appBar) != null) {
            ((AppBarLayout)getView().findViewById(ru.taltavia.faktura.multibank.R.id.appBar)).setVisibility(visibility ? View.VISIBLE : View.GONE);

        }
        if (getView() != null && getView().findViewById(ru.taltavia.faktura.multibank.R.id.motion_layout) != null) {
            setToolbarParam(getToolbarParams());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getInt returns 0 for a missing key, so 0 means no control was saved. If the id is not
        // found in the form, hostControl becomes null.
        int permHostId = savedInstanceState == null ? 0 : savedInstanceState.getInt(HOST_ID);
        if (permHostId != 0)
            hostControl = (PermissionUtils.HostControl) formLayout.findViewById(permHostId);
    }

    @Override
    public void onBtnClick() {
        if (!validate()) {
            return;
        }
        sendActionRequest();
    }

    /**
     * A null request from createRequest sends nothing. The contains check relies on Request
     * equality to skip a request that is already pending.
     */
    public void sendActionRequest() {
        Request request = createRequest();
        if (request != null) {
            if (!requestList.contains(request)) {
                sendRequest(request.addListener(getVerifyListener()));
            }
        }
    }

    @Override
    public ViewState getViewState() {
        return viewsState;
    }

    protected boolean validate() {
        return formLayout.validate();
    }

    public void showValidateError(int message) {
        SimpleDialogFragment.createBuilder(this)
                .setTitle(ru.taltavia.faktura.multibank.R.string.ab_title)
                .setMessage(message)
                .show();
    }

    /**
     * Remembers the control, then runs the soft READ_CONTACTS check without acting on its result.
     */
    public void checkContactsPermission(ValidateControl control) {
        hostControl = (PermissionUtils.HostControl) control;
        PermissionUtils.softCheckPermissionWithIgnoringResult(this, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Stores the control first because PermissionUtils.safeCalledAction calls back into
     * getPermission, getDeniedText and action, which all read hostControl.
     */
    public void actionWithPerms(PermissionUtils.HostControl hostControl) {
        FakturaApp.crashlytics.log("actionWithPerms in FormFragment");
        this.hostControl = hostControl;
        PermissionUtils.safeCalledAction(this);
    }

    @NonNull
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
        // Marks that a permitted action really ran, which onDestroy reports on.
        isClickPickContactTest = true;
        hostControl.action();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Analytics get the raw outcome before PermissionUtils dispatches the result, which may
        // end in action().
        PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults, getAnalyticsFragmentName());
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Like Activity.findViewById(), but works with Fragment
     * @param id id of wanted control
     * @return view, if available
     */
    @Override
    public View getChildById(int id) {
        return formLayout.getChildById(id);
    }

    /**
     * Searches only under the given ancestor when it is a Host. An id of 0, the form's own id, or
     * an ancestor that is not a Host makes the search cover the whole form. For example, passing a
     * nested group's id looks for id inside that group only.
     */
    @Override
    public View getChildById(int highestAncestorId, int id) {
        SearchItemFragment.Host ancestor = formLayout;
        if (highestAncestorId != 0 && formLayout.getId() != highestAncestorId) {
            View ancestorView = formLayout.getChildById(highestAncestorId);
            if (ancestorView instanceof SearchItemFragment.Host)
                ancestor = (SearchItemFragment.Host) ancestorView;
        }
        return ancestor.getChildById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a hostControl that is a View has an id to save; any other host is not restored.
        if (hostControl instanceof View)
            outState.putInt(HOST_ID, ((View) hostControl).getId());
    }

    /**
     * File and photo uploads both go through the permission flow; the FileControl itself supplies
     * the permission and the action.
     */
    @Override
    public void uploadFile(FileControl hostControl) {
        actionWithPerms(hostControl);
    }

    @Override
    public void uploadPhoto(FileControl hostControl) {
        actionWithPerms(hostControl);
    }

    /**
     * Drops every pending UploadFile whose control id matches, which also unblocks checkForm once
     * requestList is empty.
     */
    @Override
    public void cancelUpload(int id) {
        for (Request request1 : requestList) {
            if (request1 instanceof UploadFile && ((UploadFile) request1).getControlId() == id) {
                requestList.remove(request1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            FakturaApp.crashlytics.log("FormFragment onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Non-OK results return here for every code, so the default branch never sees them either.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The switch fills uri and control; an upload starts below only when both are set.
        Uri uri = null;
        FileControl control = null;
        switch (requestCode) {
            case PICK_CONTACT:
                if (data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        Cursor cursor = null;
                        try {
                            String numberColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
                            String displayName = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

                            // Both number and name are requested, but only column 0, the number,
                            // is read.
                            String[] projection = new String[]{
                                    numberColumn,
                                    displayName
                            };

                            cursor = getLifecycleActivity().getContentResolver()
                                    .query(uri, projection, null, null, null);

                            // The number is written only when the stored host is a TextboxControl;
                            // otherwise the pick is ignored.
                            if (cursor != null && cursor.moveToFirst() && hostControl instanceof TextboxControl) {
                                String number = cursor.getString(0);

                                FakturaApp.crashlytics.log(
                                    "FormFragment onActivityResult() all right? number is - " + number);
                                ((TextboxControl) hostControl).setValue(number);
                            }
                        } catch (Exception e) {
                            // A failed query is logged with its message and reported as a fixed
                            // exception; the cursor is still closed in finally.
                            FakturaApp.crashlytics.log("FormFragment onActivityResult() exeption!! - " + e.getMessage());
                            FakturaApp.crashlytics.recordException(new RuntimeException("DROID-11948"));
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
                // This event is logged for every OK contact result in these two fragments, even
                // when no number was read. control stays null, so no upload follows.
                if (this instanceof FpsFragment || this instanceof TransferByPhoneFragment) {
                    Bundle params = new Bundle();
                    params.putString("category", this.getClass().getSimpleName());
                    Analytics.logEvent("telephone_was_insert_from_book", params);
                }

                break;
            case FILE_SELECT_CODE:
                Context context = getContext();
                if (data == null || context == null) {
                    return;
                }

                uri = data.getData();
                // An unsafe URI shows a toast and then breaks with control still null, so nothing
                // is uploaded. A safe URI with no FileControl host returns at once.
                if (!FileUtils.isSafeUri(uri, context)) {
                    UiUtils.showToast(context, ru.taltavia.faktura.multibank.R.string.choose_a_file_from_device, Toast.LENGTH_LONG);
                } else if(hostControl instanceof FileControl) {
                    control = (FileControl) hostControl;
                } else {
                    return;
                }

                break;
            case REQUEST_PHOTO_CODE:
                if(hostControl instanceof FileControl) {
                    control = (FileControl)hostControl;
                    // The photo is read back from the cached file that the camera wrote to.
                    uri = ActionUtils.getUriCachePhotoFile(getContext());
                }
                // uri is still null here when the host is not a FileControl or no cached photo URI
                // came back; both cases show the same toast.
                if(uri == null){
                    UiUtils.showToast(getContext(), ru.taltavia.faktura.multibank.R.string.no_photo_app, Toast.LENGTH_LONG);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
        if(uri != null && control != null){
            // The control is given the file for display, and the upload is added to requestList so
            // cancelUpload can find it by control id.
            FileInfo fileInfo = new FileInfo(uri);
            control.setFileUri(fileInfo);
            int controlId = control.getId();
            Request request = new UploadFile(fileInfo, controlId)
                    .addListener(new UploadListener(this, controlId));
            requestList.add(request);
            requestManager.execute(request);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isClickPickContactTest) {
            FakturaApp.crashlytics.recordException(new RuntimeException("DROID-11948 - destroy FormFragment"));
        }
    }

    /**
     * Hook run inside checkForm's try, just before createForm.
     */
    protected void setDataBeforeCreateForm() {
//not necessary to be implemented, but important
    }

    protected abstract void requestData(Bundle savedInstanceState);

    /**
     * Throwing either exception makes checkForm show the matching empty state instead of the form.
     */
    protected abstract void createForm() throws NoPayAccountsException, NoValidFormException;

    /**
     * Returning null makes a button press send nothing.
     */
    protected abstract Request createRequest();

    /**
     * The layout must hold form_layout, R.id.btn and fragmentFormRootView; appBar and
     * motion_layout are optional.
     */
    protected int getLayout() {
        return ru.taltavia.faktura.multibank.R.layout.fragment_form;
    }

    /**
     * 0 is passed on to ViewStateWithBtn as the empty-state image.
     */
    protected int getEmptyStateImage(){
        return 0;
    }

    /**
     * Reports upload progress to the FileControl with the stored id.
     */
    protected static class UploadListener
            extends OverViewRequestListener<FormFragment> {
        int controlId;
        UploadListener(FormFragment fragment, int controlId) {
            super(fragment);
            this.controlId = controlId;
        }

        @Override
        protected IView getView() {
            View view = ((FormFragment) fragment).formLayout.findViewById(controlId);
            // Returns null when the view is gone or is not a FileControl, and onProgress then
            // skips the update.
            return view instanceof FileControl? (FileControl) view: null;
        }

        @Override
        public void onProgress(double progress) {
            IView view = getView();
            if (view != null) {
                ((FileControl) view).setProgress(progress);
            }
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Called only when motion_layout exists, but it also expects appBar to be present. Null params
     * hide both bars.
     */
    protected void setToolbarParam(PaymentToolbarParams params) {
        MotionLayout layout = getView().findViewById(ru.taltavia.faktura.multibank.R.id.motion_layout);
        AppBarLayout appBarLayout = getView().findViewById(ru.taltavia.faktura.multibank.R.id.appBar);
        if (params == null) {
            layout.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
            return;
        }
        TextView titleTextView = getView().findViewById(R.id.title_pay);
        titleTextView.setText(params.getTextTitle());

        TextView subTitleTextView = getView().findViewById(R.id.sub_title_pay);
        String html = params.getTextSubTitle();
        // An empty subtitle leaves the view's current text as it is. Above Android N the compact
        // HTML mode is used.
        if(!TextUtils.isEmpty(html)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                subTitleTextView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
            } else {
                subTitleTextView.setText(Html.fromHtml(html));
            }
        }
        ImageView cardView = getView().findViewById(ru.taltavia.faktura.multibank.R.id.card_pay);
        ImageView iconCardView = getView().findViewById(R.id.icon_card_pay);
        iconCardView.setImageResource(params.getCardImage());
        // White means the card image keeps its own colours; any other colour tints it with SRC_IN.
        if(params.getCardColor() != android.R.color.white){
            cardView.setColorFilter(getResources().getColor(params.getCardColor()), PorterDuff.Mode.SRC_IN);
        }

        ImageView decorator = getView().findViewById(ru.taltavia.faktura.multibank.R.id.decorator_pay);
        // The app bar offset runs from 0 down to minus its scroll range, so progress goes from 0
        // to 1. For example, a range of 200 and an offset of -50 give 0.25. Each call adds another
        // listener.
        AppBarLayout.OnOffsetChangedListener changedListener = (appBar, i) -> layout.setProgress(-i / Float.valueOf(appBar.getTotalScrollRange()));
        decorator.setBackgroundColor(getResources().getColor(params.getBackgroundColor()));
        layout.setBackgroundColor(getResources().getColor(params.getBackgroundColor()));
        appBarLayout.setBackgroundColor(getResources().getColor(params.getBackgroundColor()));
        appBarLayout.addOnOffsetChangedListener(changedListener);

        ImageView templateImage = getView().findViewById(ru.taltavia.faktura.multibank.R.id.template_edit);
        templateImage.setBackgroundColor(getResources().getColor(params.getBackgroundColor()));
        if (params.isTemplate()) {
            templateImage.setBackground(getResources().getDrawable(ru.taltavia.faktura.multibank.R.drawable.ic_action_edit));
            // For template payments the edit icon opens template settings, and it casts this
            // fragment to PaymentFragment.
            templateImage.setOnClickListener(view -> innerClick(TemplateSettingsFragment
                    .newInstance(params.getTemplate(), (PaymentFragment) this)));
        }

    }

    @Nullable
    protected PaymentToolbarParams getToolbarParams() {
        return null;
    }

    /**
     * Hook run after the form is built and shown and updating is cleared.
     */
    protected void onFormCreated() {
        //not necessary to be implemented, but important
    }
}
