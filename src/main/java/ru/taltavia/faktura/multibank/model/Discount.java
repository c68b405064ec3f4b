/*
 * Holds one discount category built directly in code rather than from JSON: an id, a name, an icon
 * name and an int for the icon background, all set once in the constructor and exposed only
 * through getters.
 */
package ru.taltavia.faktura.multibank.model;

/**
 * A category of the partners' discounts, with its icon and colour.
 */
public class Discount {

	protected long id;
	protected String name;
	protected String iconName;
	protected int iconBg;

	public Discount(long id, String name, String iconName, int iconBg) {
		this.id = id;
		this.name = name;
		this.iconName = iconName;
		this.iconBg = iconBg;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconName() {
		return iconName;
	}

	public int getIconBg() {
		return iconBg;
	}
}
