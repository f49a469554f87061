/*
 * Shared by the send screens as their ResponseHandler. It hides the progress bar and parses the
 * answer with ServerResponse. It then either confirms and finishes the activity or shows why the
 * send failed.
 */
package ge.getgocha.com.activities;

import android.app.Activity;
import android.widget.Toast;

import ge.getgocha.com.R;
import ge.getgocha.com.conn.ResponseHandler;
import ge.getgocha.com.conn.ServerResponse;
import ge.getgocha.com.lib.form.MyProgressBar;

/**
 * Tells the user how a request sent from a screen went, and closes the screen when it succeeded.
 */
class SendResultHandler implements ResponseHandler {

    private final Activity activity;
    private final MyProgressBar progressBar;

    SendResultHandler(Activity activity, MyProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void handle(String response) {
        // Hidden first, so the bar closes on every outcome, including the null response of a
        // failed connection.
        progressBar.hide();
        ServerResponse result = new ServerResponse(response);
        if (result.succeed()) {
            Toast.makeText(activity, R.string.sent, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            String message = result.getMessage();
            // A refusal without a message, or a failed request, falls back to the generic
            // send_failed text.
            Toast.makeText(activity, message != null ? message : activity.getString(R.string.send_failed), Toast.LENGTH_LONG).show();
        }
    }
}
