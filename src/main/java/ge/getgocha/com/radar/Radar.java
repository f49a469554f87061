/*
 * Holds one radar record (id, address, coordinates, maxspeed, course), as RadarsList fills it from
 * the database or the server, and posts a user's report for a location. The numeric getters never
 * return null: an unset value comes back as 0, while getAddress can return null.
 */
package ge.getgocha.com.radar;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import ge.getgocha.com.conn.MyServerParams;
import ge.getgocha.com.conn.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Radar {

    private String address;
    private Double lat;
    private Double lon;
    private Double course;
    private Double previousDistance;
    private Integer id, maxspeed;

    public Radar() {
    }

    public Integer getId()
    {
        return id != null ? id : 0;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLat() {
        return lat != null ? lat : 0;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon != null ? lon : 0;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Integer getMaxspeed() {
        return maxspeed != null ? maxspeed : 0;
    }

    public void setMaxspeed(Integer maxspeed) {
        this.maxspeed = maxspeed;
    }

    public Double getCourse() {
        return course != null ? course : 0;
    }

    public void setCourse(Double course) {
        this.course = course;
    }

    public Double getPreviousDistance() {
        return previousDistance != null ? previousDistance : 0;
    }

    public void setPreviousDistance(Double previousDistance) {
        this.previousDistance = previousDistance;
    }

    /**
     * Builds {"data": {...}} and posts it to "ar.php" through the shared MyServerParams
     * connection; handler receives the reply. userPost, lat and lon are always sent, while speed,
     * course (the bearing) and hAcc are added only when the Location reports them.
     */
    public static void sendRadarInformation(Context context, String userPost, Location loc, ResponseHandler handler) {

        JSONObject post = new JSONObject();
        try {
            post.put("userPost", userPost);
            post.put("lat", loc.getLatitude());
            post.put("lon", loc.getLongitude());
            if(loc.hasSpeed()) {
                post.put("speed", loc.getSpeed());
            }
            if(loc.hasBearing()) {
                post.put("course", loc.getBearing());
            }
            if(loc.hasAccuracy()) {
                post.put("hAcc", loc.getAccuracy());
            }
            // Vertical accuracy exists only from API 26 (O), so older devices never send vAcc.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && loc.hasVerticalAccuracy()) {
                post.put("vAcc", loc.getVerticalAccuracyMeters());
            }

            JSONObject postData = new JSONObject();
            postData.put("data", post);

            MyServerParams.getConnection().post(context, "ar.php", postData, handler);
        } catch (JSONException e) {
            // A JSON error is only logged: nothing is posted and handler is never called.
            Log.d("add radar err", e.toString());
        }
    }
}
