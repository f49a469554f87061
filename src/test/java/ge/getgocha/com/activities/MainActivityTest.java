/*
 * Checks MainActivity under Robolectric against the stub server started by TestHost. At start-up
 * the screen loads radars and settings and starts the connectivity service. LocationService waits
 * for a granted location permission. Each drawer item opens its screen only after the drawer has
 * closed.
 */
package ge.getgocha.com.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ge.getgocha.com.R;
import ge.getgocha.com.TestHost;
import ge.getgocha.com.services.InternetConnectionService;
import ge.getgocha.com.services.LocationService;
import ge.getgocha.com.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    /**
     * startStubServer starts the server only once and points MyServerParams at it before every
     * test.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.startStubServer();
    }

    @Test
    public void startLoadsTheRadarsFromTheServerAndStartsTheConnectivityService() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress_circle);

        // The bar hides when updateRadars calls back, so after this wait the radar list holds the
        // server's answer.
        TestHost.idleUntil(() -> progress.getVisibility() == View.GONE);

        // Radar id 1 and its address come from the stub server's radars.json, and 300 is the first
        // alarm distance when no settings are stored.
        assertTrue(UserManager.getInstance().getRadarsList().getRadars().stream()
                .anyMatch(r -> r.getId() == 1 && "Rustaveli Avenue".equals(r.getAddress())));
        assertEquals(300, UserManager.getInstance().getUserSettings().getFirstAlarmDistance());
        assertTrue(TestHost.startedServices().contains(InternetConnectionService.class.getName()));
    }

    @Test
    public void locationServiceStartsOnlyOnceLocationIsGranted() throws Exception {
        // Stores settings with activated true, so the switch starts on and startLocationService
        // asks for the permission.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("settings",
                "{\"firstAlarmDistance\":300,\"secondAlarmDistance\":400,\"language\":\"en\",\"activated\":true}").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission request comes from the settings load callback, which may run later, so
        // the test waits for it.
        TestHost.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertTrue(((Switch) activity.findViewById(R.id.activated_switch)).isChecked());

        // A denial and an empty result, as when the dialog is dismissed, must both leave
        // LocationService unstarted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertFalse(TestHost.startedServices().contains(LocationService.class.getName()));

        // The grant is recorded in the shadow before the result is delivered, so a check of the
        // held permission passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(TestHost.startedServices().contains(LocationService.class.getName()));
    }

    @Test
    public void eachDrawerItemClosesTheDrawerAndOpensItsScreen300msLater() {
        // Granted up front so no permission request is pending while the drawer items are clicked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_add_radar, R.id.nav_feedback, R.id.nav_settings};
        Class<?>[] screens = {AddRadarActivity.class, FeedbackActivity.class, SettingsActivity.class};

        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // At 250 ms no screen has started yet, since the launch waits until the drawer closes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Forty 16 ms frames add 640 ms, 890 ms in all, and computeScroll steps the drawer's
            // closing animation each frame.
            for (int frame = 0; frame < 40; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                drawer.computeScroll();
            }
            assertFalse(drawer.isDrawerVisible(GravityCompat.START));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
