package ge.getgocha.com.utils;

public class MyLocation {
    /**
     * ax/bx are latitudes and ay/by longitudes, in degrees. The distance uses the spherical law of
     * cosines and is returned in meters.
     */
    public static double calculateDistance(double ax, double ay, double bx, double by) {
        double theta = ay - by;
        double dist = Math.sin(MyConvertor.deg2rad(ax)) * Math.sin(MyConvertor.deg2rad(bx)) +
                Math.cos(MyConvertor.deg2rad(ax)) * Math.cos(MyConvertor.deg2rad(bx)) *
                        Math.cos(MyConvertor.deg2rad(theta));
        // Rounding can take the cosine of identical points just above 1, where acos gives NaN.
        dist = Math.acos(Math.min(dist, 1));
        dist = MyConvertor.rad2deg(dist);
        // Degrees of arc become nautical miles (60 per degree), then statute miles.
        dist = dist * 60 * 1.1515;
        dist = (dist * 1.609344) * 1000; //meters
        return (dist);
    }
}
