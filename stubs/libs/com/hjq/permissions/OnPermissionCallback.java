// Stand-in for the XXPermissions library: the callback that receives the granted and the denied permissions.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Called with the permissions that are granted; all is true when every requested one is. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the permissions that were refused; never is true when Android will not ask again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
