/*
 * Drives a detail panel below the map, using the panel view's id as the fragment container. show
 * puts a new PoiDetailFragment for the chosen point into it and makes it visible, while hide
 * removes that fragment and hides the view. Visibility alone tells whether the panel is shown.
 */
package ru.taltavia.faktura.multibank.map;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.multibank.ui.fragment.PoiDetailFragment;

/**
 * The panel under the map that shows the chosen point's details (PoiDetailFragment).
 */
public class SlidingPanelHelper {

    /**
     * The map screen that holds the panel; the panel asks it for a route to the point.
     */
    public interface Host {
        void routeTo(InputPoint point);
    }

    private final FragmentManager fragmentManager;
    private final View panel;

    public SlidingPanelHelper(FragmentManager fragmentManager, View panel) {
        this.fragmentManager = fragmentManager;
        this.panel = panel;
        // The panel starts hidden until the first show call.
        panel.setVisibility(View.GONE);
    }

    public void show(InputPoint point, int position, boolean expanded) {
        panel.setVisibility(View.VISIBLE);
        fragmentManager.beginTransaction()
                .replace(panel.getId(), PoiDetailFragment.newInstance(point, position, expanded))
                .commitAllowingStateLoss();
    }

    public boolean isShown() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        Fragment fragment = fragmentManager.findFragmentById(panel.getId());
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        panel.setVisibility(View.GONE);
    }
}
