/*
 * Builds the main screen and starts the app's background work, with the UserManager singleton as
 * the state shared by everything here. onCreate sets up the drawer and then asks for the user
 * settings; the switch and the location service are only wired once that load calls back.
 * Meanwhile it loads the stored radars and asks for fresh ones behind a progress bar, and starts
 * the internet service. It then listens for two custom broadcasts that redraw the status line, and
 * stops listening in onDestroy.
 */
package ge.getgocha.com.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.model.LatLng;

import ge.getgocha.com.R;
import ge.getgocha.com.lib.form.MyCustomProgressBar;
import ge.getgocha.com.lib.menu.MyMenu;
import ge.getgocha.com.radar.RadarsList;
import ge.getgocha.com.services.InternetConnectionService;
import ge.getgocha.com.services.LocationService;
import ge.getgocha.com.user.UserManager;
import ge.getgocha.com.utils.MyPermissions;

import java.util.Locale;

/**
 * The launcher screen: the alerts switch, the status and the drawer. Loads the settings and the
 * radars, refreshes the radars from the server and starts the services.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the fine-location request; onRequestPermissionsResult hands the answer to
     * the same MyPermissions instance.
     */
    private static final int LOCATION_PERMISSION_CODE = 1;

    private ActionBarDrawerToggle drawerToggle;
    private TextView statusText;
    /**
     * Null until startLocationService first runs, and replaced on each call, so only the latest
     * request receives permission results.
     */
    private MyPermissions locationPermissions;

    /**
     * Carries no data from the intent: it redraws from whatever UserManager holds at that moment.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Looked up before the receiver is registered and before showStatus runs, because
        // showStatus writes to it.
        statusText = findViewById(R.id.status_text);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        MyMenu.init(this, findViewById(R.id.nav_view), drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called after the listener is added so the toggle icon matches the drawer's current
        // state.
        drawerToggle.syncState();

        final UserManager userManager = UserManager.getInstance();
        final Switch activatedSwitch = findViewById(R.id.activated_switch);
        userManager.loadUserSettings(this, () -> {
            // Copies the saved setting into UserManager's runtime flag, which startLocationService
            // checks before starting the service.
            userManager.setActivated(userManager.getUserSettings().isActivated());
            activatedSwitch.setChecked(userManager.isActivated());
            // Attached only after setChecked, so restoring the saved value does not fire the
            // listener and write the setting back.
            activatedSwitch.setOnCheckedChangeListener((button, on) -> {
                userManager.getUserSettings().setActivatedSetting(this, on);
                userManager.setActivated(on);
                // Switching off needs nothing more: LocationService stops itself at its next fix.
                if (on)
                    startLocationService();
            });
            // Runs on every settings load; the activation check sits inside the granted action, so
            // the permission can be requested even when the saved setting is off.
            startLocationService();
        });

        RadarsList radarsList = new RadarsList(this);
        // Registered with UserManager before loading, so other code reading it sees this instance.
        userManager.setRadarsList(radarsList);
        radarsList.loadFromDB();
        final MyCustomProgressBar progressBar = new MyCustomProgressBar(this);
        progressBar.show();
        // The response is not used here: the callback only hides the progress bar.
        RadarsList.updateRadars(this, response -> progressBar.hide());

        startService(new Intent(this, InternetConnectionService.class));

        IntentFilter filter = new IntentFilter("ge.getgocha.com.LocationUpdate");
        filter.addAction("ge.getgocha.com.InternetStatusUpdate");
        registerReceiver(statusReceiver, filter);
        // Draws the status once at start, before any broadcast arrives.
        showStatus();
    }

    /**
     * Asks for location when it is missing; once it is granted, LocationService starts if the user
     * is activated.
     */
    private void startLocationService() {
        locationPermissions = new MyPermissions(this, LOCATION_PERMISSION_CODE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        locationPermissions.doIfHasPermissions(() -> {
            if (UserManager.getInstance().isActivated())
                startService(new Intent(this, LocationService.class));
        });
    }

    private void showStatus() {
        UserManager userManager = UserManager.getInstance();
        LatLng position = userManager.getCurrentLatLng();
        // Coordinates use Locale.US so the decimal mark is always a dot, e.g. 41.7151349, 44.8271
        // shows as "41.71513, 44.82710". A distance of zero or less shows as none yet.
        statusText.setText(getString(R.string.status,
                getString(userManager.hasInternet() ? R.string.online : R.string.offline),
                position != null ? String.format(Locale.US, "%.5f, %.5f", position.latitude, position.longitude) : getString(R.string.none_yet),
                userManager.getNearestDistance() > 0 ? getString(R.string.meters, userManager.getNearestDistance()) : getString(R.string.none_yet)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null until startLocationService has run, so the guard skips results that arrive before
        // any location request from here.
        if (locationPermissions != null)
            locationPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items go to the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }
}
