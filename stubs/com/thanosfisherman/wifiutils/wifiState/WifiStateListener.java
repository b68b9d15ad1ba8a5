// Stand-in for the wifiutils library, which no registry serves: tells whether Wi-Fi could be switched on.
package com.thanosfisherman.wifiutils.wifiState;

public interface WifiStateListener {
    void isSuccess(boolean isSuccess);
}
