/*
 * Drives the radar, feedback and settings screens under Robolectric against the stub server. It
 * checks what the user sees in toasts and what reached the server, both through the server's radar
 * listing and its logged request lines.
 */
package ge.getgocha.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import ge.getgocha.com.R;
import ge.getgocha.com.TestHost;
import ge.getgocha.com.conn.MyServerParams;
import ge.getgocha.com.user.UserManager;
import ge.getgocha.com.user.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.startStubServer();
        // Reset here because the tests below switch it on.
        UserManager.getInstance().setActivated(false);
    }

    @Test
    public void reportedRadarIsListedByTheServer() throws Exception {
        AddRadarActivity screen = Robolectric.buildActivity(AddRadarActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.radar_note)).setText("Radar on Chavchavadze 12");

        // Sent before any location is known, so only the no_location toast appears and the screen
        // stays open.
        screen.findViewById(R.id.send_button).performClick();
        assertEquals(app.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.7091);
        here.setLongitude(44.7555);
        // The horizontal and vertical accuracies set here reappear as hAcc and vAcc in the
        // server's logged request line checked below.
        here.setAccuracy(4.5f);
        here.setVerticalAccuracyMeters(2.5f);
        here.setAltitude(480);
        UserManager.getInstance().setActivated(true);
        UserManager.getInstance().setCurrentLocation(here);
        screen.findViewById(R.id.send_button).performClick();
        // isFinishing turns true when SendResultHandler finishes the screen after a successful
        // answer.
        TestHost.idleUntil(screen::isFinishing);

        assertEquals(app.getString(R.string.sent), ShadowToast.getTextOfLatestToast());
        // Reads the server's radar listing directly over HTTP to confirm that the note was stored
        // as the address with the given coordinates.
        String radars = new String(new URL(MyServerParams.getServerUrl() + "radars.php").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(radars.contains("\"address\":\"Radar on Chavchavadze 12\",\"lat\":41.7091,\"lon\":44.7555"));
        assertTrue(TestHost.serverOutput().stream().anyMatch(line -> line.endsWith("\"hAcc\":4.5,\"vAcc\":2.5}")));
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsNotSent() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.user_name)).setText("Nino");

        // Clicking with an empty feedback field shows empty_feedback, and the final check confirms
        // that no empty text ever reached the server.
        screen.findViewById(R.id.send_button).performClick();
        assertEquals(app.getString(R.string.empty_feedback), ShadowToast.getTextOfLatestToast());

        // Activated, with no fix yet: sent without a position.
        UserManager.getInstance().setActivated(true);
        ((EditText) screen.findViewById(R.id.feedback_text)).setText("Works well on the highway");
        screen.findViewById(R.id.send_button).performClick();
        TestHost.idleUntil(screen::isFinishing);

        // The logged body holds only the name and the text, with no position fields even though
        // the user is activated.
        assertTrue(TestHost.serverOutput().stream().anyMatch(line ->
                line.endsWith("{\"userName\":\"Nino\",\"feedback_text\":\"Works well on the highway\"}")));
        assertFalse(TestHost.serverOutput().stream().anyMatch(line -> line.contains("\"feedback_text\":\"\"")));
    }

    @Test
    public void settingsShowTheDefaultsAndSavedOnesComeBack() throws Exception {
        // Clearing the settings makes SettingsActivity take its loading path, so the test waits
        // for the language field to fill.
        UserManager.getInstance().setUserSettings(null);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText first = screen.findViewById(R.id.first_alarm_distance);
        EditText second = screen.findViewById(R.id.second_alarm_distance);
        EditText language = screen.findViewById(R.id.language);
        TestHost.idleUntil(() -> language.length() > 0);
        assertEquals("300 400 en", first.getText() + " " + second.getText() + " " + language.getText());

        first.setText("150");
        second.setText("250");
        language.setText("ka");
        screen.findViewById(R.id.save_button).performClick();
        // The change shows in UserManager right after the click, while the reload below checks
        // that it was also persisted.
        assertEquals(150, UserManager.getInstance().getUserSettings().getFirstAlarmDistance());

        // A fresh UserSettings loads from storage asynchronously, so the test waits on the
        // callback flag.
        UserSettings loaded = new UserSettings();
        boolean[] done = {false};
        loaded.loadSettings(app, () -> done[0] = true);
        TestHost.idleUntil(() -> done[0]);
        assertEquals(150, loaded.getFirstAlarmDistance());
        assertEquals(250, loaded.getSecondAlarmDistance());
        assertEquals("ka", loaded.getLanguage());
    }
}
