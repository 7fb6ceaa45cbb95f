// Stand-in for AMap's AMapLocationClient (location is a device): reports the point of system property parking.location="lat,lng[,city,district]" (default 30.2741,120.1551,杭州市,拱墅区; unreadable: error 12).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final String PROPERTY = "parking.location";
    public static final String DEFAULT = "30.2741,120.1551,杭州市,拱墅区";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Posts one fix to the main thread per call, while AMap keeps reporting at intervals unless
     * set to locate once.
     */
    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) listener.onLocationChanged(currentLocation(option.isNeedAddress()));
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The fix comes from the system property, not the device, and the address is just city plus
     * district, with no street.
     */
    static AMapLocation currentLocation(boolean needAddress) {
        AMapLocation location = new AMapLocation("lbs");
        String[] parts = System.getProperty(PROPERTY, DEFAULT).split(",");
        String[] defaults = DEFAULT.split(",");
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            location.setErrorInfo("no location: " + PROPERTY + " is not lat,lng");
            return location;
        }
        location.setTime(System.currentTimeMillis());
        if (needAddress) {
            String city = parts.length > 2 ? parts[2].trim() : defaults[2];
            String district = parts.length > 3 ? parts[3].trim() : defaults[3];
            location.setCity(city);
            location.setDistrict(district);
            location.setAddress(city + district);
        }
        return location;
    }
}
