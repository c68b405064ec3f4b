package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.model.creditvariants.CreditApplicationVariantTO;
import ru.taltavia.faktura.multibank.model.creditvariants.CreditVariantsTO;
import ru.taltavia.faktura.multibank.ui.fragment.CreditApplicationFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CreditApplicationsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CreditProductsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CreditVariantsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;

/**
 * Chooses the next credit screen from the variants response: the old product form, the
 * applications list, a single application, or its variants.
 */
public class CreditVariantsMainRequestListener extends InsteadOfContentRequestListener<DataDroidFragment> {

    private Long ppriD;
    private Boolean isBanner;

    public CreditVariantsMainRequestListener(CreditProductsFragment fragment, Long ppriD, boolean isBanner) {
        // The constructor accepts only CreditProductsFragment, which makes the casts in setBundle
        // hold.
        super(fragment, null);
        this.ppriD = ppriD;
        this.isBanner = isBanner;
    }

    @Override
    public void setBundle(Bundle bundle) {
        final CreditVariantsTO creditVariantsTo = bundle.getParcelable("json/getCreditProductsVariants");
        if (creditVariantsTo != null) {
            if (creditVariantsTo.getCreditProducts() != null) {
                if (!isBanner) {
                    ((CreditProductsFragment) fragment).requestFromFloatActionOldForm(creditVariantsTo);
                } else if (ppriD == null || ppriD == 0) {
                    fragment.replaceLastFragment(new CreditApplicationsFragment());
                } else {
                    ((CreditProductsFragment) fragment).requestFromMainPageOldForm();
                }

            } else {
                // No applications, several, or a single one with a comment go to the list screen.
                // Otherwise exactly one application exists and index 0 is read directly.
                if (creditVariantsTo.getCreditApplications().size() != 1
                        || (creditVariantsTo.getCreditApplications().size() == 1
                        && hasComment(creditVariantsTo))) {
                    fragment.replaceLastFragment(CreditApplicationsFragment.newInstanceForNewCreditVariants(creditVariantsTo));
                } else {
                    if (creditVariantsTo.getCreditApplications().get(0).getCreditVariant() == null) {
                        fragment.replaceLastFragment(CreditApplicationFragment.newInstance(
                                CreditApplicationsFragment.convertToCreditApplication(creditVariantsTo.getCreditApplications().get(0)), false));
                    } else {
                        CreditVariantsFragment fragmentNew = CreditVariantsFragment.newInstance(creditVariantsTo, 0,
                                false, creditVariantsTo.getCreditApplications().get(0).getPprId());

                        fragment.replaceLastFragment(fragmentNew);
                    }
                }

            }
        }
    }

    private boolean hasComment(CreditVariantsTO creditVariantsTo) {
        return creditVariantsTo != null && creditVariantsTo.getComment() != null && !creditVariantsTo.getComment().isEmpty();
    }
}
