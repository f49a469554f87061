/*
 * Sends POST requests with a JSON body to the base URL from MyServerParams plus a command name.
 * The request runs off the main thread in an AsyncTask, and the body text or null goes to a
 * ResponseHandler on the main thread.
 */
package ge.getgocha.com.conn;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to the server named by MyServerParams.
 */
public class MyConnection {

    /**
     * In milliseconds and used for both limits, so a request may wait 10 seconds to connect and 10
     * seconds for each read.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Posts params as a JSON body to the server's command on a background thread. handler, which may
     * be null, then gets the body on the main thread, or null on a failed connection or a non-2xx
     * status.
     */
    public void post(Context context, String command, JSONObject params, final ResponseHandler handler) {
        // The URL and the body are built on the calling thread before the task starts, so later
        // changes to params or to the server URL do not affect this request.
        final String url = MyServerParams.getServerUrl() + command;
        final String body = params.toString();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    // Integer division keeps the status class: 200 or 204 gives 2 and reads the
                    // body, while 404 gives 4 and 500 gives 5, both returning null without
                    // reading.
                    if (connection.getResponseCode() / 100 != 2)
                        return null;
                    StringBuilder sb = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        String line;
                        // readLine drops line breaks, so a multi-line body arrives joined into one
                        // line.
                        while ((line = reader.readLine()) != null)
                            sb.append(line);
                    }
                    return sb.toString();
                } catch (IOException e) {
                    Log.d("conn err", e.toString());
                    return null;
                } finally {
                    // Runs alike on success, on a non-2xx return and on IOException.
                    if (connection != null)
                        connection.disconnect();
                }
            }

            @Override
            protected void onPostExecute(String response) {
                if (handler != null)
                    handler.handle(response);
            }
        }.execute();
    }
}
