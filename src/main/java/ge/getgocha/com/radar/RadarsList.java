/*
 * Holds the in-memory list of speed radars and finds the one closest to a position. loadFromDB
 * reads the local g_radars table in a background task and marks the list loaded. updateRadars
 * fetches radars from the server, upserts them into that table by id, and swaps the new list into
 * the RadarsList held by UserManager. getNearestRadar answers only once a load has succeeded.
 */
package ge.getgocha.com.radar;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ge.getgocha.com.conn.MyServerParams;
import ge.getgocha.com.conn.ResponseHandler;
import ge.getgocha.com.conn.ServerResponse;
import ge.getgocha.com.db.DatabaseManager;
import ge.getgocha.com.db.SQLiteDBManager;
import ge.getgocha.com.lib.MyConfig;
import ge.getgocha.com.user.UserManager;
import ge.getgocha.com.utils.MyLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarsList {

    private List<Radar> radars;
    private boolean radarsLoaded = false;
    private int nearestRadar;
    private int nearestDistance;
    private int signalType;
    private Context context;

    public RadarsList(Context context) {
        this.context = context;
        radars = new ArrayList<Radar>();
    }

    /**
     * Rows are appended to the existing list, so each call adds another copy of every row.
     * radarsLoaded turns true only in onPostExecute, and only when no row failed to parse.
     */
    public void loadFromDB()
    {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                DatabaseManager db = new SQLiteDBManager(context, MyConfig.DB_NAME, MyConfig.DB_VERSION);
                try {

                    db.openDatabase();
                    JSONArray result = db.selectAsJsonArray("g_radars");

                    if(result != null && result.length() > 0) {
                        for(int i=0; i<result.length(); i++) {
                            // Row keys come from selectAsJsonArray with lowercased first letters
                            // and string values, which getInt and getDouble convert.
                            JSONObject json = result.getJSONObject(i);
                            Radar r = new Radar();
                            r.setId(json.getInt("id"));
                            r.setAddress(json.getString("address"));
                            r.setLat(json.getDouble("lat"));
                            r.setLon(json.getDouble("lon"));
                            r.setMaxspeed(json.getInt("maxspeed"));
                            r.setCourse(json.getDouble("course"));
                            radars.add(r);
                        }
                    }
                }
                catch(JSONException e) {
                    return e.toString();
                }
                finally {
                    // The finally block closes the database whether parsing succeeded or returned
                    // an error text.
                    db.closeDatabase();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String errMsg) {
                if(errMsg != null) {
                    Log.d("radars error", errMsg);
                }
                else {
                    radarsLoaded = true;
                }
            }
        };
        task.execute();
    }

    /**
     * Posts an empty JSON object to radars.php. On server failure, or after a successful store,
     * handler receives the raw response; it is not called when the store fails.
     */
    public static void updateRadars(Context context, ResponseHandler handler) {

        ResponseHandler feedback = new ResponseHandler() {
            @Override
            public void handle(String response) {

                ServerResponse result = new ServerResponse(response);
                if (result.succeed()) {
                    try {

                        // Failures reading the radars array are caught below as JSONException or
                        // NullPointerException and only logged, so handler is not called.
                        final JSONArray radarsArray = result.getResult().getJSONArray("radars");

                        Log.d("radars error", radarsArray.toString());

                        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                DatabaseManager db = new SQLiteDBManager(context, MyConfig.DB_NAME, MyConfig.DB_VERSION);
                                try {
                                    db.openDatabase();

                                    // An empty array leaves both the table and the shared list
                                    // unchanged but still counts as success.
                                    if (radarsArray != null && radarsArray.length() > 0) {
                                        Log.d("radars error", radarsArray.toString());
                                        ArrayList<Radar> radars = new ArrayList<Radar>();
                                        for (int i = 0; i < radarsArray.length(); i++) {
                                            JSONObject json = radarsArray.getJSONObject(i);
                                            Radar r = new Radar();
                                            r.setId(json.getInt("id"));
                                            r.setAddress(json.getString("address"));
                                            r.setLat(json.getDouble("lat"));
                                            r.setLon(json.getDouble("lon"));
                                            r.setMaxspeed(json.getInt("maxspeed"));
                                            r.setCourse(json.getDouble("course"));
                                            radars.add(r);

                                            // Each server object is written with
                                            // updateOrInsertFromJson keyed on id, so existing rows
                                            // are overwritten column by column and new ones are
                                            // added; server keys that are not g_radars columns are
                                            // dropped.
                                            db.updateOrInsertFromJson("g_radars", json.toString(), "id");
                                        }
                                        // The new list replaces the shared instance's list only
                                        // when one exists, and that instance's radarsLoaded flag
                                        // is left unchanged.
                                        if (UserManager.getInstance().getRadarsList() != null) {
                                            UserManager.getInstance().getRadarsList().setRadars(radars);
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    // Any exception, including a row missing a field, stops the
                                    // loop; rows already written stay in the table.
                                    return e.toString();
                                }
                                finally {
                                    db.closeDatabase();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String errMsg) {
                                if (errMsg != null) {
                                    Log.d("radars error", errMsg);
                                }
                                else {
                                    if(handler != null) {
                                        handler.handle(response);
                                    }
                                }
                            }
                        };
                        task.execute();

                    } catch (JSONException e) {
                        Log.d("radars json", e.toString());
                    } catch (NullPointerException e) {
                        Log.d("radars json", "not found");
                    }
                } else {
                    if(handler != null) {
                        handler.handle(response);
                    }
                }
            }
        };
        JSONObject post = new JSONObject();
        MyServerParams.getConnection().post(context, "radars.php", post, feedback);
    }

    public boolean areRadarsLoaded()
    {
        return radarsLoaded;
    }

    /**
     * A linear scan that uses -1 to mean no distance yet. A later radar wins only when strictly
     * closer, so distances 120, 80, 80 select the second radar. Returns null before a successful
     * load or when the list is empty.
     */
    public Radar getNearestRadar(double lat1, double lon1) {

        Radar nearRadar = null;

        if(radarsLoaded && radars != null && radars.size() != 0) {

            double finalDistance = -1;
            double distance;

            for(Radar r : radars) {
                distance = MyLocation.calculateDistance(lat1, lon1, r.getLat(), r.getLon());
                if(finalDistance == -1 || finalDistance > distance) {
                    finalDistance = distance;
                    nearRadar = r;
                }
            }
        }
        return nearRadar;
    }

    public List<Radar> getRadars()
    {
        return radars;
    }

    /**
     * Replaces the list reference without changing radarsLoaded.
     */
    public void setRadars(List<Radar> radars)
    {
        this.radars = radars;
    }
}
