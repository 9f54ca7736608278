// Stand-in for the AMap location SDK: a position from Android's LocationManager, with AMap's error code (0 = fix) and error text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;

    /** A fix. */
    AMapLocation(Location location) {
        super(location);
        this.errorCode = 0;
        this.errorInfo = "success";
    }

    /** No fix: errorCode tells why. */
    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
