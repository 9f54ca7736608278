// Stand-in for the AMap search SDK: the result of a forward geocode (never produced here; only the listener names it).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
