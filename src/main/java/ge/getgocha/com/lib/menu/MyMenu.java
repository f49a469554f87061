/*
 * Sets up a navigation drawer: it follows the drawer's open and closed state and turns item taps
 * into starting one of three activities. A tap first closes the drawer and checks the item. The
 * matching activity starts after a short delay on the same thread.
 */
package ge.getgocha.com.lib.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ge.getgocha.com.R;
import ge.getgocha.com.activities.AddRadarActivity;
import ge.getgocha.com.activities.FeedbackActivity;
import ge.getgocha.com.activities.SettingsActivity;

public class MyMenu
{
    public static void init(final Context context, NavigationView navigationView, final DrawerLayout mDrawerLayout) {

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            // isClosed follows the drawer's motion, while isFinished marks a drawer that has fully
            // opened, so the idle state that follows opening does not set isClosed back to true.
            private boolean isClosed = true;
            private boolean isFinished = false;

            @Override
            public void onDrawerStateChanged(int newState) {

                // A state other than idle is dragging or settling.
                if (newState != DrawerLayout.STATE_IDLE && isClosed) {
                    isClosed = false;
                } else if (newState == DrawerLayout.STATE_IDLE && !isClosed && !isFinished) {
                    isClosed = true;
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isClosed = false;
                isFinished = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // A full close resets both flags.
                isClosed = true;
                isFinished = false;
            }
        });

        // A null tint list leaves the menu icons in their own colors instead of one shared tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(final MenuItem menuItem) {

                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        menuItem.setChecked(true);

                        // The Handler is bound to the thread running this listener, so the delayed
                        // Runnable runs there too, 300 ms after the drawer starts closing.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Item ids other than the three below start nothing.
                                switch (menuItem.getItemId()) {

                                    case R.id.nav_add_radar:

                                        Intent intent1 = new Intent(context, AddRadarActivity.class);
                                        context.startActivity(intent1);
                                        break;

                                    case R.id.nav_feedback:

                                        Intent intent2 = new Intent(context, FeedbackActivity.class);
                                        context.startActivity(intent2);
                                        break;

                                    case R.id.nav_settings:

                                        // goes to Settings
                                        Intent intent3 = new Intent(context, SettingsActivity.class);
                                        context.startActivity(intent3);
                                        break;
                                }
                            }
                        }, 300);

                        // Returning true marks the tap as handled, so the item is shown as
                        // selected.
                        return true;
                    }
                });
    }
}
