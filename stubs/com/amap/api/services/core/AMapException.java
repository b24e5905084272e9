// Stand-in for the AMap search SDK's com.amap.api.services.core.AMapException: its result codes.
package com.amap.api.services.core;

/**
 * Unlike the SDK's AMapException, which extends Exception, this cannot be thrown or caught.
 */
public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
}
