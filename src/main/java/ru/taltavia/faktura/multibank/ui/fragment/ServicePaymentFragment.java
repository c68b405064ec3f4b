/*
 * Builds and drives the billing form used to pay a service. The static factories put the service
 * id, title, category code and flags into the arguments Bundle, and later steps read them back to
 * build the form-params request and the toolbar and analytics data. checkFormParams keeps the
 * billing form taken from formParams, createForm lays out its fields, agreement checkbox and
 * title, and onFormCreated fills in a passed phone number. Changes that must go to the server send
 * a change-event request and record the changed request key, which createRequest then sends with
 * the payment. Error codes 6 and 8 replace the form with params carried in the error details
 * instead of showing a dialog.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.FormParamsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.ServiceRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.datamanager.TemplatesHelper;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.forms.BillingForm;
import ru.taltavia.faktura.multibank.model.forms.CheckboxControl;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.MaskControl;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.UtilsKt;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class ServicePaymentFragment extends PaymentFragment implements
        ValidateControl.ChangeEventHost,
        QrScannerFragment.ChildHost {

    /**
     * Argument keys. ELS_FROM_ID_KEY is written only when an ELS form id is given, and PHONE_KEY
     * is removed once onFormCreated has used it.
     */
    private static final String SERVICE_ID_KEY = "bundle_id_key";
    private static final String TITLE_KEY = "bundle_title_key";
    private static final String PHONE_KEY = "phone_key";
    private static final String CATEGORY_CODE = "category_code_key";
    private static final String ADITIONAL_INFO_KEY = "bundle_additionalInfo_key";
    private static final String ADVANCED_FORM_TYPE_KEY = "bundle_advancedFormType_key";
    public static final String FROM_QR_KEY = "service_payment_fragment_from_qr_key";
    private static final String ELS_FROM_ID_KEY = "service_payment_fragment_els_form_id_key";
    public static final String IS_FROM_PAYMENT_FOR_SERVICES = "is_from_payment_for_services";

    /**
     * Stays null until checkFormParams finds a billing form; while it is null, createForm,
     * createRequest and server change events do nothing.
     */
    private BillingForm mBillingForm;
    private String mCategoryCode;
    /**
     * Request key sent as the changed parameter with the payment. createForm sets it to the last
     * field's key, and onChangeEvent or an edited focused textbox in onBtnClick overwrite it.
     */
    private String mLastParamName;

    protected CheckboxControl mAgreement;

    /**
     * Listens for server change-event requests and returns the view to the content state that
     * onChangeEvent left for the progress overlay; the response bundle itself is not read here.
     */
    private static class OnChangeEventListener extends OverContentRequestListener<ServicePaymentFragment> {

        OnChangeEventListener(final ServicePaymentFragment f) {
            super(f);
        }

        @Override
        public void setBundle(final Bundle extras) {
            fragment.viewsState.setContentShow();
        }
    }

    /**
     * Only BILLING_ITEM1 opens this fragment directly, titled with the category's name and a null
     * service id; every other category goes to ChooseServiceFragment first.
     */
    public static Fragment newInstance(final Context context, final CategoryType categoryType) {
        if (categoryType == CategoryType.BILLING_ITEM1) {
            return newInstanceFromService(context.getString(categoryType.getName()), null, categoryType.name());
        }
        return ChooseServiceFragment.newInstance(context, categoryType);
    }

    /**
     * The arguments are never null here, because BILLING_ITEM1 always goes through
     * newInstanceFromService, which sets them; onFormCreated later uses the phone once.
     */
    public static Fragment newInstanceWithPhone(final Context context, final String phone) {
        final Fragment fragment = newInstance(context, CategoryType.BILLING_ITEM1);
        final Bundle args = fragment.getArguments();
        if (args != null) {
            args.putString(PHONE_KEY, phone);
        }
        return fragment;
    }

    public static Fragment newInstanceFromService(
            final String title, final String serviceId, final String categoryCode) {

        final Fragment fragment = new ServicePaymentFragment();
        final Bundle args = new Bundle();
        args.putString(SERVICE_ID_KEY, serviceId);
        args.putString(TITLE_KEY, title);
        args.putString(CATEGORY_CODE, categoryCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives no title or category code, only additional info and the advanced form type "service";
     * createForm later takes the title from the billing form's service name.
     */
    public static Fragment newInstanceFromService(final String additionalInfo, final String serviceId) {
        final Fragment fragment = new ServicePaymentFragment();
        final Bundle args = new Bundle();
        args.putString(SERVICE_ID_KEY, serviceId);
        args.putString(ADITIONAL_INFO_KEY, additionalInfo);
        args.putString(ADVANCED_FORM_TYPE_KEY, "service");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the QR and payment-for-services flags to the three-argument factory's Bundle; when
     * elsFormId is null the key is left out.
     */
    public static Fragment newInstanceFromService(final String title, final String serviceId,
                                                  final String categoryCode, final boolean fromQrScanner,
                                                  final Integer elsFormId,
                                                  final boolean isFromPaymentForServices) {

        final Fragment fragment = newInstanceFromService(title, serviceId, categoryCode);
        final Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            arguments.putBoolean(FROM_QR_KEY, fromQrScanner);
            arguments.putBoolean(IS_FROM_PAYMENT_FOR_SERVICES, isFromPaymentForServices);
            if (elsFormId != null) {
                arguments.putInt(ELS_FROM_ID_KEY, elsFormId);
            }
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    protected Order.Type getTemplateOrderType() {
        final Bundle arguments = getArguments();
        Order.Type type = null;
        if (arguments != null) {
            final String categoryCode = arguments.getString(CATEGORY_CODE);
            type = TemplatesHelper.mapCategoryToOrderType(categoryCode);
        }
        return order != null ? order.getOrderFormType() : type;
    }

    @Override
    protected boolean hasCommissionType() {
        // A commission type applies only when Session reports isMW and the billing form is a phone
        // form.
        return Session.getInstance().isMW() && mBillingForm != null && mBillingForm.isPhone();
    }

    @Override
    protected TextboxControl getAmountControl() {
        // The amount is read from the control keyed "op2"; the result is null when that control is
        // missing or is not a textbox.
        ValidateControl control = formLayout.getValidateControl("op2");
        if (control instanceof TextboxControl) {
            return (TextboxControl) control;
        } else {
            return null;
        }
    }

    @Override
    protected String getTitleName() {
        final Bundle arguments = getArguments();
        return arguments != null ? arguments.getString(TITLE_KEY) : null;
    }

    @Override
    protected Request getFormParamsRequest() {
        final Bundle arguments = getArguments();
        // If the arguments exist but hold no ELS id, Bundle.getInt returns 0, so the request gets
        // 0 rather than null.
        return FormParamsRequest.fromService(
                getPfmOperationId(),
                getTemplateId(),
                arguments != null ? arguments.getString(CATEGORY_CODE) : null,
                arguments != null ? arguments.getString(SERVICE_ID_KEY) : null,
                arguments != null && arguments.getBoolean(FROM_QR_KEY),
                arguments != null ? Integer.valueOf(arguments.getInt(ELS_FROM_ID_KEY)) : null,
                arguments != null ? arguments.getString(ADITIONAL_INFO_KEY) : null,
                arguments != null ? arguments.getString(ADVANCED_FORM_TYPE_KEY) : null);
    }

    @Override
    protected void requestData(final Bundle outState) {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // The category code is cached before the base load so that createRequest, change
            // events and the toolbar can use it without reading the arguments again.
            mCategoryCode = arguments.getString(CATEGORY_CODE);
        }
        super.requestData(outState);
    }

    @Override
    protected void checkFormParams() {
        super.checkFormParams();
        // A null formParams clears the billing form, which turns createForm into a no-op.
        mBillingForm = formParams == null ? null : formParams.getBillingForm();
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        if (mBillingForm != null) {
            mLastParamName = null;
            final List<Field> fields = mBillingForm.getFields();
            if (fields != null && !fields.isEmpty()) {
                // The last field's request key is the default parameter name sent with payment
                // until a change event or edited field replaces it; an empty list leaves it
                // null.
                mLastParamName = fields.get(fields.size() - 1).getReqKey();
            }
            final Bundle arguments = getArguments();
            // Only forms opened with the BILLING_ITEM1 category code pass their field list through
            // addVariantItemsToSum before layout.
            if (fields != null
                    && arguments != null
                    && arguments.getString(CATEGORY_CODE) != null
                    && arguments.getString(CATEGORY_CODE).equals(CategoryType.BILLING_ITEM1.name())) {
                UtilsKt.addVariantItemsToSum(fields);
            }

            formLayout.createForm(fields, this);
            viewsState.setBtnText(mBillingForm.getSubmitButton());
            // The agreement checkbox is added after the fields only when agreement text exists. It
            // is kept in mAgreement so that showCustomErrorDialog can carry its value over into a
            // replacement form.
            if (!TextUtils.isEmpty(mBillingForm.getAgreement())) {
                mAgreement = formLayout
                        .addCheckbox(Field.newAgreement(mBillingForm.getAgreement(), mBillingForm.getAgreementValue()), this)
                        .setValidateText(getString(R.string.billing_agree_warning));
            }

            // When no title was passed, as with the additional-info factory, the service name is
            // stored as the title so that getTitleName, the toolbar and analytics can see it. The
            // screen title and screen view are then refreshed.
            if (getTitleName() == null && getArguments() != null) {
                getArguments().putString(TITLE_KEY, mBillingForm.getServiceName());

                setTitle();
                onScreenView();
            }
            fromAccountField = formLayout.getAccountsControl();
        }
    }

    @Override
    protected void onFormCreated() {
        super.onFormCreated();
        final Bundle arguments = getArguments();
        final MaskControl mobileField = formLayout.getMobileBox();
        if (arguments != null) {
            // The phone is used once and then removed from the arguments, so a later onFormCreated
            // call does not overwrite what the user has typed.
            String s = arguments.getString(PHONE_KEY);
            if (!TextUtils.isEmpty(s)) {
                if (mobileField != null) {
                    mobileField.setValue(s);
                }
                arguments.putString(PHONE_KEY, null);
            }
        }
        if (mobileField != null) {
            // Phone pasting is switched on for the mobile field whether or not a phone was passed
            // in.
            mobileField.setNeedPastePhoneNumber(true);
        }
    }

    @Override
    public void onBtnClick() {
        // If the focused textbox was edited, its key becomes the parameter name, so the payment
        // reports that field instead of an earlier one.
        final View view = formLayout.getFocusedChild();
        if (view instanceof TextboxControl) {
            TextboxControl focusedValidateControl = (TextboxControl) view;
            if (focusedValidateControl.isValueChanged()) {
                mLastParamName = focusedValidateControl.getReqKey();
            }
        }

        super.onBtnClick();
    }

    @Override
    protected Request createRequest() {
        // No payment request is built while the billing form is missing or any request, such as a
        // change event added by onChangeEvent, is still in requestList.
        if (mBillingForm == null || !requestList.isEmpty()) {
            return null;
        } else {
            return ServiceRequest.pay(mBillingForm.getServiceId(), mCategoryCode, mLastParamName,
                    formLayout, getTemplateId(), getPfmCategoryCode(), getSrvCodes());
        }
    }

    @Override
    protected Order.Type getOrderType() {
        return null;
    }

    public Currency getCurrentCurrency() {
        return formLayout == null ? null : formLayout.getCurrency();
    }

    /**
     * Called by ServiceRowTableFragment after a row edit. The control's default value is cleared,
     * and only a control that validates goes on to onChangeEvent with its own server flag.
     */
    public void onTableChangeEvent(final String reqKey) {
        final ValidateControl control = formLayout.getValidateControl(reqKey);

        if (control != null) {
            control.setDefValue(null);
            if (control.validate()) {
                onChangeEvent(reqKey, control.isOnChangeEvent());
            }
        }
    }

    @Override
    public void onChangeEvent(final String reqKey, final boolean needOnServer) {
        if (!needOnServer) {
            super.onChangeEvent(reqKey, false);
        }
        mLastParamName = reqKey;
        if (needOnServer && mBillingForm != null) {
            viewsState.setProgressAdd();
            final ServiceRequest request = getChangeEventRequest(mLastParamName);
            request.addListener(new OnChangeEventListener(this));
            requestManager.execute(request);
            requestList.add(request);
        }
    }

    @Nullable
    public ServiceRequest getChangeEventRequest(String reqKey) {
        // Returns null without a billing form; onChangeEvent calls it only after checking for one.
        return mBillingForm != null
                ? ServiceRequest.onChangeEvent(mBillingForm.getServiceId(), mCategoryCode, reqKey,
                formLayout, getTemplateId())
                : null;
    }

    @Override
    public boolean stealNextAction(final boolean isLast) {
        return formLayout.stealNextAction(isLast, getLifecycleActivity());
    }

    @Override
    public boolean isUpdatingForm() {
        return formLayout.isUpdating();
    }

    @Override
    public boolean showCustomErrorDialog(final CustomRequestException exception, final Request request, final int button) {
        // Codes 6 and 8 rebuild the form from the FormParams stored under "saved_bundle_data" in
        // the error details. The old service id is kept if the new form has none, and the
        // agreement value is carried over. Only code 6 hides the keyboard and shows a toast.
        // Returning true suppresses the base dialog, and all other codes fall through to it.
        final int errorCode = exception.getErrorCode();
        if (errorCode == 6 || errorCode == 8) {
            formLayout.clearForm();
            final String agreement = mAgreement == null ? null : mAgreement.getValue();
            final String serviceId = mBillingForm == null ? null : mBillingForm.getServiceId();

            formParams = (FormParams) exception.getDetails().getParcelable("saved_bundle_data");

            mBillingForm = formParams.getBillingForm();
            if (mBillingForm != null) {
                if (TextUtils.isEmpty(mBillingForm.getServiceId())) {
                    mBillingForm.setServiceId(serviceId);
                }
                mBillingForm.setAgreementValue(agreement);
                if (exception.getErrorCode() == 6) {
                    UiUtils.hideKeyboard(getLifecycleActivity());
                    UiUtils.showCenterToast(getContext(), R.string.data_from_changed);
                }
            }
            checkForm();
            if (order == null) {
                commissionChanged();
            }
            return true;
        }
        return super.showCustomErrorDialog(exception, request, button);
    }

    @NonNull
    @Override
    protected String getAnalyticsCategory() {
        // The English-locale name of the template order type is used as the analytics category;
        // "payments" is used when there is no type or its name id is 0.
        int typeNameId = getTemplateOrderType() != null
                ? getTemplateOrderType().getTypeNameOrZero(getTemplateOrderType())
                : 0;
        return typeNameId == 0
                ? "payments"
                : StringUtils.getEnglishLocaleString(typeNameId);
    }

    @Override
    public String getAnalyticsScreenName() {
        return AnalyticsUtils.getNameByService(getTitleName());
    }

    @NonNull
    @Override
    protected PaymentToolbarParams getToolbarParams() {
        // The toolbar uses the category's icon, or a generic icon when the code maps to no
        // category. The icon background depends on whether a category exists and on whether its
        // sub-category is 1.
        final CategoryType categoryType = CategoryType.getType(mCategoryCode);
        return new PaymentToolbarParams(getTitleName(), null,
                categoryType != null ? categoryType.getIcon()
                        : R.drawable.ic_payment_other,
                categoryType == null ? R.color.service_background
                        : categoryType.getSubCategory() == 1
                        ? R.color.payment_icon_background_color : R.color.green_text,
                R.color.service_payment_fragment_appbar_background_color,
                false, null);
    }

    @Override
    protected int getEmptyStateImage() {
        return R.drawable.empty_form;
    }
}
