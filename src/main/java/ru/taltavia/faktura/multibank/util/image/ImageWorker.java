/*
 * Each worker holds a server folder and an optional square size. load either clears the view or
 * shows a placeholder for an empty name, then tries a bundled drawable found by the formatted
 * name. Otherwise it builds the address and hands the request to Picasso, skipping Picasso's
 * caches once when ImageCache has marked the root or the folder. The static loaders give each kind
 * of picture its own folder, but only when they have to create the worker.
 */
package ru.taltavia.faktura.multibank.util.image;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ru.taltavia.faktura.multibank.model.BankIcon;
import ru.taltavia.faktura.multibank.model.PfmIcon;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.network.request.Request;

/**
 * Puts pictures into views: an icon name of the app's own drawables is shown from the resources,
 * any other name is a picture of the bank's server (in this worker's folder) or a full address,
 * loaded and cached by Picasso. The static loaders take a worker (or null) and return the one they
 * used, so a list can reuse it.
 */
public class ImageWorker {

	/**
	 * The root path segment of server pictures under the base address. It is also a key that
	 * ImageCache can mark.
	 */
	private static final String IMAGES = "img/";

	/**
	 * A null folder puts pictures directly under "img/".
	 */
	private final String folder;
	/**
	 * A size of zero or less loads the picture at its own size.
	 */
	private final int size;

	public ImageWorker(String folder, int size) {
		this.folder = folder;
		this.size = size;
	}

	public static ImageWorker bannerCache() {
		return new ImageWorker("banner", 0);
	}

	public static ImageWorker freeDocCache(int size) {
		return new ImageWorker("freeDoc", size);
	}

	public static ImageWorker freeDocNewCache() {
		return new ImageWorker("freeDoc", 0);
	}

	private static ImageWorker orNew(ImageWorker worker, String folder) {
		// A passed-in worker keeps its own folder. For example, a worker created with "bank" and
		// then passed to loadPfmIcon still loads from "bank".
		return worker == null ? new ImageWorker(folder, 0) : worker;
	}

	/**
	 * Shows the picture; an empty name clears the view.
	 */
	public void loadImage(String name, ImageView view) {
		load(name, view, 0);
	}

	private void load(String name, ImageView view, int placeholder) {
		if (view == null) {
			return;
		}
		if (TextUtils.isEmpty(name)) {
			// A placeholder of 0 means there is none, and the view is cleared so it does not keep
			// its previous picture.
			if (placeholder != 0) {
				view.setImageResource(placeholder);
			} else {
				view.setImageDrawable(null);
			}
			return;
		}
		// A nonzero id means the app ships this icon, so no network request is made.
		int local = UiUtils.getImage(UiUtils.formatResourceName(name));
		if (local != 0) {
			view.setImageResource(local);
			return;
		}
		RequestCreator creator = Picasso.with(view.getContext()).load(address(name));
		// The || operator short-circuits. When the root mark is consumed, the folder mark stays
		// for a later load. Either mark makes this one load bypass Picasso's memory cache and the
		// HTTP cache.
		if (ImageCache.takeExpired(IMAGES) || ImageCache.takeExpired(folder)) {
			creator.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE);
		}
		if (placeholder != 0) {
			// The same drawable is shown while the picture loads and if loading fails.
			creator.placeholder(placeholder).error(placeholder);
		}
		if (size > 0) {
			// Fits the picture into a size×size box while keeping its aspect ratio.
			creator.resize(size, size).centerInside();
		}
		creator.into(view);
	}

	private String address(String name) {
		// A full address is used unchanged, whatever the worker's folder.
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return name;
		}
		String base = Request.getBaseUrl();
		// appendEncodedPath keeps the name's own escaping and slashes. For example, folder "bank"
		// and name "a.png" append "img/bank/a.png" to the base path. A null base gives a relative
		// address.
		return Uri.parse(base == null ? "" : base).buildUpon()
				.appendEncodedPath(IMAGES + (folder == null ? "" : folder + "/") + name).build().toString();
	}

	public static ImageWorker loadBankLogo(ImageWorker worker, ImageView view, BankIcon icon, int placeholder) {
		worker = orNew(worker, "bank");
		if (view != null && icon != null) {
			// The background colour is set before the picture, so the placeholder or a transparent
			// logo sits on the bank's colour.
			view.setBackgroundColor(icon.getBackgroundColor());
		}
		// A null icon goes down the empty-name path and shows the placeholder.
		worker.load(icon == null ? null : icon.getSmallIconName(), view, placeholder);
		return worker;
	}

	/**
	 * The bank's logo, or the payment system's logo when the bank has none.
	 */
	public static ImageWorker loadBankLogo(ImageWorker worker, ImageView view, BankIcon icon, String payLogo) {
		worker = orNew(worker, "bank");
		// The bank's own small icon wins. Otherwise the payment-system logo is loaded through the
		// same worker, and so from its folder, without a placeholder.
		if (icon != null && !TextUtils.isEmpty(icon.getSmallIconName())) {
			return loadBankLogo(worker, view, icon, 0);
		}
		worker.load(payLogo, view, 0);
		return worker;
	}

	public static ImageWorker loadLoyaltyIcon(ImageWorker worker, String icon, ImageView view) {
		worker = orNew(worker, "loyalty");
		worker.load(icon, view, 0);
		return worker;
	}

	public static ImageWorker loadLoyaltyIcon(ImageWorker worker, int icon, ImageView view) {
		worker = orNew(worker, "loyalty");
		if (view != null) {
			// The resource is shown directly, and the worker is created only so the caller can
			// reuse it.
			view.setImageResource(icon);
		}
		return worker;
	}

	public static ImageWorker loadPfmIcon(ImageWorker worker, String icon, ImageView view) {
		worker = orNew(worker, "pfm");
		worker.load(icon, view, 0);
		return worker;
	}

	public static ImageWorker loadPfmIcon(ImageWorker worker, PfmIcon icon, ImageView view) {
		// A null PfmIcon goes down the empty-name path and clears the view.
		return loadPfmIcon(worker, icon == null ? null : icon.getIcon(), view);
	}

	public static ImageWorker loadCategoryIcon(ImageWorker worker, String icon, ImageView view) {
		worker = orNew(worker, "category");
		worker.load(icon, view, 0);
		return worker;
	}

	public static ImageWorker loadCardDesign(ImageWorker worker, String logo, ImageView view) {
		worker = orNew(worker, "card");
		worker.load(logo, view, 0);
		return worker;
	}
}
