package ge.getgocha.com.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import ge.getgocha.com.R;
import ge.getgocha.com.TestHost;
import ge.getgocha.com.activities.MainActivity;
import ge.getgocha.com.radar.Radar;
import ge.getgocha.com.user.UserManager;
import ge.getgocha.com.utils.MyLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    // A radar, and fixes due north of it: one degree of latitude is 111189 m by MyLocation.
    private static final double RADAR_LAT = 41.70, RADAR_LON = 44.80;

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Application app;
    private UserManager userManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TestHost.startStubServer();
        userManager = UserManager.getInstance();
        userManager.setActivated(false);
    }

    /**
     * The started app, with location granted, its settings loaded and, once the server's radars
     * came, one radar in the list.
     */
    private MainActivity startMainScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idleUntil(() -> activity.findViewById(R.id.progress_circle).getVisibility() == View.GONE);
        Radar radar = new Radar();
        radar.setLat(RADAR_LAT);
        radar.setLon(RADAR_LON);
        userManager.getRadarsList().setRadars(new ArrayList<>(List.of(radar)));
        return activity;
    }

    private static Location fix(double metersNorth, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(RADAR_LAT + metersNorth / 111189.3);
        location.setLongitude(RADAR_LON);
        location.setSpeed(speed);
        return location;
    }

    private void feed(Location location) {
        // a second apart, the interval LocationService asks for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ServiceController<LocationService> startLocationService() {
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private void assertLastSound(int sound, ShadowMediaPlayer.State state) {
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(sound, player.getSourceResId());
        assertEquals(state, player.getState());
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.status_text)).getText().toString();
    }

    @Test
    public void fixesReachTheMainScreenAndBeepBeforeTheRadar() throws Exception {
        MainActivity activity = startMainScreen();
        userManager.setActivated(true);
        startLocationService();

        feed(fix(1000, 10));
        feed(fix(350, 10));

        assertLastSound(R.raw.beep, ShadowMediaPlayer.State.STARTED);
        assertTrue(status(activity), status(activity).contains("Position: 41.70315, 44.80000\nNearest radar ahead: 350 m"));
    }

    @Test
    public void alarmDistancesChooseTheSound() throws Exception {
        startMainScreen();
        userManager.setActivated(true);
        userManager.setCurrentLocation(fix(1000, 10));
        userManager.checkNearestRadar(app);
        assertTrue("the first fix only sets the base", players.isEmpty());

        userManager.setCurrentLocation(fix(500, 10));
        userManager.checkNearestRadar(app);
        assertTrue("nothing plays, so nothing to stop", players.isEmpty());

        userManager.setCurrentLocation(fix(350, 10));
        userManager.checkNearestRadar(app);
        assertLastSound(R.raw.beep, ShadowMediaPlayer.State.STARTED);

        userManager.setCurrentLocation(fix(250, 10));
        userManager.checkNearestRadar(app);
        assertLastSound(R.raw.sound1, ShadowMediaPlayer.State.STARTED);
        assertEquals("the beep is released", ShadowMediaPlayer.State.END, players.get(0).getState());

        int played = players.size();
        userManager.setCurrentLocation(fix(260, 10));
        userManager.checkNearestRadar(app);
        userManager.setCurrentLocation(fix(200, 4));
        userManager.checkNearestRadar(app);
        assertEquals("moving away, or at 4 m/s, nothing plays", played, players.size());

        userManager.getUserSettings().setFirstAlarmDistance(100);
        userManager.getUserSettings().setSecondAlarmDistance(150);
        userManager.setCurrentLocation(fix(180, 10));
        userManager.checkNearestRadar(app);
        assertLastSound(R.raw.sound1, ShadowMediaPlayer.State.END);
    }

    @Test
    public void aFixOnTheRadarIsNoDistanceAway() {
        // 41.22 is a latitude where rounding takes the cosine of identical points above 1.
        assertEquals(0, MyLocation.calculateDistance(41.22, RADAR_LON, 41.22, RADAR_LON), 0.01);
    }

    @Test
    public void switchingOffPersistsAndStopsTheServiceAtTheNextFix() throws Exception {
        Switch activated = startMainScreen().findViewById(R.id.activated_switch);

        activated.performClick();
        assertTrue(userManager.isActivated());
        TestHost.idleUntil(() -> storedSettings().contains("\"activated\":true"));
        assertTrue(TestHost.startedServices().contains(LocationService.class.getName()));
        ServiceController<LocationService> service = startLocationService();
        feed(fix(1000, 10));
        assertNotNull(userManager.getCurrentLocation());

        activated.performClick();
        TestHost.idleUntil(() -> storedSettings().contains("\"activated\":false"));
        feed(fix(900, 10));

        assertNull(userManager.getCurrentLocation());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        feed(fix(800, 10));
        assertNull("updates were removed", userManager.getCurrentLocation());
    }

    private String storedSettings() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("settings", "");
    }

    private void changeConnectivity(NetworkInfo network) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangesShowOnTheMainScreen() throws Exception {
        MainActivity activity = startMainScreen();
        ServiceController<InternetConnectionService> service = Robolectric.buildService(InternetConnectionService.class).create().startCommand(0, 1);
        service.startCommand(0, 2);

        changeConnectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(userManager.hasInternet());
        assertTrue(status(activity).startsWith("Online"));
        assertEquals("one receiver for repeated starts", 1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ge.getgocha.com.InternetStatusUpdate".equals(i.getAction())).count());

        changeConnectivity(null);
        assertFalse(userManager.hasInternet());
        assertTrue(status(activity).startsWith("Offline"));

        service.destroy();
        userManager.setInternet(true);
        changeConnectivity(null);
        assertTrue("unregistered on destroy", userManager.hasInternet());
    }
}
