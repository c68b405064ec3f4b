package ru.taltavia.faktura.multibank.datamanager;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.PfmCategory;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The spending categories of the personal finance manager, as the server last sent them.
 */
public class PfmCategoriesHelper {

	/** the choice of all categories at once */
	public static final PfmCategory ALL_CATEGORY = allCategory();

	private static final List<PfmCategory> CATEGORIES = new ArrayList<>();

	private static PfmCategory allCategory() {
		try {
			String name = FakturaApp.getAppContext() == null ? null
					: FakturaApp.getAppContext().getString(R.string.core_all_categories);
			return PfmCategory.parse(new JSONObject().put("name", name));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void setCategories(List<PfmCategory> categories) {
		CATEGORIES.clear();
		if (categories != null) {
			CATEGORIES.addAll(categories);
		}
	}

	public static synchronized List<PfmCategory> getCategories() {
		return new ArrayList<>(CATEGORIES);
	}

	public static synchronized PfmCategory getCategory(String code) {
		if (TextUtils.isEmpty(code)) {
			return null;
		}
		for (PfmCategory category : CATEGORIES) {
			if (code.equals(category.getCode())) {
				return category;
			}
		}
		return null;
	}
}
