package ru.taltavia.faktura.multibank.model

// The characters each step of the phone input mask (CountInvisiblePhoneMask) accepts.

/** no separator */
const val EMPTY_MASK = ""

/** any digit */
val ALL_SIGN_AVAILABLE: ArrayList<String> = arrayListOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")

/** the place of "+7 (": the mask takes no character there and checks the empty one (the first typed, e.g. the 8, gives way to it) */
val FOR_ZERO_SIGN_AVAILABLE: ArrayList<String> = arrayListOf(EMPTY_MASK)

/** the first digit of the operator code */
val FOR_ONE_SIGN_AVAILABLE: ArrayList<String> = ALL_SIGN_AVAILABLE

/** nothing more: the number is complete */
val EMPTY_SIGN_AVAILABLE: ArrayList<String> = arrayListOf()
