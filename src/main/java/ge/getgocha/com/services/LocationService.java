/*
 * Feeds high-accuracy fused location fixes into the UserManager singleton while the user is
 * activated. The first start command builds and connects a GoogleApiClient. Once onConnected
 * fires, updates are requested with this service as the listener. Each fix is then stored, checked
 * against the radars through checkNearestRadar, and announced with a LocationUpdate broadcast. A
 * fix that arrives while the user is not activated disconnects the client and stops the service
 * instead.
 */
package ge.getgocha.com.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import ge.getgocha.com.user.UserManager;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private GoogleApiClient mGoogleApiClient;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the first start command builds a client; later ones leave the existing connection
        // alone.
        if (mGoogleApiClient == null) {

            // First you need to configure the api client
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

            mGoogleApiClient.connect();

            Log.d("location", "connection started");
        }

        return Service.START_NOT_STICKY;

    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d("location", "connected");
        // Updates can only be requested once the client is connected, so they are started here
        // rather than in onStartCommand.
        startLocationUpdates();
    }

    protected void startLocationUpdates() {

        LocationRequest locationRequest = new LocationRequest();
        // Sets the desired interval for active location updates.
        locationRequest.setInterval(1000);
        // Sets the fastest rate for active location updates.
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // requestLocationUpdates throws SecurityException when location permission is missing.
        // Here it is only logged, so the service keeps running without receiving any fixes.
        try {

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, locationRequest, this);

        } catch (SecurityException e) {
            Log.d("security err", e.toString());
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult != null && connectionResult.getErrorMessage() != null)
            Log.d("loc error", connectionResult.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("location", "received");
        if(UserManager.getInstance().isActivated()) {
            UserManager.getInstance().setCurrentLocation(location);
            UserManager.getInstance().checkNearestRadar(this);
            Intent intent = new Intent("ge.getgocha.com.LocationUpdate");
            sendBroadcast(intent);
        }else{
            // Deactivation is noticed lazily: the service keeps running until the next fix
            // arrives, then tears itself down.
            mGoogleApiClient.disconnect();
            stopSelf();
        }

    }
}
