/*
 * Mirrors the device's connectivity state into the UserManager singleton. The first start command
 * registers a ConnectivityChangeReceiver for connectivity-change broadcasts. Its callbacks store
 * true or false there, then send an InternetStatusUpdate broadcast so listeners can re-read the
 * flag. onDestroy unregisters the receiver.
 */
package ge.getgocha.com.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import ge.getgocha.com.conn.ConnectivityChangeReceiver;
import ge.getgocha.com.user.UserManager;

public class InternetConnectionService extends Service {

    private ConnectivityChangeReceiver connectivityChangeReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Guarding on the field means repeated start commands register only one receiver, which is
        // the one onDestroy later unregisters.
        if (this.connectivityChangeReceiver == null) {

            //update the internet status and notify listeners on connection state changes
            ConnectivityChangeReceiver.ConnectionChange connectionChange = new ConnectivityChangeReceiver.ConnectionChange() {

                @Override
                public void isConnected(int connectionType) {
                    changeInternetStatus(true);
                    Log.d("internet", "connected");
                }

                @Override
                public void isDisconnected() {
                    changeInternetStatus(false);
                    Log.d("internet", "disconnected");
                }

                // The flag is stored before broadcasting so that receivers of InternetStatusUpdate
                // already read the new value from hasInternet().
                private void changeInternetStatus(boolean isOnline) {
                    UserManager.getInstance().setInternet(isOnline);
                    Intent intent = new Intent("ge.getgocha.com.InternetStatusUpdate");
                    sendBroadcast(intent);
                }

            };


            //register to internet connection state change
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.connectivityChangeReceiver = new ConnectivityChangeReceiver(connectionChange);
            registerReceiver(this.connectivityChangeReceiver, intentFilter);

        }


        // Not sticky: if the process is killed, the service stays stopped until something starts
        // it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (this.connectivityChangeReceiver != null)
            unregisterReceiver(connectivityChangeReceiver);
    }

}
