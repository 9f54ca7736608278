// Stand-in for the AMap search SDK: reverse-geocodes a point with Android's Geocoder (or names the place by its coordinates) and answers on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

    /** AMap's code for a successful search. */
    private static final int CODE_SUCCESS = 1000;
    private static final int MAX_RESULTS = 10;

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RegeocodeResult result = search(query);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, CODE_SUCCESS);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }

    private RegeocodeResult search(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        List<Address> addresses = new ArrayList<>();
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(point.getLatitude(), point.getLongitude(), MAX_RESULTS);
                if (found != null) {
                    addresses.addAll(found);
                }
            } catch (IOException | IllegalArgumentException e) {
                // No geocoding service answered: fall back to the coordinates below.
            }
        }
        String city = null;
        List<PoiItem> pois = new ArrayList<>();
        for (Address address : addresses) {
            if (city == null) {
                city = address.getLocality();
            }
            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            String title = address.getFeatureName() != null ? address.getFeatureName() : line;
            LatLonPoint where = address.hasLatitude() && address.hasLongitude()
                    ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : point;
            pois.add(new PoiItem(String.valueOf(pois.size()), where, title, line != null ? line : ""));
        }
        if (pois.isEmpty()) {
            String title = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
            pois.add(new PoiItem("0", point, title, ""));
        }
        // Only the "all" extensions carry places, as with the real search service.
        if (!"all".equals(query.getExtensions())) {
            pois.clear();
        }
        return new RegeocodeResult(new RegeocodeAddress(city, pois));
    }
}
