// Stand-in for the wifiutils library, which no registry serves: why removing a saved network failed.
package com.thanosfisherman.wifiutils.wifiRemove;

public enum RemoveErrorCode {
    COULD_NOT_GET_WIFI_MANAGER,
    NETWORK_NOT_FOUND,
    COULD_NOT_REMOVE
}
