package ge.getgocha.com.conn;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server answers {"success": true, "result": {...}}, or {"success": false, "message": "..."}
 * when it refuses a request. A null or unparseable answer is not a success.
 */
public class ServerResponse {

    private JSONObject response = new JSONObject();

    public ServerResponse(String response) {
        try {
            if (response != null)
                this.response = new JSONObject(response);
        } catch (JSONException e) {
            Log.d("response err", e.toString());
        }
    }

    public boolean succeed() {
        return Boolean.TRUE.equals(response.opt("success"));
    }

    /**
     * Returns null when the answer has no "result" object.
     */
    public JSONObject getResult() {
        return response.optJSONObject("result");
    }

    /**
     * The server's reason for refusing a request, or null.
     */
    public String getMessage() {
        return response.optString("message", null);
    }
}
