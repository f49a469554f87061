package ge.getgocha.com.conn;

/**
 * Where the app's server is. The default is the stub server (stubs/RadarServer.java) on this
 * machine; setServerUrl points the app at another one.
 */
public class MyServerParams {

    private static String serverUrl = "http://localhost:8080/";

    private static MyConnection connection;

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        MyServerParams.serverUrl = serverUrl;
    }

    public static MyConnection getConnection() {
        if (connection == null) {
            connection = new MyConnection();
        }
        return connection;
    }
}
