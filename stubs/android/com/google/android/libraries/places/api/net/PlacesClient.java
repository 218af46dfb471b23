// Stand-in for the Places SDK's com.google.android.libraries.places.api.net.PlacesClient (not served here).
package com.google.android.libraries.places.api.net;

/**
 * No methods, unlike the SDK's, which declares fetchPlace.
 */
public interface PlacesClient {
}
