/*
 * Location helpers built on android.location.Location: distance in metres, building a Location
 * from coordinates, and mirroring a point about a centre.
 */
package io.ubt.alaeat.customer.util;

import android.location.Location;

/**
 * DistanceUtils 经纬度距离计算
 */
public class DistanceUtils {

    /**
     * 两点间距离（米）
     */
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    public static Location toLocation(double lat, double lng) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /**
     * target关于center的对称点
     */
    public static Location offsetLocation(Location center, Location target) {
        // Reflects plain degrees: centre (10, 20) and target (11, 22) give (9, 18). Results are
        // not wrapped, so they can fall outside valid latitude or longitude.
        return toLocation(2 * center.getLatitude() - target.getLatitude(),
                2 * center.getLongitude() - target.getLongitude());
    }
}
