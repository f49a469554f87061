/*
 * Stand-in for Google Play services' FusedLocationProviderApi (see README, stubs/gms): hands the
 * request on to the client, which asks Android's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.requestLocationUpdates(request.getInterval(), listener::onLocationChanged);
    }
}
