/*
 * Shows a four-step loan application and sends it once the last step is valid. The factory methods
 * put the product and application data into the arguments. requestData loads the user's form from
 * the server, first setting the main variant when isMainVariant is false. ProductsRequestListener
 * stores the result in creditForm, and createForm builds one CreditFormLayout per step into
 * formLayouts. onBtnClick and customBackBehaviour move between those layouts while stepView tracks
 * the current index. createRequest then passes all four layouts, the arguments and
 * isNoCohabitingRelative into SendCreditFormRequest.
 */
package ru.taltavia.faktura.multibank.ui.fragment.credit_form_fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.CreditUserFormRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.SendCreditFormRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.SetMainVariantRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.NoValidFormException;
import ru.taltavia.faktura.multibank.model.CreditProduct;
import ru.taltavia.faktura.multibank.model.CreditUserForm;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.forms.AddressControl;
import ru.taltavia.faktura.multibank.model.forms.ChangeListener;
import ru.taltavia.faktura.multibank.model.forms.CheckboxControl;
import ru.taltavia.faktura.multibank.model.forms.CreditFormLayout;
import ru.taltavia.faktura.multibank.model.forms.DateControl;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.model.forms.MaskControl;
import ru.taltavia.faktura.multibank.model.forms.MultipleAddLayout;
import ru.taltavia.faktura.multibank.model.forms.SearchItemControl;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.adapter.CreditVariantsAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.FormFragment;
import ru.taltavia.faktura.multibank.ui.fragment.SearchItemFragment;
import ru.taltavia.faktura.multibank.ui.view.ExtendScrollView;
import ru.taltavia.faktura.multibank.ui.view.StepView;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.BundleUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.ValidatorUtils;
import ru.taltavia.faktura.network.request.Request;

public class CreditFormFragment extends FormFragment implements ChangeListener, BackInterface, SearchItemFragment.NestedHost {
    /**
     * Passed to CreditFormLayout.setStartId at the start of every requestData call, before any
     * step layout is filled.
     */
    private static final int START_ID = 1000;
    /**
     * Holds one layout per step, indexed 0 to 3 like stepView's current step. Its length decides
     * which step counts as the last one in updateBtnText and onBtnClick. Entries stay null until
     * createForm runs.
     */
    private CreditFormLayout[] formLayouts = new CreditFormLayout[4];
    /**
     * Argument keys. The string pprId of the first two factories is stored under PRODUCT_ID, while
     * the long id is stored under PPR_ID.
     */
    private static final String PPR_ID = "pprid";
    private static final String PRODUCT_ID = "lpid";
    private static final String PRODUCT_AMOUNT = "lpa";
    private static final String PRODUCT_TERM = "lpt";
    private static final String PRODUCT_INS = "lpins";
    private static final String TOTAL_INCOME = "total_income";
    private static final String VARIANT_ID = "variant_id";
    /**
     * Used as the field name of the applicant's mobile phone row in step zero.
     */
    public static final String MOBILE_PHONE = "mobilePhone";
    /**
     * Written by onSaveInstanceState and read back in requestData, so a recreated fragment reopens
     * on the same step.
     */
    private static final String CURRENT_STEP = "step";
    /**
     * Set only by the "no cohabiting relatives" checkbox in step three and sent as its own flag in
     * createRequest.
     */
    private boolean isNoCohabitingRelative = false;
    /**
     * Built in requestData and shared by the previous-name row and the contact person's name row.
     * Cohabiting relatives use a three-word check instead.
     */
    private List<Validator> fioValidators;

    /**
     * Must be set through setMainVariant before requestData runs. When it is false, a
     * SetMainVariantRequest is sent before the form is requested.
     */
    private boolean isMainVariant = true;

    /**
     * Assigned only in addRelativesArray. It stays null when the server sends no cohabiting
     * relatives, so the checkbox listener checks it for null.
     */
    private MultipleAddLayout multipleAddLayout;

    /**
     * Stores no PPR_ID and no VARIANT_ID. sendRequestUserForm and createRequest therefore pass a
     * null application id.
     */
    public static CreditFormFragment newInstance(String pprId, double productAmount, CreditProduct.Period productTerm, boolean productIns, double totalIncome) {
        CreditFormFragment fragment = new CreditFormFragment();
        Bundle args = new BundleUtils().putString(PRODUCT_ID, pprId).putDouble(PRODUCT_AMOUNT, productAmount).putParcelable(PRODUCT_TERM, productTerm)
                .putBoolean(PRODUCT_INS, productIns).putDouble(TOTAL_INCOME, totalIncome).getBundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no TOTAL_INCOME, so createRequest passes a null total income. The increase-limit flag
     * is read later by sendRequestUserForm.
     */
    public static CreditFormFragment newInstance(String pprId, double productAmount, CreditProduct.Period productTerm, boolean productIns, String variant, Long pprid, boolean isIncreaseLimit) {
        CreditFormFragment fragment = new CreditFormFragment();
        Bundle args = new BundleUtils()
                .putString(PRODUCT_ID, pprId)
                .putDouble(PRODUCT_AMOUNT, productAmount)
                .putParcelable(PRODUCT_TERM, productTerm)
                .putBoolean(PRODUCT_INS, productIns)
                .putString(VARIANT_ID, variant)
                .putLong(PPR_ID, pprid)
                .putBoolean("is_request_type_increase_limit", isIncreaseLimit)
                .getBundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the long id, the insurance flag and the income. Bundle.getString returns null
     * for the missing PRODUCT_ID, and the amount and term reach createRequest as null.
     */
    public static CreditFormFragment newInstance(long pprId, boolean productIns, double totalIncome) {
        CreditFormFragment fragment = new CreditFormFragment();
        Bundle args = new BundleUtils().putLong(PPR_ID, pprId).putBoolean(PRODUCT_INS, productIns).putDouble(TOTAL_INCOME, totalIncome).getBundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setMainVariant(boolean isMainVariant) {
        this.isMainVariant = isMainVariant;
    }

    /**
     * Null until ProductsRequestListener stores the server's form. While it is set, requestData
     * sends no requests, and createForm refuses to build without it.
     */
    private CreditUserForm creditForm;

    @Override
    protected void requestData(Bundle savedInstanceState) {
        // The start id is set before any step content is added, and again on each call.
        CreditFormLayout.setStartId(START_ID);
        fioValidators = Arrays.asList(
                ValidatorUtils.getNameLoanPatternValidator(getContext()),
                ValidatorUtils.getMinTwoWordsValidator(getContext()));
        // scrollView and stepView must be found here because stepView.go below, and every later
        // step change, uses them.
        ViewState viewState = getViewState();
        if (viewState != null) {
            scrollView = viewState.getContent().findViewById(ru.taltavia.faktura.avtogradbank.R.id.scroll);
            stepView = viewState.getContent().findViewById(R.id.step_view);
        }
        int startStep = 0;
        // The network requests are sent only when no form has been loaded yet.
        if (creditForm == null) {
            if (isMainVariant) {
                sendRequestUserForm();
            } else {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    String id = bundle.getString(PRODUCT_ID);
                    String variant = bundle.getString(VARIANT_ID);
                    // A null id or variant becomes an empty string, so parseLong falls back to the
                    // default 0 it is given. For example, the variant "7" becomes 7.
                    SetMainVariantRequest request = new SetMainVariantRequest(NumberUtils.parseLong(id == null ? "" : id, 0L), NumberUtils.parseLong(variant == null ? "" : variant, 0L));
                    // MainVariantListener chains into sendRequestUserForm, so the form is
                    // requested only after the main variant has been set.
                    request.addListener(new MainVariantListener(this));
                    sendRequest(request);
                }
            }
        }
        // Without saved state the form starts at step 0.
        if (savedInstanceState != null) {
            startStep = savedInstanceState.getInt(CURRENT_STEP);
        }
        // The step indicator and the button label are updated together so the label matches the
        // restored step.
        stepView.go(startStep);
        updateBtnText(startStep);
    }

    private void sendRequestUserForm() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The id is null when the arguments have no PPR_ID. The third argument is 12 when the
            // increase-limit flag is true and null otherwise; getBoolean yields false when the key
            // is absent.
            CreditUserFormRequest request = new CreditUserFormRequest(bundle.getString(PRODUCT_ID),
                    bundle.containsKey(PPR_ID) ? bundle.getLong(PPR_ID) : null,
                    bundle.getBoolean("is_request_type_increase_limit") ? 12 : null);
            request.addListener(new ProductsRequestListener(this));
            sendRequest(request);
        }
    }

    @Override
    public void setTitle() {
        setTitle(R.string.loan_application);
    }

    private void updateBtnText(int position) {
        // Only the last index gets the send label. With four layouts, position 3 shows
        // send_application_btn and positions 0 to 2 show text_continue.
        viewsState.setBtnText(position == formLayouts.length - 1 ? R.string.send_application_btn : R.string.text_continue);
    }

    @Override
    public void onBtnClick() {
        // Only the visible step is validated. An invalid step shows a toast and the fragment stays
        // on it.
        int position = stepView.getCurrentStep();
        boolean isValidSteps = formLayouts[position].validate();
        if (isValidSteps) {
            // position is incremented before the comparison. From step 3 it becomes 4, which is
            // not below the length of 4, so the application is sent instead of moving on.
            if (++position < formLayouts.length) {
                formLayouts[position - 1].setVisibility(View.GONE);
                formLayouts[position].setVisibility(View.VISIBLE);
                stepView.go(position);
                updateBtnText(position);
                // The focus change and the scroll to the top are posted with a short delay rather
                // than run at once, so they happen after the step swap.
                stepView.postDelayed(() -> {
                    stepView.requestFocus();
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }, 2);
                // Receives the index of the step just left. The helper then clears focus in the
                // layout of the step being entered: address for 0, work for 1.
                clearFockusInStepOneAndTwo(position - 1);
            } else {
                sendActionRequest();
            }
        } else {
            UiUtils.showCenterToast(getContext(), R.string.loan_application_not_valid);
        }
    }

    private void clearFockusInStepOneAndTwo(final int currentStep) {
        if (currentStep == 0 || currentStep == 1) {
            // Runs 50 ms later. It looks up the flat and building textboxes in the chosen layout
            // and clears their focus; other steps are ignored.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    View view;
                    if (currentStep == 0) {
                        view = viewsState.getContent().findViewById(R.id.form_layout_address);
                    } else {
                        view = viewsState.getContent().findViewById(R.id.form_layout_work);
                    }
                    TextboxControl flat = (TextboxControl) view.findViewById(R.id.flat);
                    TextboxControl building = (TextboxControl) view.findViewById(R.id.building);
                    flat.clearFocus();
                    building.clearFocus();
                }
            }, 50);
        }
    }

    private ScrollView scrollView;
    private StepView stepView;

    @Override
    public boolean customBackBehaviour() {
        // Returning false hands the back press to the default behaviour. This happens before the
        // view exists, on step 0, or once getBackStepCountAfterConfirm has disabled stepView.
        if (stepView == null) {
            return false;
        }
        int position = stepView.getCurrentStep();
        if (stepView.isEnabled() && position > 0) {
            // Mirrors onBtnClick in reverse, except that the scroll to the top runs at once
            // instead of being posted.
            formLayouts[position].setVisibility(View.GONE);
            formLayouts[--position].setVisibility(View.VISIBLE);
            stepView.go(position);
            updateBtnText(position);
            stepView.requestFocus();
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            return true;
        }
        return false;
    }

    @Override
    protected void createForm() throws NoPayAccountsException, NoValidFormException {
        // Thrown when the server's form has not arrived, so no step is built from missing data.
        if (creditForm == null) {
            throw new NoValidFormException(getString(R.string.no_objects));
        }

        // The order matters. createStepOne and createStepThree call methodToPass, which reads
        // formLayouts[1] and formLayouts[3], so each step must be stored before its own visibility
        // rules run.
        createStepZero(creditForm.getPersonalInfo());
        createStepOne(creditForm.getAddressInfo());
        createStepTwo(creditForm.getWorkInfo());
        createStepThree(creditForm.getOtherInfo());
        // Only the current step's layout is made visible here. The others keep the visibility the
        // inflated layout gave them.
        formLayouts[stepView.getCurrentStep()].setVisibility(View.VISIBLE);
    }

    private void createStepZero(final CreditUserForm.PersonalInfo personalInfo) {
        // Step zero reuses the inherited formLayout instead of looking up a layout by id as the
        // other steps do.
        CreditFormLayout layout = (CreditFormLayout) formLayout;
        formLayouts[0] = layout.setFragment(this, null);
        layout.addCreditTitle(R.string.loan_passport_data);
        // Each row is added only when the server sent that field. Data the server already knows,
        // such as name, birth date, citizenship and document, is shown read-only.
        if (personalInfo.getFio() != null) {
            layout.addRow(personalInfo.getFio().create(R.string.loan_fio, "fio").setReadOnly(true));
        }
        if (personalInfo.getPreviousName() != null) {
            layout.addRow(personalInfo.getPreviousName().create(R.string.loan_prev_fio, "previousName").addValidators(fioValidators));
        }
        if (personalInfo.getBirthDate() != null) {
            layout.addRow(personalInfo.getBirthDate().create(R.string.loan_birthdate, "birthDate").setReadOnly(true));
        }
        if (personalInfo.getGender() != null) {
            List<SelectItem> genders = personalInfo.getGender().getValues();
            // A gender with no option list gets a single option built from its own id and name.
            // For example, a null list becomes one SelectItem for that id and name.
            if (genders == null) {
                genders = new ArrayList<>(1);
            }
            if (genders.isEmpty()) {
                genders.add(new SelectItem(personalInfo.getGender().getId(), personalInfo.getGender().getName()));
            }
            // The gender is editable only while it has no value; once a value is present, the row
            // is read-only.
            layout.addRow(personalInfo.getGender().create(R.string.loan_gender, "gender").setValues(genders).setReadOnly(!TextUtils.isEmpty(personalInfo.getGender().getValue())).setRequired());
        }
        if (personalInfo.getCitizenship() != null) {
            layout.addRow(personalInfo.getCitizenship().create(R.string.loan_citizenship, "citizenship").setReadOnly(true));
        }
        if (personalInfo.getDocument() != null) {
            layout.addRow(personalInfo.getDocument().create(R.string.loan_document, "document").setReadOnly(true));
        }
        // The birth place is skipped when its value is an empty string, not only when the field is
        // missing.
        if (personalInfo.getBirthPlace() != null && !personalInfo.getBirthPlace().getValue().isEmpty()) {
            layout.addRow(personalInfo.getBirthPlace().create(R.string.loan_birthplace, "birthPlace").setReadOnly(true));
        }
        // The contact title is added only when at least one of phone or email will follow it.
        if (personalInfo.getMobilePhone() != null || personalInfo.getEmail() != null) {
            layout.addCreditTitle(R.string.loan_contact_data);
            if (personalInfo.getMobilePhone() != null) {
                // The NEWMOBILEBOX type makes addRow return a MaskControl, which the cast relies
                // on.
                MaskControl maskControl = (MaskControl) layout.addRow(personalInfo.getMobilePhone().create(R.string.loan_phone, MOBILE_PHONE).setType(CreditFormLayout.Type.NEWMOBILEBOX).setRequired());
                maskControl.addNumberInPhone();
            }
            if (personalInfo.getEmail() != null) {
                // The email must match Android's Patterns.EMAIL_ADDRESS expression. The email
                // keyboard type is applied only if the control turned out to be a TextboxControl.
                ValidateControl control = layout.addRow(personalInfo.getEmail().create(R.string.loan_email, "email").setRequired().addValidator(new Validator(Validator.ValidatorType.REGEXP, Patterns.EMAIL_ADDRESS.pattern(), null)));
                if (control instanceof TextboxControl) {
                    ((TextboxControl) control).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
            }
        }
    }

    private void createStepOne(final CreditUserForm.AddressInfo addressInfo) {
        // The address step fills a layout found by id in the inflated content instead of the
        // inherited formLayout.
        CreditFormLayout layout = (CreditFormLayout) viewsState.getContent().findViewById(R.id.form_layout_address);
        formLayouts[1] = layout.setFragment(this, null);
        if (addressInfo.getPermanentRegAddr() != null) {
            layout.addCreditTitle(R.string.loan_permanent_address);
            layout.addAddress(addressInfo.getPermanentRegAddr(), "permanentRegAddr", 0, 0);
        }
        if (addressInfo.getPermanentRegAddrOwnership() != null) {
            layout.addRow(addressInfo.getPermanentRegAddrOwnership().create(R.string.loan_in_property, "permanentRegAddrOwnership").setRequired());
        }
        // Without an activity, only the permanent address and its ownership row are built. All the
        // dates, the temporary and the residence sections are skipped.
        if (getLifecycleActivity() != null) {
            final Resources resources = getLifecycleActivity().getResources();
            if (addressInfo.getPermanentRegDate() != null) {
                final String path = resources.getString(R.string.loan_date_of_permanent_reg);
                // The label string is passed both to addRow and to initSaveData, so the same
                // string serves as the control's save key.
                DateControl control = (DateControl) layout.addRow(addressInfo.getPermanentRegDate().create(R.string.loan_date_of_permanent_reg, "permanentRegDate").setType(CreditFormLayout.Type.DATE).setVariable(true), path);
                if (control != null) {
                    control.initSaveData(getLifecycleActivity(), path);
                }
            }
            if (addressInfo.getTemporaryReg() != null) {
                // Registers this fragment as the checkbox's ChangeListener, so toggling it reaches
                // methodToPass with R.id.have_temp_reg.
                layout.addCheckbox(addressInfo.getTemporaryReg().create(R.string.loan_have_temp_reg, "temporaryReg"), R.id.have_temp_reg).hideSpace().setChangeListener(this);
            }
            if (addressInfo.getTemporaryRegAddr() != null) {
                // The title, the address and both date rows get the ids that methodToPass hides or
                // shows for the temporary-registration checkbox.
                View addedHeader = layout.addCreditTitle(R.string.loan_temp_address);
                addedHeader.setId(R.id.temp_address_title);
                layout.addAddress(addressInfo.getTemporaryRegAddr(), "temporaryRegAddr", R.id.temp_address, 0);
            }
            if (addressInfo.getTemporaryRegAddrFromDate() != null) {
                final String end = resources.getString(R.string.loan_temp_date);
                DateControl control = (DateControl) layout.addRow(addressInfo.getTemporaryRegAddrFromDate().create(R.string.loan_temp_date, "temporaryRegAddrFromDate").setType(CreditFormLayout.Type.DATE).setRequired().setVariable(true)
                        , R.id.date_of_temp, -1, end);
                if (control != null) {
                    control.initSaveData(getLifecycleActivity(), end);
                }
            }
            if (addressInfo.getTemporaryRegAddrToDate() != null) {
                final String end = resources.getString(R.string.loan_temp_date_prior_to);
                DateControl control = (DateControl) layout.addRow(addressInfo.getTemporaryRegAddrToDate()
                        .create(R.string.loan_temp_date_prior_to, "temporaryRegAddrToDate").setType(CreditFormLayout.Type.DATE).setRequired(), R.id.date_of_temp_prior_to, -1, end);
                if (control != null) {
                    control.initSaveData(getLifecycleActivity(), end);
                }
            }
            // Runs after every temporary-registration row exists, so their first visibility
            // matches the checkbox. Without the checkbox, the rows stay visible.
            methodToPass(R.id.have_temp_reg);

            boolean isResidenceEqualsReg = false;
            // The "residence equals registration" checkbox is offered only when the server sent
            // that field with a non-empty value.
            if (addressInfo.getResidenceEqualsRegAddr() != null && addressInfo.getResidenceEqualsRegAddr().getValue() != null
                    && !addressInfo.getResidenceEqualsRegAddr().getValue().isEmpty()) {
                isResidenceEqualsReg = true;
            }
            if (isResidenceEqualsReg) {
                layout.addCheckbox(addressInfo.getResidenceEqualsRegAddr().create(R.string.loan_address_of_residence_coincides_with_req, "residenceEqualsRegAddr"), R.id.residence_equals_reg).hideSpace().setChangeListener(this);
            }
            // The residence block is added when there is no such checkbox, or when the server sent
            // a residence address. In the first case addAddress may receive a null address.
            if (!isResidenceEqualsReg || addressInfo.getResidenceAddr() != null) {
                View addedHeader = layout.addCreditTitle(R.string.loan_residence_address);
                addedHeader.setId(R.id.residence_address_title);
                layout.addAddress(addressInfo.getResidenceAddr(), "residenceAddr", R.id.residence_address, 0);
            }
            if (addressInfo.getResidenceAddrOwnership() != null) {
                // The ownership and residence-date rows get ids so the residence checkbox can hide
                // them together with the address.
                layout.addRow(addressInfo.getResidenceAddrOwnership().create(R.string.loan_in_property, "residenceAddrOwnership").setRequired(),
                        R.id.residence_property, -1);
            }
            if (addressInfo.getResidenceStayFromDate() != null) {
                final String end = resources.getString(R.string.loan_date_of_residence);
                DateControl control = (DateControl) layout.addRow(addressInfo.getResidenceStayFromDate().create(R.string.loan_date_of_residence, "residenceStayFromDate").setType(CreditFormLayout.Type.DATE).setRequired().setVariable(true)
                        , R.id.date_of_residence, -1, end);
                if (control != null) {
                    control.initSaveData(getLifecycleActivity(), end);
                }
            }
            // Applied only when the checkbox exists. Otherwise the residence rows stay visible.
            if (isResidenceEqualsReg) {
                methodToPass(R.id.residence_equals_reg);
            }
        }
    }

    @Override
    public void methodToPass(int id) {
        // The rules differ by checkbox. Temporary-registration rows and dependent counts show when
        // checked, while the residence rows show only when "residence equals registration" is
        // unchecked. Unknown ids change nothing.
        if (id == R.id.have_temp_reg) {
            setVisibleByCheckbox(formLayouts[1], View.VISIBLE, id, R.id.temp_address_title, R.id.temp_address, R.id.date_of_temp, R.id.date_of_temp_prior_to);
        } else if (id == R.id.residence_equals_reg) {
            setVisibleByCheckbox(formLayouts[1], View.GONE, id, R.id.residence_address_title,
                    R.id.residence_address, R.id.residence_property, R.id.date_of_residence);
        } else if (id == R.id.have_adults_dependents) {
            setVisibleByCheckbox(formLayouts[3], View.VISIBLE, id, R.id.quantity_of_adults_dependents);
        } else if (id == R.id.have_children_dependents) {
            setVisibleByCheckbox(formLayouts[3], View.VISIBLE, id, R.id.quantity_of_children_dependents);
        }
    }

    private void setVisibleByCheckbox(ViewGroup parent, int visibilityChecked, int id, int... ids) {
        CheckboxControl checkbox = parent.findViewById(id);
        // Worked cases: in VISIBLE mode, checked or missing gives VISIBLE and unchecked gives
        // GONE. In the other mode, unchecked gives VISIBLE, while checked or missing gives GONE.
        int visibility = visibilityChecked == View.VISIBLE ?
                checkbox == null || checkbox.isChecked() ? View.VISIBLE : View.GONE :
                checkbox != null && !checkbox.isChecked() ? View.VISIBLE : View.GONE;
        // Ids with no matching child in the parent are skipped instead of failing.
        for (int childId : ids) {
            View child = parent.findViewById(childId);
            if (child != null) {
                child.setVisibility(visibility);
            }
        }
    }

    private void createStepTwo(final CreditUserForm.WorkInfo workInfo) {
        // The work step is built into the layout with id form_layout_work and stored as step 2.
        CreditFormLayout layout = (CreditFormLayout) viewsState.getContent().findViewById(R.id.form_layout_work);
        formLayouts[2] = layout.setFragment(this, null);
        SearchItemControl orgSearchControl = null;
        if (workInfo.getOrgName() != null) {
            // The organisation search control is kept so the office address below can follow the
            // chosen organisation.
            orgSearchControl = (SearchItemControl) layout.addRow(workInfo.getOrgName().create(R.string.loan_org_name, "orgName").setType(CreditFormLayout.Type.SEARCH_ORG).setRequired());
        }
        if (workInfo.getEconomySector() != null) {
            layout.addRow(workInfo.getEconomySector().create(R.string.loan_economy_sector, "economySector").setType(CreditFormLayout.Type.SEARCH_BY_ITEMS).setRequired());
        }
        if (workInfo.getOrgAddr() != null) {
            final AddressControl addressControl = layout.addAddress(workInfo.getOrgAddr(), "orgAddr", 0, R.string.loan_office);
            // fill the office address from the selected organization
            if (addressControl != null && orgSearchControl != null) {
                final SearchItemControl orgSearchControlFinal = orgSearchControl;
                // Runs when an organisation is chosen. The selected item is cast to OrgInfo, and a
                // null selection clears the office address.
                orgSearchControl.setCallable(() -> {
                    CreditUserForm.OrgInfo selectedObject = (CreditUserForm.OrgInfo) orgSearchControlFinal.getSelectItem();
                    addressControl.setAddress(selectedObject == null ? null : selectedObject.getOrgAddr());
                });
            }
        }
        // The organisation phone row needs both the code and the number, and is skipped when
        // either is missing.
        if (workInfo.getOrgPhoneCode() != null && workInfo.getOrgPhone() != null) {
            layout.addCityPhone(workInfo.getOrgPhoneCode().getValue(), workInfo.getOrgPhone().getValue(), R.string.loan_org_phone, true, "orgPhoneCode", "orgPhone");
        }
        if (workInfo.getPosition() != null) {
            layout.addRow(workInfo.getPosition().create(R.string.loan_position, "position").setType(CreditFormLayout.Type.SEARCH_BY_ITEMS).setRequired());
        }
        if (workInfo.getExperience() != null) {
            // Digits only, limited to three characters when the control is a textbox, so at most
            // 999.
            ValidateControl control = layout.addRow(workInfo.getExperience().create(R.string.loan_experience, "experience").setRequired().setDigitOnly());
            if (control instanceof TextboxControl) {
                ((TextboxControl) control).setMaxLength(3);
            }
        }
        if (workInfo.getSalary() != null) {
            // The salary is entered as a sum shown in roubles.
            TextboxControl textboxControl = layout.addTextbox(workInfo.getSalary().create(R.string.loan_salary, "salary").setRequired().setSum());
            textboxControl.setCurrency(Currency.RUB);
        }
        // Like the organisation phone, the workplace phone needs both code and number.
        if (workInfo.getWorkplacePhoneCode() != null && workInfo.getWorkplacePhone() != null) {
            layout.addCityPhone(workInfo.getWorkplacePhoneCode().getValue(), workInfo.getWorkplacePhone().getValue(), R.string.loan_work_phone, true, "workplacePhoneCode", "workplacePhone");
        }
        if (workInfo.getEducation() != null) {
            layout.addRow(workInfo.getEducation().create(R.string.loan_education, "education").setRequired());
        }
    }

    private void createStepThree(final CreditUserForm.OtherInfo otherInfo) {
        // The last step fills the layout with id other_layout_work and is stored as step 3.
        CreditFormLayout layout = (CreditFormLayout) viewsState.getContent().findViewById(R.id.other_layout_work);
        formLayouts[3] = layout.setFragment(this, null);
        // Income and expense lists are added only when the server sent at least one entry.
        if (!otherInfo.getIncomes().isEmpty()) {
            addMoneyArray(layout, otherInfo.getIncomes(),
                    R.string.loan_additional_income,
                    R.string.loan_income_type,
                    R.string.loan_income_amount,
                    "incomes");
        }
        if (!otherInfo.getExpenses().isEmpty()) {
            addMoneyArray(layout, otherInfo.getExpenses(),
                    R.string.loan_expense,
                    R.string.loan_expense_type,
                    R.string.loan_expense_amount,
                    "expenses");
        }
        if (!otherInfo.getCohabitingRelatives().isEmpty()) {
            addRelativesArray(layout, otherInfo.getCohabitingRelatives());
        }
        // Added even when no relatives list exists. The checkbox's state reaches the request only
        // through isNoCohabitingRelative.
        final CheckboxControl checkbox = layout.addCheckbox(new Field("У меня нет совместно проживающих", null), 0);
        checkbox.setListener((button, isChecked) -> {
            // Checking it hides the relatives list and scrolls to the checkbox; unchecking shows
            // the list again.
            if (isChecked) {
                if (multipleAddLayout != null) {
                    multipleAddLayout.setVisibility(View.GONE);
                }
                isNoCohabitingRelative = true;
                startProgramScrollTo(checkbox);
            } else {
                if (multipleAddLayout != null) {
                    multipleAddLayout.setVisibility(View.VISIBLE);
                }
                isNoCohabitingRelative = false;
            }
        });
        if (otherInfo.getContactPerson() != null) {
            // The contact person's rows sit in a nested layout registered under "contactPerson",
            // so its fio and phone are kept apart from the applicant's own.
            CreditFormLayout innerLayout = new CreditFormLayout(getContext());
            innerLayout.setFragment(this, "contactPerson");
            innerLayout.addCreditTitle(R.string.loan_contact_person);
            if (otherInfo.getContactPerson().getFio() != null) {
                TextboxControl control = (TextboxControl) innerLayout.addRow(otherInfo.getContactPerson().getFio().create(R.string.loan_fio, "fio").setRequired().addValidators(fioValidators));
                control.setSingleLine(true);
            }
            if (otherInfo.getContactPerson().getPhone() != null) {
                MaskControl maskControl = (MaskControl) innerLayout.addRow(otherInfo.getContactPerson().getPhone().create(R.string.loan_phone, "phone").
                        setType(CreditFormLayout.Type.NEWMOBILEBOX).setRequired());
                maskControl.addNumberInPhone();
            }
            if (otherInfo.getContactPerson().getRelationDegree() != null) {
                innerLayout.addRow(otherInfo.getContactPerson().getRelationDegree().create(R.string.loan_relation_degree, "relationDegree").setRequired());
            }
            layout.addToLayout(innerLayout);
        }
        // Each dependents checkbox is created locally, not taken from the server. Its count row
        // gets the id that methodToPass toggles, and the rule is applied right away so the count
        // row matches the checkbox.
        if (otherInfo.getAdultDependents() != null || otherInfo.getChildrenDependents() != null) {
            layout.addCreditTitle(R.string.loan_dependents);
            if (otherInfo.getAdultDependents() != null) {
                layout.addCheckbox(new Field(R.string.loan_adults_dependents, null), R.id.have_adults_dependents).setChangeListener(this);
                layout.addRow(otherInfo.getAdultDependents().create(R.string.loan_quantity_of_dependents,
                        "adultDependents").setDigitOnly(true).setRequired(), R.id.quantity_of_adults_dependents, -1);
                methodToPass(R.id.have_adults_dependents);
            }
            if (otherInfo.getChildrenDependents() != null) {
                layout.addCheckbox(new Field(R.string.loan_children_dependents, null), R.id.have_children_dependents).setChangeListener(this);
                layout.addRow(otherInfo.getChildrenDependents().create(R.string.loan_quantity_of_dependents,
                        "childrenDependents").setDigitOnly(true).setRequired(), R.id.quantity_of_children_dependents, -1);
                methodToPass(R.id.have_children_dependents);
            }
        }
        if (otherInfo.getAuto() != null || otherInfo.getOtherVehicles() != null) {
            layout.addCreditTitle(R.string.loan_owned_vehicles);
            if (otherInfo.getAuto() != null) {
                // Car details go into a nested layout registered under "auto". Unlike most rows in
                // this step, none of them is required.
                CreditFormLayout innerLayout = new CreditFormLayout(getContext());
                innerLayout.setFragment(this, "auto");
                if (otherInfo.getAuto().getModel() != null) {
                    innerLayout.addRow(otherInfo.getAuto().getModel().create(R.string.loan_auto_model, "model"));
                }
                if (otherInfo.getAuto().getNumber() != null) {
                    innerLayout.addRow(otherInfo.getAuto().getNumber().create(R.string.loan_auto_number, "number"));
                }
                if (otherInfo.getAuto().getMadeYear() != null) {
                    innerLayout.addRow(otherInfo.getAuto().getMadeYear().create(R.string.loan_auto_made_year, "madeYear"));
                }
                if (otherInfo.getAuto().getBuyYear() != null) {
                    innerLayout.addRow(otherInfo.getAuto().getBuyYear().create(R.string.loan_auto_buy_year, "buyYear"));
                }
                layout.addToLayout(innerLayout);
            }
            if (otherInfo.getOtherVehicles() != null) {
                layout.addRow(otherInfo.getOtherVehicles().create(R.string.loan_other_vehicle, "otherVehicles"));
            }
        }
        // The property title appears only when at least one of the four property checkboxes will
        // follow it.
        if (otherInfo.getSteadWithoutBuildings() != null || otherInfo.getSteadWithBuilding() != null || otherInfo.getFlatInHouse() != null || otherInfo.getIndividualHouseForPermanentResidence() != null) {
            layout.addCreditTitle(R.string.loan_property);
            if (otherInfo.getSteadWithoutBuildings() != null) {
                layout.addCheckbox(otherInfo.getSteadWithoutBuildings().create(R.string.loan_stead_with_buildings, "steadWithoutBuildings"), 0);
            }
            if (otherInfo.getSteadWithBuilding() != null) {
                layout.addCheckbox(otherInfo.getSteadWithBuilding().create(R.string.loan_stead_with_building, "steadWithBuilding"), 0);
            }
            if (otherInfo.getFlatInHouse() != null) {
                layout.addCheckbox(otherInfo.getFlatInHouse().create(R.string.loan_flat_in_house, "flatInHouse"), 0);
            }
            if (otherInfo.getIndividualHouseForPermanentResidence() != null) {
                layout.addCheckbox(otherInfo.getIndividualHouseForPermanentResidence().create(R.string.loan_house_for_permanent_residence, "individualHouseForPermanentResidence"), 0);
            }
        }
    }

    private void startProgramScrollTo(final View child) {
        // Does nothing once the fragment's view is gone. child.getBottom is read inside the 100 ms
        // delayed runnable, after the hide has been posted, not at call time.
        if (getView() != null) {
            ExtendScrollView scrollView = getView().findViewById(ru.taltavia.faktura.avtogradbank.R.id.scroll);
            scrollView.postDelayed(() -> scrollView.smoothScrollTo(0, child.getBottom()), 100);
        }
    }

    private void addMoneyArray(final CreditFormLayout pageContainer, final List<CreditUserForm.MoneyField> moneyFields,
                               final int moneyTitleId, final int fieldTypeId, final int fieldAmountId, final String field) {
        // Each money list gets its own MultipleAddLayout registered under the given field name,
        // such as "incomes" or "expenses".
        MultipleAddLayout addLayout = new MultipleAddLayout(getContext());
        addLayout.setFragment(this, field);
        for (int i = 0; i < moneyFields.size(); i++) {
            // resetFields starts each entry's field set; addClick then appears to commit that set
            // as one entry.
            addLayout.resetFields();
            CreditUserForm.MoneyField moneyField = moneyFields.get(i);
            if (moneyField.getType() != null) {
                addLayout.addField(moneyField.getType().create(fieldTypeId, "type").setRequired());
            }
            if (moneyField.getAmount() != null) {
                Field amountField = moneyField.getAmount().create(fieldAmountId, "amount").setRequired().setSum();
                // Only income amounts get SUM_VALIDATOR; expense amounts are only required and
                // formatted as sums.
                if (fieldAmountId == R.string.loan_income_amount) {
                    amountField.addValidator(Validator.SUM_VALIDATOR);
                }
                addLayout.addField(amountField);
            }
            // Every entry but the last is committed, and the last one only if it has values. For
            // example, with two entries where the second is empty, addClick runs once.
            if (i < moneyFields.size() - 1 || moneyField.hasValues()) {
                addLayout.addClick();
            }
        }
        // The title and the list are added to the page only when isValidAndResetFields returns
        // true.
        if (addLayout.isValidAndResetFields()) {
            pageContainer.addCreditTitle(moneyTitleId);
            pageContainer.addToLayout(addLayout);
        }
    }

    private void addRelativesArray(final CreditFormLayout pageContainer, final List<CreditUserForm.CohabitingRelative> cohabitingRelatives) {

        multipleAddLayout = new MultipleAddLayout(getContext());
        // The view model is taken from the activity, so the relatives list shares the
        // activity-scoped CreditFormViewModel instance.
        multipleAddLayout.setCreditFormViewModel(ViewModelProviders.of(getLifecycleActivity()).get(CreditFormViewModel.class));
        multipleAddLayout.setFragment(this, "cohabitingRelatives");
        for (int i = 0; i < cohabitingRelatives.size(); i++) {
            multipleAddLayout.resetFields();
            CreditUserForm.CohabitingRelative cohabitingRelative = cohabitingRelatives.get(i);
            if (cohabitingRelative.getFio() != null) {
                // Relatives' names need three words, while the applicant's previous name and the
                // contact name need two.
                multipleAddLayout.addField(cohabitingRelative.getFio()
                        .create(R.string.loan_fio, "fio").setInput(Field.Input.TEXTBOX).setRequired()
                        .addValidator(ValidatorUtils.getNameLoanPatternValidator(getContext()))
                        .addValidator(ValidatorUtils.getMinThreeWordsValidator(getContext())));
            }
            if (cohabitingRelative.getBirthDate() != null) {
                multipleAddLayout.addField(cohabitingRelative.getBirthDate().create(R.string.loan_birthdate, "birthDate").setType(CreditFormLayout.Type.DATE).setRequired().setVariable(true));
            }
            if (cohabitingRelative.getRelationDegree() != null) {
                multipleAddLayout.addField(cohabitingRelative.getRelationDegree().create(R.string.loan_relation_degree, "relationDegree"));
            }
            // In the express build, each relative also gets "not working" and "retiree" checkbox
            // fields built from local strings, not from the server.
            if (FakturaApp.isExpress()) {

                String textNotWorks = getString(R.string.loan_not_work);
                CreditUserForm.Field notWorks = new CreditUserForm.Field(textNotWorks);
                multipleAddLayout.addField(notWorks.create(R.string.loan_not_work, "notWork").setType(CreditFormLayout.Type.CHECKBOX));

                String textRetiree = getString(R.string.loan_retiree);
                CreditUserForm.Field retiree  = new CreditUserForm.Field(textRetiree);
                multipleAddLayout.addField(retiree.create(R.string.loan_retiree, "Retiree").setType(CreditFormLayout.Type.CHECKBOX));
            }

            if (cohabitingRelative.getOrgName() != null) {
                multipleAddLayout.addField(cohabitingRelative.getOrgName().create(R.string.loan_org_name, "orgName").setType(CreditFormLayout.Type.SEARCH_ORG));
            }
            if (cohabitingRelative.getEconomySector() != null) {
                multipleAddLayout.addField(cohabitingRelative.getEconomySector().create(R.string.loan_economy_sector, "economySector").setType(CreditFormLayout.Type.SEARCH_BY_ITEMS).setRequired());
            }
            if (cohabitingRelative.getPosition() != null) {
                multipleAddLayout.addField(cohabitingRelative.getPosition().create(R.string.loan_position, "position").setType(CreditFormLayout.Type.SEARCH_BY_ITEMS));
            }
            if (cohabitingRelative.getSalary() != null) {
                multipleAddLayout.addField(cohabitingRelative.getSalary().create(R.string.loan_salary, "salary").setSum());
            }
            // Uses the same commit rule as addMoneyArray: all entries but the last, plus the last
            // when it has values.
            if (i < cohabitingRelatives.size() - 1 || cohabitingRelative.hasValues()) {
                multipleAddLayout.addClick();
            }
        }
        if (multipleAddLayout.isValidAndResetFields()) {
            pageContainer.addCreditTitle(R.string.loan_cohabiting_relatives);
            pageContainer.addToLayout(multipleAddLayout);
        }
        // A single empty relative from the server makes the list open for input straight away.
        if (cohabitingRelatives.size() == 1 && !cohabitingRelatives.get(0).hasValues()) {
            multipleAddLayout.open();
        }
    }

    @Override
    protected Request createRequest() {
        Bundle bundle = getArguments();
        // Each missing argument becomes null rather than a default. The four step layouts are
        // passed in step order, followed by the cohabiting flag.
        return new SendCreditFormRequest(bundle.containsKey(PPR_ID) ? bundle.getLong(PPR_ID) : null,
                bundle.containsKey(PRODUCT_AMOUNT) ? bundle.getDouble(PRODUCT_AMOUNT) : null,
                (CreditProduct.Period) bundle.getParcelable(PRODUCT_TERM),
                bundle.getBoolean(PRODUCT_INS),
                formLayouts[0], formLayouts[1], formLayouts[2], formLayouts[3], isNoCohabitingRelative, false,
                bundle.containsKey(PRODUCT_ID) ? bundle.getString(PRODUCT_ID) : null,
                null,
                bundle.containsKey(TOTAL_INCOME) ? bundle.getDouble(TOTAL_INCOME) : null);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_credit_form;
    }

    @Override
    public View getChildById(int parentId, int childId) {
        // Searches the visible step only. A non-zero parentId that is not the step itself narrows
        // the search to that nested FormLayout, when one is found.
        FormLayout layout = formLayouts[stepView.getCurrentStep()];
        if (parentId != 0 && layout.getId() != parentId) {
            View view = layout.getChildById(parentId);
            if (view instanceof FormLayout) {
                layout = (FormLayout) view;
            }
        }
        return layout.getChildById(childId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so requestData can reopen the same step after recreation.
        outState.putInt(CURRENT_STEP, stepView.getCurrentStep());
    }

    @Override
    public int getBackStepCountAfterConfirm() {
        // Disabling stepView stops customBackBehaviour from stepping back through the form after
        // the application is confirmed.
        stepView.setEnabled(false);
        if (getFragmentManager() != null) {
            return getFragmentManager().getBackStackEntryCount();
        } else {
            // Without a fragment manager, the count is 2, or 3 when CreditVariantsAdapter reports
            // one more step back.
            return CreditVariantsAdapter.getOneMoreStepBack() ? 2 + 1 : 2;
        }
    }

    @Override
    public String getConfirmMessage() {
        return getString(R.string.unformal_application_complete);
    }

    /**
     * Receives the loaded form under the key "json/getCreditUserForm", stores it in the fragment
     * and calls checkForm.
     */
    protected static class ProductsRequestListener extends InsteadOfContentRequestListener<CreditFormFragment> {

        ProductsRequestListener(CreditFormFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.creditForm = (CreditUserForm) bundle.getParcelable("json/getCreditUserForm");
            fragment.checkForm();
        }
    }

    protected static class MainVariantListener extends InsteadOfContentRequestListener<CreditFormFragment> {

        MainVariantListener(CreditFormFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The bundle is ignored. Setting the main variant only triggers the form request, so
            // creditForm is filled by ProductsRequestListener afterwards.
            fragment.sendRequestUserForm();
        }
    }
}
