// Stand-in for the wifiutils library, which no registry serves: result of removing a saved network.
package com.thanosfisherman.wifiutils.wifiRemove;

import androidx.annotation.NonNull;

public interface RemoveSuccessListener {
    void success();

    void failed(@NonNull RemoveErrorCode errorCode);
}
