// Stand-in for the wifiutils library, which no registry serves: why a connection attempt failed.
package com.thanosfisherman.wifiutils.wifiConnect;

public enum ConnectionErrorCode {
    COULD_NOT_ENABLE_WIFI,
    DID_NOT_FIND_NETWORK_BY_SCANNING,
    AUTHENTICATION_ERROR_OCCURRED,
    COULD_NOT_CONNECT,
    TIMEOUT_OCCURRED
}
