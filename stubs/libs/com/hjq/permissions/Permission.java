// Stand-in for the XXPermissions library: the permission name constants the app uses (the Android strings).
package com.hjq.permissions;

public final class Permission {

    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    private Permission() {
    }
}
