// Stand-in for AMap location (com.amap.api.location): client options, not used by the stand-in.
package com.amap.api.location;

public class AMapLocationClientOption {
    public boolean isOnceLocation;
    public boolean isOnceLocationLatest;
    public boolean isNeedAddress;
}
