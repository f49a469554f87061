package ge.getgocha.com.user;

import android.content.Context;
import android.util.Log;

import ge.getgocha.com.conn.MyServerParams;
import ge.getgocha.com.conn.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedback {

    /**
     * Posts to f.php with the fields wrapped under "data", and adds coordinates only while
     * activated with a fix. On JSONException nothing is posted and the handler is never called.
     */
    public static void sendFeedback(Context context, String userName, String feedback, ResponseHandler handler) {
        try {
            JSONObject data = new JSONObject();
            if(UserManager.getInstance().isActivated() && UserManager.getInstance().getCurrentLocation() != null) {
                data.put("lat", UserManager.getInstance().getCurrentLocation().getLatitude());
                data.put("lon", UserManager.getInstance().getCurrentLocation().getLongitude());
            }
            data.put("userName", userName);
            data.put("feedback_text", feedback);

            JSONObject params = new JSONObject();
            params.put("data", data);

            MyServerParams.getConnection().post(context, "f.php", params, handler);
        } catch (JSONException e) {
            Log.d("feedback err", e.toString());
        }
    }
}
