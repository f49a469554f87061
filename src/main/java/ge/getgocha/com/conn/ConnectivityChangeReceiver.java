/*
 * Turns each connectivity broadcast into one of two callbacks on the listener given at
 * construction. The active network is read fresh from ConnectivityManager, not from the intent's
 * extras.
 */
package ge.getgocha.com.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * On each connectivity change, tells its ConnectionChange whether the active network is connected.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public interface ConnectionChange {
        /**
         * Receives the active network's NetworkInfo type constant.
         */
        void isConnected(int connectionType);

        void isDisconnected();
    }

    private ConnectionChange connectionChange;

    public ConnectivityChangeReceiver(ConnectionChange connectionChange) {
        this.connectionChange = connectionChange;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network at all counts as disconnected, as does a network that exists but is
        // not connected.
        if (network != null && network.isConnected())
            connectionChange.isConnected(network.getType());
        else
            connectionChange.isDisconnected();
    }
}
