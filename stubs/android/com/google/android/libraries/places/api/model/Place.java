// Stand-in for the Places SDK's com.google.android.libraries.places.api.model.Place (not served here):
// a place with its name and coordinates, as the autocomplete stand-in returns it.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    public enum Field {
        /**
         * Only four values; the SDK's Place.Field has many more, such as RATING.
         */
        ID, NAME, LAT_LNG, ADDRESS
    }

    private final String name;
    private final LatLng latLng;

    public Place(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
