/*
 * getType in RevokeInfo matches these constant names exactly against server strings.
 */
package ru.taltavia.faktura.multibank.model;

/**
 * What a revocation is of: an operation, an early repayment of a loan, an issue of a virtual card.
 */
public enum RevokeType {
	OPERATION, LOAN_EARLY_REPAY, VCARD_ISSUE
}
