// Stand-in for the XXPermissions library: a headless Fragment that asks Android for permissions and hands the answer to the callback.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1025;

    private List<String> granted;
    private List<String> missing;
    private OnPermissionCallback callback;

    static void start(FragmentActivity activity, List<String> granted, List<String> missing, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.granted = granted;
        fragment.missing = missing;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Recreated by the system after the request was lost.
            remove();
            return;
        }
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        List<String> allowed = new ArrayList<>(granted);
        List<String> denied = new ArrayList<>();
        for (String permission : missing) {
            int index = indexOf(permissions, permission);
            if (index >= 0 && index < grantResults.length && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                allowed.add(permission);
            } else {
                denied.add(permission);
            }
        }
        boolean never = false;
        for (String permission : denied) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                never = true;
            }
        }
        OnPermissionCallback target = callback;
        callback = null;
        remove();
        if (!allowed.isEmpty()) {
            target.onGranted(allowed, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            target.onDenied(denied, never);
        }
    }

    private void remove() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private static int indexOf(String[] permissions, String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return i;
            }
        }
        return -1;
    }
}
