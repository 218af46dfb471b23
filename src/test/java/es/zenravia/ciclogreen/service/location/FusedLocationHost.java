/*
 * A Robolectric shadow stands in for the fused location provider. Callbacks that the app registers
 * go into a static list. deliver() hands a batch of fixes to every callback and records the newest
 * fix for getLastLocation. The state is static, so every client instance shares it, and it lasts
 * across tests until reset() clears it. The nested Settings shadow always reports a successful
 * settings check.
 */
package es.zenravia.ciclogreen.service.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's fused location provider, which Google Play services runs and which is absent here: it keeps the
 * callbacks apps register and hands them the fixes a test gives to {@link #deliver}. Use with
 * {@code @Config(shadows = {FusedLocationHost.class, FusedLocationHost.Settings.class})}.
 */
@Implements(FusedLocationProviderClient.class)
public class FusedLocationHost {

    /**
     * Static, so every client the app creates shares one registry; a callback is never stored
     * twice.
     */
    private static final List<LocationCallback> callbacks = new ArrayList<>();
    /**
     * Null until the first deliver and again after reset, in which case getLastLocation completes
     * with null.
     */
    private static Location last;

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // The looper is ignored, so deliver calls callbacks synchronously on the caller's thread;
        // requesting twice with the same callback still gives one batch per deliver.
        if (!callbacks.contains(callback)) callbacks.add(callback);
        // The task is already complete, so listeners the app adds run as soon as they are
        // attached.
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        // Removing a callback that was never registered changes nothing.
        callbacks.remove(callback);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(last);
    }

    /** Hands the fixes to every registered callback, as one batch, the way the provider does. */
    public static void deliver(Location... fixes) {
        // The newest fix is the last argument; calling with no fixes throws
        // ArrayIndexOutOfBoundsException here.
        last = fixes[fixes.length - 1];
        // The loop runs over a copy, so a callback that removes itself during delivery does not
        // cause a ConcurrentModificationException.
        for (LocationCallback callback : new ArrayList<>(callbacks)) {
            callback.onLocationResult(LocationResult.create(Arrays.asList(fixes)));
        }
    }

    /** A fix of a moving device: position, speed in m/s, accuracy in metres, at the given time. */
    public static Location fix(double latitude, double longitude, float speed, float accuracy, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    public static void reset() {
        callbacks.clear();
        last = null;
    }

    /** The location settings check of the same provider: the device's location is on. */
    @Implements(SettingsClient.class)
    public static class Settings {
        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            // An empty response in a successful task, so the app's check of the location settings
            // always passes.
            return Tasks.forResult(new LocationSettingsResponse());
        }
    }
}
