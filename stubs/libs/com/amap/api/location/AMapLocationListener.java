// Stand-in for the AMap location SDK: the listener that receives each position (or error).
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
