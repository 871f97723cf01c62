// Stand-in for the callback interface of the XXPermissions library (com.hjq.permissions), which is not
// served here. Only this interface is used; the requests themselves are made by XPermissionManager
// through the platform's activity-result permission contract.
package com.hjq.permissions;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all requested permissions were granted; allGranted tells whether every one was. */
    void onGranted(@NonNull List<String> permissions, boolean allGranted);

    /** Some permissions were denied; doNotAskAgain is true when the system will not ask again. */
    default void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
    }
}
