/*
 * Keeps the alarm distances, the language and the activation flag, and persists them as one JSON
 * string under the "settings" key through MySharedPreferences. loadSettings reads that string and
 * fills the fields from it, or from the defaults when nothing is stored, then calls the
 * LoadSettingsEvent. saveSettings writes all four fields back.
 */
package ge.getgocha.com.user;

import android.content.Context;
import android.util.Log;

import ge.getgocha.com.utils.MySharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettings {

    /**
     * checkNearestRadar beeps for an approaching radar between the first and second distances (300
     * to 400 by default) and sounds the alarm below the first.
     */
    public static final int DEFAULT_FIRST_ALARM_DISTANCE = 300;
    public static final int DEFAULT_SECOND_ALARM_DISTANCE = 400;

    public static final String DEFAULT_LANGUAGE = "en";


    private int firstAlarmDistance;
    private int secondAlarmDistance;

    private String language;

    private boolean activated;

    public void loadSettings(Context context, LoadSettingsEvent loadSettingsEvent){

        new MySharedPreferences(context).readString("settings", new MySharedPreferences.EventHandler<String>() {
            @Override
            public void handle(String value) {
                // A null value means nothing was saved yet; then the defaults apply and activated
                // keeps its initial value of false.
                if(value != null) {
                    try {
                        JSONObject object = new JSONObject(value);
                        // Fields are read in order, so if a later key is missing, the earlier ones
                        // keep the values just read and the rest keep what they had, e.g. zero or
                        // null on a fresh object.
                        firstAlarmDistance =  object.getInt("firstAlarmDistance");
                        secondAlarmDistance =  object.getInt("secondAlarmDistance");
                        language = object.getString("language");
                        activated = object.getBoolean("activated");
                    } catch (JSONException e) {
                        Log.d("parse settings", e.toString());
                    }
                }else{
                    firstAlarmDistance = DEFAULT_FIRST_ALARM_DISTANCE;
                    secondAlarmDistance = DEFAULT_SECOND_ALARM_DISTANCE;
                    language = DEFAULT_LANGUAGE;
                }

                // onLoad is called on every path, including after a parse error.
                if(loadSettingsEvent != null)
                    loadSettingsEvent.onLoad();
            }
        });
    }

    public void saveSettings(Context context){

        try {
            JSONObject object = new JSONObject();
            object.put("firstAlarmDistance", firstAlarmDistance);
            object.put("secondAlarmDistance", secondAlarmDistance);
            object.put("language", language);
            object.put("activated", activated);
            new MySharedPreferences(context).writeString("settings", object.toString());
        } catch (JSONException e) {
            Log.d("save settings", e.toString());
        }

    }

    public void setActivatedSetting(Context context, boolean activated){
        this.activated = activated;

        // Unlike setActivated and the other setters, this writes all settings to storage at once;
        // after using the plain setters, saveSettings must be called for the change to persist.
        saveSettings(context);
    }


    public int getFirstAlarmDistance() {
        return firstAlarmDistance;
    }

    public void setFirstAlarmDistance(int firstAlarmDistance) {
        this.firstAlarmDistance = firstAlarmDistance;
    }

    public int getSecondAlarmDistance() {
        return secondAlarmDistance;
    }

    public void setSecondAlarmDistance(int secondAlarmDistance) {
        this.secondAlarmDistance = secondAlarmDistance;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public interface LoadSettingsEvent {
        public void onLoad();
    }
}
