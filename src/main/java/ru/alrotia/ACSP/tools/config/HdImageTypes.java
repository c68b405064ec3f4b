/*
 * A list of image type names that starts with the single entry HDIMAGE.
 */
package ru.alrotia.ACSP.tools.config;

import java.util.ArrayList;

final class HdImageTypes extends ArrayList {

	HdImageTypes() {
		super();
		add("HDIMAGE");
	}
	
}
