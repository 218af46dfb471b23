// Stand-in for the Places SDK's com.google.android.libraries.places.widget.AutocompleteActivity (not served here):
// the screen the autocomplete intent names; its result (a place or an error) is set by whoever answers it.
package com.google.android.libraries.places.widget;

import android.app.Activity;

/**
 * Empty here, unlike the SDK's search screen.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;
}
