/* Stand-in for the Tencent location SDK's request (see TencentLocationManager). */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }
}
