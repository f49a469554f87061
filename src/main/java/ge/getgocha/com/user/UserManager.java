/*
 * Holds app-wide user state in a lazily created singleton: activation and internet flags, the
 * latest location, the radar list and loaded settings. The services and screens write this state
 * and read it back through the getters. checkNearestRadar turns each new location into a warning:
 * it finds the closest radar being approached and plays a beep or an alarm according to the two
 * distances from the settings. At most one MediaPlayer is held at a time.
 */
package ge.getgocha.com.user;

import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import ge.getgocha.com.R;
import ge.getgocha.com.radar.Radar;
import ge.getgocha.com.radar.RadarsList;
import ge.getgocha.com.utils.MyLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserManager {

    private static UserManager instance;

    private boolean activated;

    private boolean internet;

    private Location currentLocation;

    private RadarsList radarsList;

    private UserSettings userSettings;

    private int lastSignalType;

    private double nearestDistance = 0;

    private boolean notify = false;

    private Radar nearestRadar;

    // The sound now playing, if any, so that the next one or stopBeep can stop and release it.
    private MediaPlayer mp;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public LatLng getCurrentLatLng() {

        if (this.currentLocation == null)
            return null;

        return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public boolean hasInternet() {
        return internet;
    }

    public void setInternet(boolean internet) {
        this.internet = internet;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Deactivating also clears the stored location, so getCurrentLatLng returns null and
     * checkNearestRadar exits early until a new fix arrives.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;

        if(!activated)
            setCurrentLocation(null);
    }

    public RadarsList getRadarsList() {
        return radarsList;
    }

    public void setRadarsList(RadarsList radarsList) {
        this.radarsList = radarsList;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public void loadUserSettings(Context context, UserSettings.LoadSettingsEvent loadSettingsEvent){
        UserSettings settings = new UserSettings();
        settings.loadSettings(context, loadSettingsEvent);
        setUserSettings(settings);
    }


    public void checkNearestRadar(Context context){

        // Until the radar list, the settings and a fix all exist, no radar distances are updated
        // at all.
        if(radarsList == null || getInstance().getUserSettings() == null ||  currentLocation == null)
            return;



        // fill in distance values from current location and sort approaching radars by distance
        List<Radar> nearRadars = new ArrayList<Radar>();
        for (Radar radar : radarsList.getRadars()) {

            double distance = MyLocation.calculateDistance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    radar.getLat(), radar.getLon());

            // keep only radars that are getting closer
            if (distance < radar.getPreviousDistance()) {
                nearRadars.add(radar);
            }
            // Every radar stores its distance, approached or not, so the next call has a baseline.
            // For example, 800 m then 650 m counts as approaching, while 650 m then 700 m does
            // not.
            radar.setPreviousDistance(distance);
        }


        // After the loop, previousDistance holds the current distance, so this sorts the list
        // nearest first.
        Collections.sort(nearRadars, (o1, o2) -> o1.getPreviousDistance().compareTo(o2.getPreviousDistance()));

        if (nearRadars.size() == 0)
            return;

        final Radar nearestRadar = nearRadars.get(0);

        Log.v("radars", "Nearest radar:"+nearestRadar.getAddress() +"distance:"+nearestRadar.getPreviousDistance());

        // The value is kept, not reset, on calls where no radar is approaching.
        nearestDistance = nearestRadar.getPreviousDistance();

        int firstAlarmDistance = getInstance().getUserSettings().getFirstAlarmDistance();
        int secondAlarmDistance = getInstance().getUserSettings().getSecondAlarmDistance();



        // Sounds only change above 5 m/s, because speedKmhToMs(20) gives 20 / 3.6 = 5.55,
        // truncated to 5. Location.getSpeed is 0 for fixes without speed, so slow or unknown speed
        // leaves any current sound untouched.
        if( currentLocation.getSpeed() > speedKmhToMs(20)) {
                // With first 300 and second 800 metres: 500 m beeps, 200 m sounds the alarm, and
                // 900 m or exactly 300 m stops any sound. These bands rely on the first alarm
                // distance being the smaller one.
                if(nearestRadar.getPreviousDistance() < secondAlarmDistance && nearestRadar.getPreviousDistance() > firstAlarmDistance){
                    Log.v("alarming", "Play Beep!"+"FA:"+firstAlarmDistance+"SA:"+secondAlarmDistance);
                    playBeep(context);
                }else if(nearestRadar.getPreviousDistance() < firstAlarmDistance && nearestRadar.getPreviousDistance() > 0){
                    Log.v("alarming", "Play ALAARM!"+"FA:"+firstAlarmDistance+"SA:"+secondAlarmDistance);
                    playAlarm(context);
                }else {
                    Log.v("alarming", "STOP BEEP!");
                    stopBeep(context);
                }
        }

    }

    private void playBeep(Context context){
        // Each call restarts the sound from the beginning, so consecutive fixes in the same band
        // replay it rather than letting it finish.
        stopBeep(context);
        mp = MediaPlayer.create(context, R.raw.beep);
        mp.start();
    }

    private void playAlarm(Context context){
        stopBeep(context);
        mp = MediaPlayer.create(context, R.raw.sound1);
        mp.start();
    }

    private void stopBeep(Context context){
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    // converts km/h to m/s, truncated to whole units
    private long speedKmhToMs(long speed){
        return (int) (speed / 3.6);
    }

    public int getLastSignalType() {
        return lastSignalType;
    }

    public boolean shouldNotify(){
        return notify;
    }

    public double getNearestDistance() {
        return nearestDistance;
    }

}
