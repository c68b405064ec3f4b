/*
 * Builds analytics screen-name strings from screen identifiers. Icon types and service ids are
 * placed after a fixed prefix, while product modes and registration types map to fixed names.
 * Every method returns null when no name applies, so callers must handle null.
 */
package ru.taltavia.faktura.multibank.util.analytics;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import ru.taltavia.faktura.multibank.model.ProductsInfo;

public class AnalyticsUtils {

    @Nullable
    public static String getNameByIconType(String iconType) {
        if (TextUtils.isEmpty(iconType)) {
            return null;
        }

        // For example, iconType "cards" gives "screen_cards".
        return String.format("screen_%1$s", iconType);
    }

    @Nullable
    public static String getNameByService(String service) {
        // Unlike getNameByIconType, an empty service string still yields the bare
        // "screen_service_" name.
        if (service == null) {
            return null;
        }

        return String.format("screen_service_%1$s", service);
    }

    @Nullable
    public static String getNameByTypeMode(ProductsInfo.TypeMode typeMode, boolean isHidden) {
        if (typeMode == null) {
            return null;
        }

        switch (typeMode) {
            case ACCOUNTS:
                return isHidden ? "screen_finance_hidden_cards" : "screen_finance_cards";
            case LOANS:
                return isHidden ? "screen_finance_hidden_loans" : "screen_finance_loans";
            case DEPOSITS:
                return isHidden ? "screen_finance_hidden_deposits" : "screen_finance_deposits";
            case ALL:
                return "screen_finance";
        }

        return null;
    }

    @Nullable
    public static String getNameByRegType(int regType) {
        // Only 0, 2 and 3 have names; any other value, including 1, returns null.
        switch (regType) {
            case 0:
                return "screen_reg_card";

            case 2:
                return "screen_reg_passport";

            case 3:
                return "screen_reg_account";
        }

        return null;
    }

}
