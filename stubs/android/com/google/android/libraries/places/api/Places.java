// Stand-in for the Places SDK's com.google.android.libraries.places.api.Places (not served here):
// keeps the key it is initialized with and hands out a client.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first");
        }
        // Gives an empty client and ignores the context; the SDK's client can fetch places.
        return new PlacesClient() {
        };
    }
}
