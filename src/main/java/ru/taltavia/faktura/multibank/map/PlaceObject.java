/*
 * Holds an immutable search result for the map: a display name, an address text and its
 * coordinates. Each is set once in the constructor and only read back through getters, with no
 * checks on null.
 */
package ru.taltavia.faktura.multibank.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place found by the map search (a street or a building, not a bank point).
 */
public class PlaceObject {

    private final String name;
    private final String address;
    private final LatLng latLng;

    public PlaceObject(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
