/*
 * Keeps lists alive across configuration changes in a headless fragment that is found by its tag.
 * getInstance finds the fragment or adds it, and callers then store and read lists by key in its
 * map.
 */
package ru.taltavia.faktura.multibank.util.image;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps lists of a screen over its recreation, in a retained fragment without a view.
 */
public class FragmentCache extends Fragment {

	private static final String TAG = "FragmentCache";

	private final Map<String, ArrayList<?>> data = new HashMap<>();

	public static FragmentCache getInstance(FragmentManager manager) {
		FragmentCache cache = (FragmentCache) manager.findFragmentByTag(TAG);
		if (cache == null) {
			cache = new FragmentCache();
			// commitAllowingStateLoss lets the fragment be added even after the host has saved its
			// state. The commit itself runs later, not during this call.
			manager.beginTransaction().add(cache, TAG).commitAllowingStateLoss();
		}
		return cache;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives activity recreation, so the map survives with it. The map
		// is never written to the saved Bundle, so it is lost when the process dies.
		setRetainInstance(true);
	}

	public ArrayList<?> get(String key) {
		// Returns null for a key that was never stored.
		return data.get(key);
	}

	public void put(String key, ArrayList<?> value) {
		data.put(key, value);
	}
}
