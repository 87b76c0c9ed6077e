// Stand-in for Google Play services location: the device's location, read from the platform
// LocationManager of the client's context.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public final class FusedLocationProviderApi {
    /** Platform listener registered for each app listener, so a new request replaces the old. */
    private final Map<LocationListener, Forwarder> forwarders = new WeakHashMap<LocationListener, Forwarder>();

    FusedLocationProviderApi() {
    }

    /** Newest last-known fix among the enabled providers, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        if (manager == null) {
            return null;
        }
        for (String provider : manager.getProviders(true)) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return newest;
    }

    /** Forwards updates of every enabled provider (on the main looper) to the listener. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client);
        if (manager == null) {
            return;
        }
        Forwarder forwarder;
        synchronized (forwarders) {
            Forwarder old = forwarders.remove(listener);
            if (old != null) {
                old.manager.removeUpdates(old);
            }
            forwarder = new Forwarder(manager, listener);
            forwarders.put(listener, forwarder);
        }
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class Forwarder implements android.location.LocationListener {
        final LocationManager manager;
        private final WeakReference<LocationListener> target;

        Forwarder(LocationManager manager, LocationListener target) {
            this.manager = manager;
            this.target = new WeakReference<LocationListener>(target);
        }

        @Override
        public void onLocationChanged(Location location) {
            LocationListener listener = target.get();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
