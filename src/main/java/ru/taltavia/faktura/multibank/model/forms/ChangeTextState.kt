/*
 * Describes one edit of the masked phone text as a kind, a range and a new cursor place. It also
 * gives the companion of CountInvisiblePhoneMask a maxLenght property that forwards to
 * getMaxLenght.
 */
package ru.taltavia.faktura.multibank.model.forms

import ru.taltavia.faktura.multibank.model.CountInvisiblePhoneMask

/**
 * What the last edit of the masked phone field did (see InvisibleMaskPhoneControl): added
 * characters, deleted them, or replaced them in place. Each state carries where the change starts,
 * how many characters it touched and where the cursor goes after the text is remasked.
 */
enum class ChangeTextState {
    /**
     * Each constant is a single instance, so every user shares its startPosition, count and
     * selection, which hold whatever the last edit set. For example, startPosition 4 with count 3
     * gives lenght 7.
     */
    ADDING,
    DELETING,
    UPDATING;

    /** First position of the change in the text. */
    var startPosition: Int = 0

    /** Number of characters added or deleted. */
    var count: Int = 0

    /** Cursor position once the masked text is set. */
    var selection: Int = 0

    /** End of the changed range: start plus the characters changed. */
    val lenght: Int
        get() = startPosition + count
}

/** Length of a whole masked number ("+7 (XXX) XXX-XX-XX"). */
val CountInvisiblePhoneMask.Companion.maxLenght: Int
    get() = getMaxLenght()
