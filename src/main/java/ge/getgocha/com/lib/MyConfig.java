/*
 * Database file name and version that RadarsList passes to SQLiteDBManager.
 */
package ge.getgocha.com.lib;

public class MyConfig {
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "radar.db";
}
