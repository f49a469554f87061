/*
 * Runs a callback only after Android runtime permissions are granted. The constructor keeps the
 * permissions not yet granted; doIfHasPermissions runs the handler at once when none remain or the
 * SDK is below M, otherwise asks an Activity context to request them and stores the handler. The
 * owner must forward its permission result to onRequestPermissionsResult, which runs the stored
 * handler when the request code matches and every result is granted.
 */
package ge.getgocha.com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MyPermissions {
    public interface EventHandler {
        void handle();
    }

    private Context context;
    private int permCode;
    private String[] permissions = null;
    private MyPermissions.EventHandler handler = null;

    public MyPermissions(Context context, int permCode, String[] permissions) {
        this.context = context;
        this.permCode = permCode;

        // Below M, permissions stays null, so every handler runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        List<String> permList = new ArrayList<String>();
        if (permissions != null)
            for (String perm : permissions)
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                    permList.add(perm);

        // An empty list leaves permissions null, meaning nothing to ask for.
        if (permList.size() > 0)
            this.permissions = permList.toArray(new String[0]);
    }

    public void doIfHasPermissions(EventHandler handler) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.permissions == null) {
            // no check
            handler.handle();
        } else {
            // check
            if (this.context instanceof Activity)
                ((Activity) this.context).requestPermissions(this.permissions, this.permCode);

            this.handler = handler;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.permCode) return;

        // An interrupted request delivers no results, which counts as not granted.
        boolean granted = grantResults.length > 0;

        for (int g : grantResults)
            if (g != PackageManager.PERMISSION_GRANTED)
                granted = false;

        if (granted && this.handler != null)
            this.handler.handle();
    }
}
