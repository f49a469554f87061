/*
 * Edits the stored UserSettings. The fields are filled from UserManager's settings, which are
 * loaded first when none are held. The save button validates both distances, writes all three
 * values into that same settings object, persists it and closes the screen.
 */
package ge.getgocha.com.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ge.getgocha.com.R;
import ge.getgocha.com.user.UserManager;
import ge.getgocha.com.user.UserSettings;

/**
 * Shows and saves the alarm distances and the language. The activated flag is the main screen's
 * switch: saveSettings writes it unchanged.
 */
public class SettingsActivity extends AppCompatActivity {

    private EditText firstAlarmDistance;
    private EditText secondAlarmDistance;
    private EditText language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        firstAlarmDistance = findViewById(R.id.first_alarm_distance);
        secondAlarmDistance = findViewById(R.id.second_alarm_distance);
        language = findViewById(R.id.language);

        // When the settings are not loaded yet, the fields are filled from the load callback
        // instead of at once.
        if (UserManager.getInstance().getUserSettings() == null)
            UserManager.getInstance().loadUserSettings(this, this::showSettings);
        else
            showSettings();

        findViewById(R.id.save_button).setOnClickListener(v -> saveSettings());
    }

    private void showSettings() {
        UserSettings settings = UserManager.getInstance().getUserSettings();
        firstAlarmDistance.setText(String.valueOf(settings.getFirstAlarmDistance()));
        secondAlarmDistance.setText(String.valueOf(settings.getSecondAlarmDistance()));
        language.setText(settings.getLanguage());
    }

    private void saveSettings() {
        int first, second;
        // Both distances are parsed before any setter runs, so text such as 12.5 or abc in either
        // field leaves the settings untouched and keeps the screen open.
        try {
            first = Integer.parseInt(firstAlarmDistance.getText().toString());
            second = Integer.parseInt(secondAlarmDistance.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.invalid_distance, Toast.LENGTH_LONG).show();
            return;
        }
        // The parsed values change UserManager's shared settings object itself, so other code
        // holding it sees them even before saveSettings persists them.
        UserSettings settings = UserManager.getInstance().getUserSettings();
        settings.setFirstAlarmDistance(first);
        settings.setSecondAlarmDistance(second);
        settings.setLanguage(language.getText().toString());
        settings.saveSettings(this);
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
