/* Stand-in for the Tencent location SDK's location result (see TencentLocationManager). */
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    String getProvince();

    String getCity();
}
