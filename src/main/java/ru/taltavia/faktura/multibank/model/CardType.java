/*
 * Maps a payment-system name to a card brand and its drawable icon resource, with DEFAULT as the
 * fallback.
 */
package ru.taltavia.faktura.multibank.model;

import android.text.TextUtils;

import ru.taltavia.faktura.multibank.R;

public enum CardType {
    VISA(R.drawable.ic_visa),
    MASTERCARD(R.drawable.ic_master_card),
    ZK(R.drawable.ic_zk_),
    UNIONPAY(R.drawable.ic_unionpay),
    MIR(R.drawable.ic_mir_),
    DEFAULT(R.drawable.ic_default_card);

    public int getIcon() {
        return icon;
    }

    private int icon;

    CardType(int icon) {
        this.icon = icon;
    }

    /**
     * Matches the exact, case-sensitive constant name: "MIR" gives MIR, while "mir", null or an
     * empty string give DEFAULT.
     */
    public static CardType getCardType(String paySystem) {
        if (TextUtils.isEmpty(paySystem)) {
            return DEFAULT;
        }
        for (CardType cardType : CardType.values()) {
            if (paySystem.equals(cardType.toString())) {
                return cardType;
            }
        }
        return DEFAULT;
    }
}
