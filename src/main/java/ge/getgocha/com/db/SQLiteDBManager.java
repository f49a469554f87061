/*
 * Keeps a SQLite database that is copied from an app asset into the app's files directory, and
 * exposes it through JSON helpers. openDatabase must run first: it opens the versioned file,
 * copying the asset over when that open fails, and every other method uses the database handle it
 * leaves behind. Reads build a select with optional ordering and paging and turn each row into a
 * JSON object of string values. Writes parse a JSON object, keep only keys that name a column of
 * the target table, and insert or update by a key column.
 */
package ge.getgocha.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteDBManager extends SQLiteOpenHelper implements DatabaseManager {
    private SQLiteDatabase database;
    private String dbName;
    private String localDbName;
    private int dbVersion;
    private Context context;

    public SQLiteDBManager(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        this.context = context;
        this.dbName = dbName;
        // The file name carries the version, so version 3 with name app.db gives /3.app.db; a new
        // version points at a new file, which openDatabase then copies fresh from assets.
        this.localDbName = "/" + version + "." + dbName;
        this.dbVersion = version;
    }

    /**
     * checkDatabase both tests for the file and, when the open succeeds, stores the handle, so
     * nothing more is needed in that case. Otherwise the asset is copied and opened, and a failure
     * in either step is only logged, leaving the handle as it was.
     */
    public void openDatabase() {
        boolean dbExists = checkDatabase();
        if (!dbExists) {
            try {
                copyDatabase();
            } catch (IOException e) {
                Log.d("sqlite err", e.toString());
            }
            String filePath = context.getFilesDir() + localDbName;
            try {
                database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                Log.d("db open err", e.toString());
            }
        }
    }

    public void closeDatabase() {
        database.close();
    }

    public Cursor rawQuery(String query) {
        return database.rawQuery(query, null);
    }

    public Cursor rawQuery(String query, String[] args)
    {
        return database.rawQuery(query, args);
    }

    public void execSQL(String query) {
        database.execSQL(query);
    }

    public JSONArray selectAsJsonArray(String table)
    {
        return selectAsJsonArray(table, null, -1, -1);
    }

    public JSONArray selectAsJsonArray(String table, String[][] sorting, int limit, int offset)
    {
        String sql = "select * from " + table;
        return selectAsJsonArray(sql, null, sorting, limit, offset);
    }

    /**
     * Sorting entries with other than exactly two elements are skipped, so {{"id","asc"},{"name"}}
     * adds only " order by id asc". Limit and offset are added only when both are zero or more: 10
     * and 0 give " limit 10 offset 0".
     */
    public JSONArray selectAsJsonArray(String sql, String[] args, String[][] sorting, int limit, int offset) {

        StringBuilder sb = new StringBuilder();
        sb.append(sql);
        List<String> mArgs = new ArrayList<String>();
        if(args != null) {
            for (String a : args) {
                mArgs.add(a);
            }
        }
        if(sorting != null) {
            int orderColumns = 0;
            for(int i=0; i<sorting.length; i++) {
                if(sorting[i].length == 2) {
                    if(orderColumns>0) {
                        sb.append(", ");
                    } else {
                        sb.append(" order by ");
                    }
                    sb.append(sorting[i][0]);
                    sb.append(" ");
                    sb.append(sorting[i][1]);
                    orderColumns++;
                }
            }
        }
        if(limit>=0 && offset>=0) {
            sb.append(" limit ");
            sb.append(limit);
            sb.append(" offset ");
            sb.append(offset);
        }
        String sqlFinal = sb.toString();
        // An empty argument list is passed as null rather than as an empty array.
        String[] finalArgs = mArgs.size() > 0 ? mArgs.toArray(new String[0]) : null;

        Cursor cursor = database.rawQuery(sqlFinal, finalArgs);

        JSONArray array = new JSONArray();

        try {
            if (cursor.getCount() > 0) {

                Map<Integer, String> jsonNames = new HashMap<>();

                while (cursor.moveToNext()) {

                    int columnsCount = cursor.getColumnCount();
                    JSONObject obj = new JSONObject();

                    for (int i = 0; i < columnsCount; i++) {

                        // JSON key names are derived once per column index and reused for later
                        // rows; the first letter is lowercased, so a column Address becomes the
                        // key address.
                        if(!jsonNames.containsKey(i)) {
                            String c = cursor.getColumnName(i);
                            String jsonName = c.substring(0, 1).toLowerCase() + c.substring(1);
                            jsonNames.put(i, jsonName);
                        }

                        // Every value is read with getString, so numbers arrive in their text
                        // form.
                        obj.put(jsonNames.get(i), cursor.getString(i));
                    }

                    array.put(obj);
                }
            }
        } catch (JSONException e) {
            Log.d("query err", e.toString());
        }
        cursor.close();

        return array;
    }

    /**
     * Returns true unless SQLite reports -1 for the insert; malformed JSON is logged and gives
     * false.
     */
    public boolean insertFromJson(String table, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            ContentValues values = getContentValues(table, obj);
            long result = database.insert(table, null, values);
            return result != -1;
        } catch (JSONException e) {
            Log.d("insert err", e.toString());
        }
        return false;
    }

    public boolean updateFromJson(String table, String json, String key) {
        try {
            JSONObject obj = new JSONObject(json);
            // The key column's value is read as a string and matched through a bound argument; the
            // result is true only if at least one row changed, so a missing row gives false.
            String id = obj.getString(key);
            ContentValues values = getContentValues(table, obj);
            int result = database.update(table, values, key + " = ?", new String[] { id });
            return result > 0;
        } catch (JSONException e) {
            Log.d("update err", e.toString());
        }
        return false;
    }

    public boolean updateOrInsertFromJson(String table, String json, String key) {

        boolean status;

        status = updateFromJson(table, json, key);

        // A false update, whether from no matching row or from a JSON error, leads to an insert
        // attempt.
        if(!status) {
            status = insertFromJson(table, json);
        }

        return status;
    }

    public void clearTable(String table)
    {
        database.delete(table, null, null);
    }

    private ContentValues getContentValues(String table, JSONObject obj) {

        Cursor cursor = database.rawQuery("pragma table_info(" + table + ")", null);

        List<String> columnNames = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                columnNames.add(cursor.getString(1));
            }
        }
        cursor.close();
        Iterator<String> iter = obj.keys();

        ContentValues values = new ContentValues();
        try {
            while (iter.hasNext()) {
                String key = iter.next();
                String value = obj.getString(key);
                if (columnNames.contains(key)) {
                    values.put(key, value);
                }
            }
            return values;
        } catch (JSONException e) {
            Log.d("parse err", e.toString());
        }
        return null;
    }

    public void onCreate(SQLiteDatabase db) {}

    /**
     * An upgrade only calls the empty onCreate, so no schema change happens here.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onCreate(db);
    }

    private boolean checkDatabase()
    {
        String filePath = context.getFilesDir() + localDbName;
        try {
            database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch(SQLiteException ex) {
            return false;
        }
        return true;
    }

    private void copyDatabase() throws IOException
    {
        // The asset with the same name as the database is streamed in 1 KB chunks to the versioned
        // file path, overwriting any file already there.
        InputStream in = context.getAssets().open(dbName);
        String filePath = context.getFilesDir() + localDbName;
        OutputStream out = new FileOutputStream(filePath);
        byte [] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, read);
        }
        out.flush();
        out.close();
        in.close();
    }
}
