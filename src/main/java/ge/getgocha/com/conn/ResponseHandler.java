package ge.getgocha.com.conn;

/**
 * Gets the server's answer on the main thread, or null when the request failed.
 */
public interface ResponseHandler {
    void handle(String response);
}
