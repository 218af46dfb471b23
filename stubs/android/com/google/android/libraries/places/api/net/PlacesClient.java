package com.google.android.libraries.places.api.net;

/**
 * Stands in for the Places SDK client (not served here).
 */
public class PlacesClient {
}
