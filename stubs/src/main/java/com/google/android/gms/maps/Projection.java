// Stand-in for Google Play services maps: converts between screen pixels and LatLng
// (Web-Mercator, world width 256 * 2^zoom dp, view centre = camera target).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

/**
 * This stub projects with flat Web Mercator around a fixed camera target, zoom and view size, and
 * ignores bearing and tilt, whereas the projection of a Play services map also follows the
 * camera's rotation and tilt.
 */
public final class Projection {
    private static final double MAX_LAT = 85.05112878;

    private final LatLng target;
    private final float zoom;
    private final int width;
    private final int height;
    private final float density;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        this.target = target;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public Point toScreenLocation(LatLng point) {
        PointF p = toScreen(point);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    PointF toScreen(LatLng point) {
        double size = worldSize(zoom);
        double dx = worldX(point.longitude, size) - worldX(target.longitude, size);
        if (dx > size / 2) dx -= size;
        if (dx < -size / 2) dx += size;
        double dy = worldY(point.latitude, size) - worldY(target.latitude, size);
        return new PointF((float) (width / 2.0 + dx * density), (float) (height / 2.0 + dy * density));
    }

    LatLng fromScreen(float x, float y) {
        double size = worldSize(zoom);
        double dx = (x - width / 2.0) / density;
        double dy = (y - height / 2.0) / density;
        double lng = target.longitude + dx / size * 360.0;
        if (dy == 0) {
            return new LatLng(target.latitude, lng);
        }
        double wy = Math.max(0, Math.min(size, worldY(target.latitude, size) + dy));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new LatLng(lat, lng);
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double worldX(double lng, double size) {
        return (lng + 180.0) / 360.0 * size;
    }

    static double worldY(double lat, double size) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
    }
}
