/*
 * Defines the database operations the app uses: opening and closing, raw SQL, reading rows as JSON
 * arrays, and writing JSON objects into tables by insert, update or upsert.
 */
package ge.getgocha.com.db;

import android.database.Cursor;

import org.json.JSONArray;

public interface DatabaseManager {
    public void openDatabase();
    public void closeDatabase();
    public Cursor rawQuery(String query);
    public Cursor rawQuery(String query, String[] args);
    public void execSQL(String query);
    public JSONArray selectAsJsonArray(String table);
    public JSONArray selectAsJsonArray(String table, String[][] sorting, int limit, int offset);
    public JSONArray selectAsJsonArray(String sql, String[] args, String[][] sorting, int limit, int offset);
    public boolean insertFromJson(String table, String json);
    public boolean updateFromJson(String table, String json, String key);
    /**
     * Tries an update by key first and falls back to an insert.
     */
    public boolean updateOrInsertFromJson(String table, String json, String key);
    public void clearTable(String table);
}
