/*
 * Checks and requests Android runtime permissions and routes the system's answer back to the
 * callback that asked. A request with nothing missing calls onGranted at once; otherwise the
 * missing permissions are stored in pending under their callback and requested with one fixed
 * request code. The Activity must forward onRequestPermissionsResult to notifyPermissionsChange,
 * which settles each matching callback and removes it from pending.
 */
package com.talmeno.lelewl.runtimepermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限：检查、申请，并把系统的申请结果交给等待中的 PermissionsResultAction
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;
    /**
     * Keyed by callback object, so reusing one action for a second request replaces its earlier
     * list.
     */
    private final Map<PermissionsResultAction, String[]> pending = new HashMap<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        // Only missing permissions are requested and remembered, e.g. asking for camera and audio
        // with camera already granted stores just audio.
        String[] request = missing.toArray(new String[0]);
        pending.put(action, request);
        ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
    }

    /**
     * 由 Activity 的 onRequestPermissionsResult 转来
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        List<PermissionsResultAction> done = new ArrayList<>();
        List<String> answered = Arrays.asList(permissions);
        for (Map.Entry<PermissionsResultAction, String[]> entry : pending.entrySet()) {
            String[] requested = entry.getValue();
            // An empty answer, which Android sends when the request is interrupted, settles every
            // pending callback; otherwise a callback waits until all of its permissions appear in
            // the answer.
            if (!answered.isEmpty() && !answered.containsAll(Arrays.asList(requested))) {
                continue;
            }
            boolean finished = false;
            for (int i = 0; i < requested.length && !finished; i++) {
                int index = answered.indexOf(requested[i]);
                // A permission absent from the answer counts as DENIED, so after an empty answer
                // each callback gets onDenied for its first permission.
                Permissions result = index >= 0 && results[index] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED;
                finished = entry.getKey().onResult(requested[i], result);
            }
            // Reached only when no permission was denied, so onGranted and onDenied never both
            // fire for one request.
            if (!finished) {
                entry.getKey().onGranted();
            }
            done.add(entry.getKey());
        }
        // Removal happens after the loop because removing entries while iterating entrySet would
        // throw ConcurrentModificationException.
        for (PermissionsResultAction action : done) {
            pending.remove(action);
        }
    }
}
