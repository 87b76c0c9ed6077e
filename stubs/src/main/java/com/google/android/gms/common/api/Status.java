// Stand-in for Google Play services common API: a status code; for RESOLUTION_REQUIRED (6)
// the resolution is the platform location settings screen.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public final class Status implements Result {
    private static final int SUCCESS = 0;
    private static final int RESOLUTION_REQUIRED = 6;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public boolean hasResolution() {
        return statusCode == RESOLUTION_REQUIRED;
    }

    /** Opens the location settings screen for result; does nothing without a resolution. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        if (hasResolution()) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        }
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
