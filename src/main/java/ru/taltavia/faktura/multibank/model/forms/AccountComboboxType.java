/*
 * Lists the kinds of product pickers, each with a flag fixed at declaration that says whether it
 * picks the side money leaves from.
 */
package ru.taltavia.faktura.multibank.model.forms;

/**
 * Which products a products combobox offers: write-off or write-on side of each kind of payment
 * (own transfer, card to card, SBP, budget payment, loan repayment, ...).
 */
public enum AccountComboboxType {
    OWN_ACC_WRITE_OFF(true),
    OWN_ACC_WRITE_OFF_DEPOSIT_EXCHANGE(true),
    OWN_ACC_WRITE_OFF_DEPOSIT_REPLENISH(true),
    OWN_ACC_WRITE_ON(false),
    CARD_BONUS_TRANSFER_OFF(true),
    CARD_BONUS_TRANSFER_ON(false),
    C2C_INNER_WRITE_OFF(true),
    C2C_INNER_WRITE_ON(false),
    C2C_INNER_WRITE_ON_NOT_SAVED_CARDS(false),
    C2C_OTHER_WRITE_OFF(true),
    C2C_OTHER_WRITE_OFF_ONLY_CARD(true),
    C2C_OTHER_WRITE_ON(false),
    C2C_OTHER_WRITE_ON_NOT_SAVED_CARDS(false),
    C2C_OTHER_WRITE_ON_ONLY_CARD(false),
    /**
     * The FPS kinds, P_B_ORG, P_LOAN and TRANSFER_BY_PHONE have no write-on counterpart here and
     * all take true.
     */
    FPS(true),
    FPS_ME2ME(true),
    FPS_ORGANIZATION(true),
    P_B_ORG(true),
    P_LOAN(true),
    TRANSFER_BY_PHONE(true);

    private final boolean writeOff;

    AccountComboboxType(boolean writeOff) {
        this.writeOff = writeOff;
    }

    /**
     * Whether the products are the ones money is taken from.
     */
    public boolean isWriteOff() {
        // Example: OWN_ACC_WRITE_OFF gives true and OWN_ACC_WRITE_ON gives false.
        return writeOff;
    }
}
