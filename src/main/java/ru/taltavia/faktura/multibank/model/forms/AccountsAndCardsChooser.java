/*
 * Keeps the state behind one products control: the offered list, the chosen product and the
 * settings that decide the default. Every change of list or choice ends in control.updateData. In
 * a linked pair of controls, a choice in one can swap the displaced product into the other and ask
 * the host's AccountsRequestHelper to rebuild the other's list. Package-private fields are written
 * from the same package, as AccountsRequestHelper does with productsList.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.PayProductsList;
import ru.taltavia.faktura.multibank.ui.dialog.control_bottomsheet.ControlBottomSheetDialog;
import ru.taltavia.faktura.multibank.ui.fragment.product_showcase.ProductShowcaseFragment;

/**
 * The choice of a product in an AccountsControl: the list the control offers (of its kind, type,
 * or of fixed ids), the chosen product and the screens to choose or to add one. A chosen product is
 * shown through AccountsControl.updateData.
 */
public class AccountsAndCardsChooser {
    private final AccountsControl control;
    AccountComboboxType type;
    List<SelectItem> ids;
    PayProduct selectedProduct;
    PayProductsList productsList;
    /**
     * When true, a control without a default value starts with nothing chosen instead of the first
     * product.
     */
    private boolean emptyIfNoDefaultValue;
    private boolean saveCardCheckBox;

    public AccountsAndCardsChooser(AccountsControl control) {
        this.control = control;
    }

    public void setType(AccountComboboxType type) {
        this.type = type;
    }

    public void setIds(List<SelectItem> ids) {
        this.ids = ids;
    }

    public void setEmptyIfNoDefaultValue(boolean emptyIfNoDefaultValue) {
        this.emptyIfNoDefaultValue = emptyIfNoDefaultValue;
    }

    /**
     * The products to offer came; the default value (a product id) is chosen, else the first
     * product unless the control is to stay empty without a default.
     */
    public PayProductsList getAccountsInfo() {
        return productsList;
    }

    /**
     * A new list always reselects from the default without an event, so an earlier choice is
     * replaced.
     */
    public void setAccountsInfo(PayProductsList list) {
        productsList = list;
        selectDefault(false);
    }

    private PayProduct findById(String productId) {
        if (productsList == null || TextUtils.isEmpty(productId)) return null;
        for (PayProduct product : productsList.getProducts()) {
            if (productId.equals(product.getProductId())) return product;
        }
        return null;
    }

    private void selectDefault(boolean event) {
        if (productsList == null) return;
        // Example with list [A, B]: defValue B picks B; an empty defValue with
        // emptyIfNoDefaultValue false picks A; defValue X, absent from the list, picks nothing,
        // because the first product is only the fallback for an empty defValue.
        PayProduct product = findById(control.defValue);
        if (product == null && !emptyIfNoDefaultValue && TextUtils.isEmpty(control.defValue)) {
            product = productsList.getFirstProduct();
        }
        selectedProduct = product;
        // The event flag is false from setAccountsInfo and setDefaultValue and true from
        // setNewDefaultValue.
        control.updateData(selectedProduct, productsList, event);
    }

    public void setDefaultValue() {
        selectDefault(false);
    }

    public void setNewDefaultValue() {
        selectDefault(true);
    }

    public String getValue() {
        return selectedProduct == null ? null : selectedProduct.getProductId();
    }

    public boolean hasAtLeastTwoDifferentProducts() {
        return productsList != null && productsList.getProductsSize() > 1;
    }

    public Account getAccount() {
        return selectedProduct == null ? null : selectedProduct.getAccount();
    }

    public long getAccountId() {
        Account account = getAccount();
        // 0 stands for no chosen product or no account behind it.
        return account == null ? 0 : account.getId();
    }

    public long getBankId() {
        return selectedProduct == null ? 0 : selectedProduct.getBankId();
    }

    public Currency getCurrency() {
        return selectedProduct == null ? null : selectedProduct.getCurrency();
    }

    /**
     * The list to choose from, as a bottom sheet whose result comes back to the control (its view
     * id is the request code).
     */
    public Fragment getAccountChooserUi(int controlId, int stringId, boolean writeOff, boolean required,
                                        boolean productsWithoutRelated, boolean isFps, boolean isBonusCard) {
        if (productsList == null) return null;
        // The related control's product goes to the dialog unless productsWithoutRelated is set or
        // there is no related control.
        PayProduct related = productsWithoutRelated || control.relatedControl == null ? null
                : control.relatedControl.getPayProduct();
        String title = control.getContext().getString(writeOff ? R.string.payment_from : R.string.payment_to);
        ControlBottomSheetDialog dialog = ControlBottomSheetDialog.newAccountInstance(productsList, related,
                writeOff, isFps, isBonusCard, false, title);
        // The dialog result returns to the control's fragment with controlId as the request code;
        // without a fragment no target is set.
        if (control.fragment != null) {
            dialog.setTargetFragment(control.fragment, controlId);
        }
        return dialog;
    }

    /**
     * The screen that opens a new product when the client has none to choose.
     */
    public Fragment getAddOtherProductUi(int controlId, int stringId) {
        return new ProductShowcaseFragment();
    }

    /**
     * The other field of a transfer that holds the chosen product takes the one this field gave up
     * (the swap), and its list is made again against the new choice.
     */
    public void setChosenProduct(PayProduct product) {
        PayProduct displaced = selectedProduct;
        // This is set before the related call, so the other control's nested setChosenProduct
        // compares against the new choice. Example: from holds A, to holds B, and from picks B. A
        // is displaced, and B matches to's product while differing from A, so to takes A. In to's
        // call, A does not match from's product B, so the swap ends there.
        selectedProduct = product;
        AccountsControl related = control.relatedControl;
        if (related != null && product != null && product.equalIds(related.getPayProduct())
                && displaced != null && !product.equalIds(displaced)) {
            related.setChosenProduct(displaced);
        }
        control.updateData(selectedProduct, productsList, true);
        // With a related control and a host fragment, the helper rebuilds the related list against
        // this control's new product; otherwise that list stays as it was.
        if (related != null && control.fragment instanceof AccountsRequestHelper.Host) {
            ((AccountsRequestHelper.Host) control.fragment).getAccountsRequestHelper().relatedChanged(control);
        }
    }

    public void setCurrentSelected(PayProduct product) {
        setChosenProduct(product);
    }

    public void deleteChosenProduct(PayProduct product) {
        // Products are matched by equalIds, and the surviving ones are set back on the same
        // PayProductsList object. A null product leaves list and choice unchanged but still
        // refreshes the control.
        if (productsList != null && product != null) {
            ArrayList<PayProduct> left = new ArrayList<>();
            for (PayProduct p : productsList.getProducts()) {
                if (!product.equalIds(p)) left.add(p);
            }
            productsList.setProducts(left);
        }
        // The choice is cleared only when it is the deleted product, and nothing is chosen in its
        // place.
        if (selectedProduct != null && product != null && product.equalIds(selectedProduct)) {
            selectedProduct = null;
        }
        control.updateData(selectedProduct, productsList, true);
    }

    /**
     * A new outside card may be saved for later payments: the adding screen shows the check box.
     */
    public void showCheckBoxSaveCard() {
        saveCardCheckBox = true;
    }

    public boolean isSaveCardCheckBoxShown() {
        return saveCardCheckBox;
    }
}
