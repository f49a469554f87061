package ge.getgocha.com.utils;

public class MyLocation {
    /**
     * Latitudes and longitudes are in degrees. The distance uses the spherical law of cosines and is
     * returned in meters.
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(MyConvertor.deg2rad(lat1)) * Math.sin(MyConvertor.deg2rad(lat2)) +
                Math.cos(MyConvertor.deg2rad(lat1)) * Math.cos(MyConvertor.deg2rad(lat2)) *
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
