/*
 * Interface for items tied to one bank, exposing its numeric id and name.
 */
package ru.taltavia.faktura.multibank.model;

/**
 * Something that belongs to one bank of the family.
 */
public interface Bank {
	long getId();

	String getName();
}
