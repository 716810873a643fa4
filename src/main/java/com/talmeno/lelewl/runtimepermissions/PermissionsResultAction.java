/*
 * Base for a permission callback: the manager passes it one result at a time, and the first denial
 * ends the request.
 */
package com.talmeno.lelewl.runtimepermissions;

/**
 * 权限申请结果：全部允许时 onGranted，任一被拒时 onDenied
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    /**
     * 记录一项权限的结果，返回是否已有结论（被拒即结束）
     */
    final synchronized boolean onResult(String permission, Permissions result) {
        if (result == Permissions.DENIED) {
            onDenied(permission);
            return true;
        }
        return false;
    }
}
