// Stand-in for the Places SDK's com.google.android.libraries.places.widget.Autocomplete (not served here):
// builds the intent for the autocomplete screen and reads the chosen place, or the error, from its result
// (extras EXTRA_NAME, EXTRA_LAT, EXTRA_LNG, or EXTRA_STATUS).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    public static final String EXTRA_NAME = "places.name";
    public static final String EXTRA_LAT = "places.lat";
    public static final String EXTRA_LNG = "places.lng";
    public static final String EXTRA_STATUS = "places.status";
    static final String EXTRA_MODE = "places.mode";
    static final String EXTRA_FIELDS = "places.fields";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        // Reads plain extras and leaves the coordinates null when EXTRA_LAT is absent; the SDK
        // unpacks a parcelled Place.
        LatLng latLng = intent.hasExtra(EXTRA_LAT)
                ? new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)) : null;
        return new Place(intent.getStringExtra(EXTRA_NAME), latLng);
    }

    public static Status getStatusFromIntent(Intent intent) {
        // Always an ERROR code with the EXTRA_STATUS text, where the SDK returns the status stored
        // in the intent.
        return new Status(CommonStatusCodes.ERROR, intent == null ? null : intent.getStringExtra(EXTRA_STATUS));
    }

    public static class IntentBuilder {

        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, names);
        }
    }
}
