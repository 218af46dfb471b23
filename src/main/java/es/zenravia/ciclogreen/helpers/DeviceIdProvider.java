/*
 * Returns a random UUID made on first use and kept in the preferences, so later calls on the same
 * installation return the same id.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;

import java.util.UUID;

/**
 * A random id made once per installation and kept in the preferences.
 */
public class DeviceIdProvider {

    private static final String KEY = "ciclogreen_device_id";

    private final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public UUID getDeviceId() {
        String id = PreferencesUtils.getString(context, KEY, null);
        // An empty stored value is treated like a missing one and is replaced.
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PreferencesUtils.putValue(context, KEY, id);
        }
        // The stored text must be in UUID form, since fromString throws on anything else.
        return UUID.fromString(id);
    }
}
