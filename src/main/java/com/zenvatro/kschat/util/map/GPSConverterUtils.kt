/*
 * Converts a map point between two coordinate systems. It turns the point into polar form, nudges
 * the radius and angle by small sine and cosine terms, and shifts the result.
 */
package com.zenvatro.kschat.util.map

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Conversions between the coordinate systems of the map apps.
 */
object GPSConverterUtils {

    class Gps(val lat: Double, val lon: Double)

    private const val X_PI = Math.PI * 3000.0 / 180.0

    /**
     * GCJ-02 (AMap/Gaode) to BD-09 (Baidu Maps).
     */
    fun gcj02_To_Bd09(lat: Double, lon: Double): Gps {
        val z = sqrt(lon * lon + lat * lat) + 0.00002 * sin(lat * X_PI)
        // atan2(lat, lon) treats lon as x and lat as y, and the result takes lat from sin and lon
        // from cos to match.
        val theta = atan2(lat, lon) + 0.000003 * cos(lon * X_PI)
        return Gps(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
    }
}
