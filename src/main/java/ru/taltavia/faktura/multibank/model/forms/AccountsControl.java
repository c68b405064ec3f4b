package ru.taltavia.faktura.multibank.model.forms;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.PayProductsList;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.adapter.AccountsSpinnerAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.control_bottomsheet.ControlBottomSheetDialog;
import ru.taltavia.faktura.multibank.ui.fragment.C2cFragment;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class AccountsControl extends ValidateControl implements View.OnClickListener {

  public static final String VALUE = "3";
  public static final int MAX_LENGTH = 3;

  protected AccountsControl relatedControl;
  protected AccountsAndCardsChooser chooser;
  protected TextboxControl cvv;

  private boolean writeOff;
  private int updating = 1;
  private boolean canClick = true;
  private boolean isProductsWithoutRelated = false;
  private boolean isFps = false;
  private boolean isHideAllProductLogo = false;
  private boolean isAlias = false;

  private View container;
  private View clearBtn;
  private View decorativeSpinner;
  private View addOtherProduct;
  private TextView selectAnAccount;
  private TextView additionalField;
  private View accountView;
  private AccountsSpinnerAdapter.ViewHolder viewHolder;
  private boolean isBonusCard;

  public AccountsControl(Context context) {
    this(context, null);
  }

  public AccountsControl(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AccountsControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void findViews() {
    chooser = new AccountsAndCardsChooser(this);

    container = findViewById(R.id.container);
    container.setOnClickListener(this);

    clearBtn = container.findViewById(ru.taltavia.faktura.avtogradbank.R.id.clear_btn);
    clearBtn.setOnClickListener(this);

    decorativeSpinner = container.findViewById(R.id.decorative_spinner);
    addOtherProduct = container.findViewById(R.id.add_other_product);
    selectAnAccount = (TextView) container.findViewById(R.id.select_an_account);
    additionalField = (TextView) container.findViewById(R.id.additional_field);
    accountView = container.findViewById(ru.taltavia.faktura.avtogradbank.R.id.account);
    viewHolder = new AccountsSpinnerAdapter.ViewHolder(accountView);

    cvv = (TextboxControl) findViewById(R.id.cvv);
    // A minimum-length validator of VALUE (3) combined with setMaxLength(MAX_LENGTH) makes the CVV
    // exactly 3 digits.
    Field field = Field.newTextbox(R.string.cvv, R.string.cvv_hint).setRequired(true);
    field.addValidator(new Validator(Validator.ValidatorType.MINLENGTH, VALUE,
            getContext().getString(R.string.cvv_error)));
    cvv.setField(field);
    cvv.setMaxLength(MAX_LENGTH);
    // The number-password variation masks the digits while keeping a numeric keyboard.
    cvv.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
  }

  @Override
  public void setField(Field field) {
    // Typed fields take their source from getValuesSrc and set writeOff from it. Other fields use
    // their static values list and leave writeOff unchanged.
    if (field instanceof AccountFieldWithType) {
      final AccountFieldWithType accountFieldWithType = (AccountFieldWithType) field;
      chooser.setEmptyIfNoDefaultValue(accountFieldWithType.isEmptyIfNoDefaultValue());
      chooser.setType(accountFieldWithType.getValuesSrc());
      writeOff = accountFieldWithType.getValuesSrc().isWriteOff();
    } else {
      chooser.setEmptyIfNoDefaultValue(field.isFreeDocField() || field.isEmptyIfNoDefaultValue());
      chooser.setIds(field.getValues());
    }
    // super.setField runs after the chooser is configured, so any default value applied by the
    // base class reaches a chooser that already knows its ids or type.
    super.setField(field);
  }

  public void setIds(List<SelectItem> values, boolean b2pCardTransfer) {
    writeOff = b2pCardTransfer;
    chooser.setIds(values);
    String selectedValue = chooser.getValue();
    // Keeps the chooser's current selection if it has one; otherwise falls back to the existing
    // defValue.
    setNewDefValue(selectedValue == null ? defValue : selectedValue);
  }

  @Nullable
  @Override
  public String getValue() {
    String defValue = chooser.getValue();
    // With the CVV field shown, the value is sent as "<productId>#<cvv>", for example "42#123".
    // When the CVV is hidden or nothing is chosen, the bare chooser value (possibly null) is
    // returned.
    return defValue != null && cvv.getVisibility() != GONE ? defValue + "#" + cvv.getValue() : defValue;
  }

  @Override
  public void setDefValue(String defValue) {
    // setDefaultValue and setNewDefaultValue read defValue, so the field must be assigned before
    // they are called.
    this.defValue = defValue;
    chooser.setDefaultValue();
  }

  public void setNewDefValue(String newDefValue) {
    defValue = newDefValue;
    chooser.setNewDefaultValue();
  }

  @Override
  public void setReadOnly(boolean isReadOnly) {
    if (isReadOnly) {
      container.setOnClickListener(null);
      clearBtn.setOnClickListener(null);
      if (inverse) {
        container.setBackgroundResource(R.drawable.item_bg_rounded_padding);
        accountView.setBackgroundResource(0);
      } else {
        UiUtils.setBackgroundCompat(container, null);
        UiUtils.setBackgroundCompat(accountView, null);
      }
    } else if (inverse) {
      container.setBackgroundResource(R.drawable.item_bg_rounded_selectable);
      accountView.setBackgroundResource(0);
    }
    decorativeSpinner.setVisibility(isReadOnly ? GONE : VISIBLE);
  }

  @Override
  protected boolean isReadOnly() {
    // Read-only state is not stored in a field. It is inferred from whether the container still
    // has a click listener, so setReadOnly(true) and refreshClickListeners() are what toggle it.
    return !container.hasOnClickListeners();
  }

  @Override
  protected int getLayout() {
    return R.layout.form_account;
  }

  public void setCanClick(boolean canClick) {
    this.canClick = canClick;
  }

  public void setBonusImage(Long bonusProgramId) {
    if (bonusProgramId != null) {
      BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
      LoyaltySettings loyaltySettings = bankSettings == null ? null : bankSettings.getLoyaltySettingsById(bonusProgramId);

      ImageView rightIcon = (ImageView) accountView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.bonus_image);

      SumTextView sumTextView = (SumTextView) accountView.findViewById(R.id.sum);

      // The bonus icon and colour are applied only when the bank has settings for this program and
      // a sum is displayed. Nothing is reset otherwise, so earlier styling stays.
      if (loyaltySettings != null && !TextUtils.isEmpty(sumTextView.getAmount())) {
        rightIcon.setVisibility(VISIBLE);
        int colorActive = loyaltySettings.getActiveColor(getContext());
        rightIcon.setColorFilter(colorActive, PorterDuff.Mode.SRC_IN);
        ImageWorker.loadLoyaltyIcon(null, loyaltySettings.getListIcon(), rightIcon);
        sumTextView.setTextColor(colorActive);
      }
    }
  }

  public void addToAccountsRequestHelper(Fragment fragment) throws NoPayAccountsException {
    addToAccountsRequestHelper(fragment, null);
  }

  public void addToAccountsRequestHelper(Fragment fragment, PayProduct defaultProduct) throws NoPayAccountsException {
    if (fragment instanceof AccountsRequestHelper.Host) {
      ((AccountsRequestHelper.Host) fragment).getAccountsRequestHelper().addView(this, defaultProduct);
    }
  }

  /**
   * Links both controls to each other before registering them, so each can read the other's
   * selection.
   */
  public void addRelatedViews(AccountsControl related) throws NoPayAccountsException {
    relatedControl = related;
    related.relatedControl = this;
    if (fragment instanceof AccountsRequestHelper.Host) {
      ((AccountsRequestHelper.Host) fragment).getAccountsRequestHelper().addRelatedViews(this, related);
    }
  }

  @Override
  public boolean validate() {
    // The CVV is validated only while it is visible. A hidden CVV never blocks submission.
    return validateOnlyAccount() && (cvv.getVisibility() != VISIBLE || cvv.validate());
  }

  private boolean validateOnlyAccount() {
    if (checkValidators()) {
      for (Validator validator : validators) {
        if (validator.getType() == Validator.ValidatorType.REQUIRED) {
          // Only the REQUIRED validator is checked here, and it fails when no product is selected.
          // Other validator types are ignored by this control.
          if (isEmpty()) {
            showError(Validator.getRequiredMessage(validator.getMessage(), getContext()));
            return false;
          }
        }
      }
    }
    hideError();
    return true;
  }

  public void setAccountsInfo(PayProductsList payProductsInfo) {
    chooser.setAccountsInfo(payProductsInfo);
  }

  public PayProduct getPayProduct() {
    return chooser.selectedProduct;
  }

  public AccountComboboxType getType() {
    return chooser.type;
  }

  public List<SelectItem> getIds() {
    return chooser.ids;
  }

  public boolean isEmptyProduct() {
    return chooser.selectedProduct == null || chooser.selectedProduct.getPayType() == 3;
  }

  public boolean isEmpty() {
    return chooser.selectedProduct == null;
  }

  public boolean hasAtLeastTwoDifferentProducts() {
    return chooser.hasAtLeastTwoDifferentProducts();
  }

  public Account getAccount() {
    return chooser.getAccount();
  }

  public long getAccountId() {
    return chooser.getAccountId();
  }

  public long getBankId() {
    return chooser.getBankId();
  }

  public String getFirstProductId() {
    PayProduct product = chooser.productsList.getFirstProduct();
    return product == null ? null : product.getProductId();
  }

  public Currency getCurrency() {
    return chooser.getCurrency();
  }

  public String getCurrencyCode() {
    Currency currency = getCurrency();
    return currency == null ? null : currency.getCode();
  }

  /**
   * Check that transaction in system (from my bank card to another bank card of my bank)
   */
  public boolean fromMyCardToB2pCardOwnBank() {
    PayProduct payerProduct = getPayProduct();
    PayProduct recipientProduct = relatedControl == null ? null : relatedControl.getPayProduct();
    // True only for a payer of pay type 1 sending to a B2PCard recipient that belongs to the same
    // bank. Without a related control it is false.
    return payerProduct != null && payerProduct.getPayType() == 1 &&
            recipientProduct instanceof B2PCard && ((B2PCard) recipientProduct).isOwnBank();
  }

  @Override
  public void onClick(View v) {
    if (!canClick) return;
    switch (v.getId()) {
      case R.id.container:
        FragmentManager fragmentManager = fragment.getLifecycleActivity() == null ?
                null : fragment.getLifecycleActivity().getSupportFragmentManager();
        // The "up" tag guards against opening a second bottom sheet from a quick double tap.
        if (fragmentManager != null && fragmentManager.findFragmentByTag("up") == null) {
          int stringId = 0;
          // The tag holds the string resource chosen in updateData, forwarded so the chooser UI
          // can reuse the same caption. It is 0 when the prompt is hidden.
          if (addOtherProduct.getVisibility() == VISIBLE && addOtherProduct.getTag() != null) {
            stringId = (int) addOtherProduct.getTag();
          }
          Fragment f = chooser.getAccountChooserUi(getId(), stringId, writeOff, isRequired(),
                  isProductsWithoutRelated, isFps, isBonusCard);
          if (f instanceof ControlBottomSheetDialog) {
            ((DialogFragment) f).show(fragmentManager, "up");
          } else if (f != null) {
            // Non-dialog chooser screens open through MainActivity. The cast assumes the host
            // activity is a MainActivity.
            MainActivity activity = (MainActivity) fragment.getLifecycleActivity();
            if (activity != null) {
              activity.innerClick(f, fragment);
            }
          }
        }
        break;
      case ru.taltavia.faktura.avtogradbank.R.id.clear_btn:
        // Clearing goes through the chooser, which is expected to call updateData back with a null
        // selection.
        setChosenProduct(null);
        break;
    }
  }

  public void openPageForAddNewProduct(Fragment ui, int stringId) {
    if (ui == null) {
      ui = chooser.getAddOtherProductUi(getId(), stringId);
    }
    MainActivity activity = (MainActivity) fragment.getLifecycleActivity();
    if (ui != null && activity != null) {
      activity.innerClick(ui, fragment);
    }
  }

  public void updateData(PayProduct selectedProduct, PayProductsList payProductList, boolean disableEvent) {
    // Read before any visibility changes so the divider and spinner choices below use one
    // consistent state.
    boolean readOnly = isReadOnly();
    if (isFps) {
      selectAnAccount.setText(R.string.payment_fps_account_hint);
    }
    if (isAlias) {
      selectAnAccount.setText(R.string.payment_alias_account_hint);
    }
    if (selectedProduct == null) {
      boolean showDecorativeSpinner = true;
      // The "add product" prompt replaces the placeholder only when the list has no products, or
      // when adding one product type would resolve the conflict with the related control's list.
      if (payProductList != null
              && (payProductList.isEmptyPayProducts()
              || payProductList.canResolveConflictJustAddingOneTypeOfProduct(relatedControl == null ? null :
              relatedControl.chooser.productsList))) {
        if (payProductList.isCanAddNewProductInControl()) {
          int str;
          if (payProductList.isCanAddMoreThanOneProductInControl()) {
            str = R.string.new_product;
          } else if (payProductList.isCanAddOtherCardInControl()) {
            str = R.string.add_other_card;
          } else {
            str = R.string.open_account;
          }
          ((TextView) addOtherProduct.findViewById(ru.taltavia.faktura.R.id.text)).setText(str);
          addOtherProduct.setTag(str);
          addOtherProduct.setVisibility(VISIBLE);
          selectAnAccount.setVisibility(GONE);
          if (divider != null) {
            divider.setVisibility(View.GONE);
          }
          decorativeSpinner.setVisibility(GONE);
          showDecorativeSpinner = false;
        } else if (isRequired() && fragment instanceof AccountsRequestHelper.Host) {
          ((AccountsRequestHelper.Host) fragment).accountsLoaded(R.string.no_payment_accounts);
        }
      }
      if (showDecorativeSpinner) {
        addOtherProduct.setVisibility(View.GONE);
        selectAnAccount.setVisibility(VISIBLE);
        if (divider != null) {
          divider.setVisibility(inverse || readOnly ? View.GONE : View.VISIBLE);
        }
        decorativeSpinner.setVisibility(VISIBLE);
      }
      accountView.setVisibility(View.GONE);
      additionalField.setVisibility(View.GONE);
      clearBtn.setVisibility(View.GONE);
    } else {
      addOtherProduct.setVisibility(View.GONE);
      selectAnAccount.setVisibility(View.GONE);
      if (divider != null) {
        divider.setVisibility(inverse || readOnly ? View.GONE : View.VISIBLE);
      }
      // Pay type 3 is shown as plain text from getPayName instead of the product row.
      // isEmptyProduct treats it like no selection.
      if (selectedProduct.getPayType() == 3) {
        accountView.setVisibility(View.GONE);
        additionalField.setVisibility(View.VISIBLE);
        additionalField.setText(selectedProduct.getPayName());
      } else {
        accountView.setVisibility(VISIBLE);
        additionalField.setVisibility(View.GONE);
        updateProduct();
      }
      // The cast is only reached for pay type 2, which this code assumes is a B2PCard. Cards
      // limited to inner transfers get a clear button in place of the chooser arrow, unless the
      // control is read-only.
      if (selectedProduct.getPayType() == 2
              && ((B2PCard) selectedProduct).cardForOnlyInnerTransfer()) {
        decorativeSpinner.setVisibility(View.GONE);
        clearBtn.setVisibility(readOnly ? View.GONE : View.VISIBLE);
      } else {
        decorativeSpinner.setVisibility(readOnly ? View.GONE : VISIBLE);
        clearBtn.setVisibility(View.GONE);
      }
    }

    // Validation and change events run only when disableEvent is true, despite the name. Callers
    // pass true when the selection should count as a user-visible change.
    if (disableEvent) {
      validateOnlyAccount();
      // updating starts at 1, so the first disableEvent update only decrements it and does not
      // fire onChangeEvent; later updates fire it. The counter keeps falling, so it never reaches
      // 1 again.
      if (updating-- < 1) {
        onChangeEvent();
      }
    }
    // Runs on every update, whether or not disableEvent is set.
    if (callable != null) {
      callable.methodToPass();
    }
  }

  public void changeDrawableForSpinner(int drawableRes) {
    if (decorativeSpinner != null) {
      ((ImageView) decorativeSpinner).setImageResource(drawableRes);
    }
  }

  public AccountsControl setChosenProduct(PayProduct payProduct) {
    chooser.setChosenProduct(payProduct);
    return this;
  }

  public AccountsControl setChosenProductSIfExist(ArrayList<PayProduct> payProduct) {
    ArrayList<PayProduct> tempPossibleToChosen = new ArrayList<>();

    // Keeps only the requested products whose ids match ones already in the list, in list order. A
    // product matching several entries is added once per match.
    for (PayProduct savedFormsProduct : chooser.productsList.getProducts()) {
      for (PayProduct requestedProduct : payProduct) {
        if (requestedProduct.equalIds(savedFormsProduct)) {
          tempPossibleToChosen.add(requestedProduct);
        }
      }
    }

    // The list is narrowed, and the first match becomes the default, only when at least one
    // product matched. Otherwise the list is left as it was.
    if (!tempPossibleToChosen.isEmpty()) {
      chooser.productsList.setProducts(tempPossibleToChosen);
      setDefValue(tempPossibleToChosen.get(0).getProductId());
    }

    // With exactly one candidate there is nothing to choose, so the control is locked. It is not
    // unlocked when more products match later.
    if (tempPossibleToChosen.size() == 1) {
      setReadOnly(true);
    }

    return this;
  }

  public AccountsControl deleteChosenProduct(PayProduct payProduct) {
    chooser.deleteChosenProduct(payProduct);
    return this;
  }

  protected void updateProduct() {
    if (chooser.selectedProduct != null) {
      viewHolder.setBonusCard(isBonusCard);
      viewHolder.setFps(isFps);
      viewHolder.setData(chooser.selectedProduct,
              relatedControl == null ? null : relatedControl.getPayProduct(), true, writeOff, null, isHideAllProductLogo);
    }
  }

  protected void setCurrency(Currency currency) {
    if (fragment instanceof Currency.FormHost) {
      ((Currency.FormHost) fragment).currencyChange(currency);
    }
  }

  protected void setHasCardWithCvv(boolean hasCard) {
    AccountComboboxType type = getType();
    boolean currentFragmentRequiredFIO = fragment instanceof C2cFragment && ((C2cFragment) fragment).needSurname();
    BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
    // Check is need ask CV2 for debit feature
    boolean needAskCVV = bankSettings == null ||
            bankSettings.isAllowTransferWithoutCvv() ||
            (fragment instanceof AccountsRequestHelper.TemplateHost && ((AccountsRequestHelper.TemplateHost) fragment).isOnlyChangeParam());
    needAskCVV = !needAskCVV;
    if (needAskCVV &&
            hasCard && type != null && type.isWriteOff() && !currentFragmentRequiredFIO) {
      cvv.setVisibility(AccountsControl.VISIBLE);
    } else {
      // Hiding also clears the entered value and its error, so a stale CVV is not appended to
      // getValue.
      cvv.hideError();
      cvv.setVisibility(GONE);
      cvv.clear();
    }
  }

  protected void setSelectedWithAnimation(final PayProduct product) {
    // Slides this control to the related control's bottom edge. relatedControl must be set, and
    // the selection is applied only when the animation ends, after which the offset is reset.
    ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", 0, relatedControl.getBottom() - this.getBottom());
    anim.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
    anim.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        chooser.setCurrentSelected(product);
        setTranslationY(0);
      }
    });
    anim.start();
  }

  @Override
  public String getLabel() {
    String label = super.getLabel();
    return cvv.getVisibility() == View.VISIBLE ? label + ", " + cvv.getLabel() : label;
  }

  public void setProductsWithoutRelated(boolean productsWithoutRelated) {
    isProductsWithoutRelated = productsWithoutRelated;
  }

  public void setBonusCard(boolean bonusCard) {
    isBonusCard = bonusCard;
    updateProduct();
  }

  public void setFps(boolean fps) {
    isFps = fps;
  }

  public boolean isFps() {
    return isFps;
  }

  public void setAlias(boolean alias) {
    isAlias = alias;
  }

  public void showCheckBoxSaveCard() {
    chooser.showCheckBoxSaveCard();
  }

  public void hideLogoAllProducts() {
    // Hides the logo already on screen. The flag makes later setData calls hide it too.
    CardView productLogo = (CardView) container.findViewById(ru.taltavia.faktura.avtogradbank.R.id.icon_product_card);
    if (productLogo != null) {
      productLogo.setVisibility(GONE);
    }
    isHideAllProductLogo = true;
  }

  public boolean isHideAllProductLogo() {
    return isHideAllProductLogo;
  }

  public void refreshClickListeners() {
    container.setOnClickListener(this);
    clearBtn.setOnClickListener(this);
  }
}
