/*
 * Reads and writes strings in the app's private preferences file, named after the package, on
 * AsyncTask background threads. readString hands its value to the handler in onPostExecute, so
 * results arrive asynchronously. writeString removes the key for a null value and otherwise stores
 * it, committing inside the background task.
 */
package ge.getgocha.com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class MySharedPreferences {
    public interface EventHandler<T> {
        void handle(T data);
    }

    private Context context;
    public MySharedPreferences(Context context) {
        this.context = context;
    }

    public String readString(String key, final EventHandler<String> handler) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    // A read that throws reaches the handler as null, just like a missing key.
                    return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(strings[0], null);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                handler.handle(s);
            }
        }.execute(key);
        // The value is only delivered through the handler, so callers must not use this return.
        return null;
    }

    public void writeString(String key, String value) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
                    // A null value deletes the key instead of storing null.
                    if (strings ==null || strings.length < 2 || strings[1] == null)
                        editor.remove(strings[0]);
                    else
                        editor.putString(strings[0], strings[1]);
                    editor.commit();
                    return null;
                } catch (Exception e) {
                    return e.toString();
                }
            }
        }.execute(key, value);
    }
}
