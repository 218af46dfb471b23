// Stand-in for the Google Maps renderer, which needs Google Play services and does not run under Robolectric.
package es.zenravia.ciclogreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Shadows for a test's Config: Play services report present, and a map fragment hands its callback a GoogleMap that
 * draws nothing, as a device's map would once loaded. Every delegate of the maps library answers with another
 * delegate, an empty list or nothing.
 */
public class MapStandIn {

    /**
     * Every isGooglePlayServicesAvailable call sees success, whatever the context.
     */
    @Implements(GoogleApiAvailability.class)
    public static class Services {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(SupportMapFragment.class)
    public static class MapFragment {
        /**
         * Before building the map, this fills every static one-argument setter on the two
         * factories whose parameter is an interface. Each gets a proxy from delegate, so later
         * factory calls reach that proxy.
         */
        @Implementation
        protected void getMapAsync(final OnMapReadyCallback callback) throws Exception {
            // What the maps library's initializer hands the static factories of camera moves and marker icons.
            for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class})
                for (Method set : factory.getMethods())
                    if (Modifier.isStatic(set.getModifiers()) && set.getParameterCount() == 1 && set.getParameterTypes()[0].isInterface())
                        set.invoke(null, delegate(set.getParameterTypes()[0]));
            final GoogleMap map = new GoogleMap((IGoogleMapDelegate) delegate(IGoogleMapDelegate.class));
            // The callback is posted to the main looper instead of being called, so onMapReady
            // runs only once the test runs the looper, after getMapAsync has returned.
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    /**
     * Builds a dynamic proxy of one interface, and its handler answers every call by the method's
     * return type. Getters that return interfaces give new proxies, so a chain of calls never
     * meets null.
     */
    static Object delegate(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> answer = method.getReturnType();
            // equals and hashCode are answered before the type checks, because boolean and int
            // would otherwise give false and 0. That would make the proxy unequal even to itself.
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (answer == List.class) return new ArrayList<>();
            if (answer.isInterface()) return delegate(answer);
            // A one-slot primitive array holds that type's zero, so int gives 0, boolean false and
            // double 0.0. Void is excluded because Array.newInstance rejects void.class, and void,
            // String and other classes get null.
            return answer.isPrimitive() && answer != void.class ? Array.get(Array.newInstance(answer, 1), 0) : null;
        });
    }
}
