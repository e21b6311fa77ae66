/*
 * A single stateless conversion: the point is read as a vector from the origin, its length and
 * angle are nudged by small sine and cosine terms, and fixed offsets are added at the end.
 */
package tools;

/**
 * Converts map coordinates between the systems the map apps use.
 */
public final class CoordinateUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordinateUtil() {
    }

    /**
     * A GCJ-02 point (AMap, Tencent Map) as BD-09 (Baidu Map): {latitude, longitude}.
     */
    public static double[] convert(double latitude, double longitude) {
        double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * X_PI);
        double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
