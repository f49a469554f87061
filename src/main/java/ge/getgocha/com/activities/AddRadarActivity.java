/*
 * Lets the user send a note tagged with the current position. The send button reads the location
 * from UserManager and shows a progress bar. It then hands the note, the location and a
 * SendResultHandler to Radar.sendRadarInformation, which reports back through that handler.
 */
package ge.getgocha.com.activities;

import android.location.Location;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ge.getgocha.com.R;
import ge.getgocha.com.lib.form.MyCustomProgressBar;
import ge.getgocha.com.radar.Radar;
import ge.getgocha.com.user.UserManager;

/**
 * Reports a radar at the current position, with the user's note.
 */
public class AddRadarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_radar);
        final EditText note = findViewById(R.id.radar_note);
        final MyCustomProgressBar progressBar = new MyCustomProgressBar(this);

        findViewById(R.id.send_button).setOnClickListener(v -> {
            Location location = UserManager.getInstance().getCurrentLocation();
            // With no known position nothing is sent and the screen stays open, so the user can
            // try again once a fix arrives.
            if (location == null) {
                Toast.makeText(this, R.string.no_location, Toast.LENGTH_LONG).show();
                return;
            }
            progressBar.show();
            Radar.sendRadarInformation(this, note.getText().toString(), location, new SendResultHandler(this, progressBar));
        });
    }
}
