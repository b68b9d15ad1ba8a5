// Stand-in for the wifiutils library, which no registry serves: why a disconnection failed.
package com.thanosfisherman.wifiutils.wifiDisconnect;

public enum DisconnectionErrorCode {
    COULD_NOT_GET_WIFI_MANAGER,
    COULD_NOT_DISCONNECT
}
