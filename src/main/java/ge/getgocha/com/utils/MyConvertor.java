/*
 * Static unit conversions between degrees and radians, and from metres per second to kilometres
 * per hour.
 */
package ge.getgocha.com.utils;

public class MyConvertor {
    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    public static double mpsToKmph(double mps) {
        return (mps * 3.6);
    }
}
