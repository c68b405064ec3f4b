/*
 * Maps a server payment code to one of three states, each with a colour resource and two icon
 * resources. Lookup matches enum names case-insensitively, and any other input, including null,
 * falls back to hold.
 */
package ru.taltavia.faktura.multibank.model;

import ru.taltavia.faktura.multibank.R;

/**
 * The state of a payment: its colour and icons.
 */
public enum PaymentStatus {
	successes(R.color.core_status_success, R.drawable.ic_card_status_work, R.drawable.ic_card_status_work),
	hold(R.color.core_status_hold, R.drawable.ic_card_status_blocked, R.drawable.ic_card_status_blocked),
	errors(R.color.core_status_error, R.drawable.ic_card_status_close, R.drawable.ic_card_status_close);

	/**
	 * Public as well as exposed through getColor, so callers may read it either way.
	 */
	public final int color;
	private final int icon;
	private final int detailIcon;

	PaymentStatus(int color, int icon, int detailIcon) {
		this.color = color;
		this.icon = icon;
		this.detailIcon = detailIcon;
	}

	/**
	 * The status of the server's code ("SUCCESSES", "HOLD", "ERRORS", case ignored); an unknown
	 * code is a payment still in progress.
	 */
	public static PaymentStatus getPaymentStatus(String code) {
		if (code != null) {
			for (PaymentStatus status : values()) {
				// Matches the constant's name ignoring case, so "Errors" and "ERRORS" both give
				// errors.
				if (status.name().equalsIgnoreCase(code)) {
					return status;
				}
			}
		}
		// A null or unrecognised code gives hold, never null, so callers need no null check.
		return hold;
	}

	public int getColor() {
		return color;
	}

	public int getIcon() {
		return icon;
	}

	public int getDetailIcon() {
		return detailIcon;
	}
}
