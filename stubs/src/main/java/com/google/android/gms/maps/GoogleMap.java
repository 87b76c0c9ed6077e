// Stand-in for Google Play services maps: the map model behind a MapView. It keeps the markers,
// polylines and camera the app gives it and turns taps into LatLngs.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = MIN_ZOOM;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("marker position not set");
        }
        Marker marker = new Marker(options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    /** Removes all markers and polylines; the camera stays. */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.postInvalidate();
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /**
     * Applies the change at once, just like moveCamera; the Play services map animates it over
     * time.
     */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    /** Applied at once; the callback, if any, is then told it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        apply(update);
        // durationMs is ignored and onCancel is never called, because nothing can interrupt a
        // change that is already applied.
        if (callback != null) {
            callback.onFinish();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored and nothing is drawn for it; no permission is checked, unlike
        // Play services, which throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    /** Projection for the current camera and the MapView's current size. */
    public Projection getProjection() {
        return new Projection(cameraTarget, cameraZoom, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    /** Called by MapView when a tap ends at (x, y) in view pixels. */
    void onTap(float x, float y) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreen(x, y));
        }
    }

    private void apply(CameraUpdate update) {
        if (update.bounds != null) {
            cameraTarget = update.bounds.getCenter();
            float fit = fitZoom(update.bounds, update.padding);
            if (!Float.isNaN(fit)) {
                cameraZoom = fit;
            }
        } else {
            if (update.target != null) {
                cameraTarget = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                cameraZoom = clampZoom(update.zoom);
            }
        }
        view.postInvalidate();
    }

    /** Largest zoom at which the bounds, centred, fit the view less padding; NaN if size unknown. */
    private float fitZoom(LatLngBounds bounds, int padding) {
        float density = view.getResources().getDisplayMetrics().density;
        double availW = (view.getWidth() - 2.0 * padding) / density;
        double availH = (view.getHeight() - 2.0 * padding) / density;
        // A view that is not laid out yet, or padding of half its size or more, keeps the old zoom
        // while the target still moves; Play services throws IllegalStateException for this
        // two-argument bounds update before layout.
        if (availW <= 0 || availH <= 0) {
            return Float.NaN;
        }
        double size = Projection.worldSize(0);
        double spanX = Projection.worldX(bounds.northeast.longitude, size)
                - Projection.worldX(bounds.southwest.longitude, size);
        if (spanX < 0) spanX += size;
        double centreY = Projection.worldY(bounds.getCenter().latitude, size);
        double spanY = 2 * Math.max(
                Math.abs(Projection.worldY(bounds.northeast.latitude, size) - centreY),
                Math.abs(Projection.worldY(bounds.southwest.latitude, size) - centreY));
        double zoom = MAX_ZOOM;
        if (spanX > 0) zoom = Math.min(zoom, Math.log(availW / spanX) / Math.log(2));
        if (spanY > 0) zoom = Math.min(zoom, Math.log(availH / spanY) / Math.log(2));
        return clampZoom((float) zoom);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
