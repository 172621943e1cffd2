/*
 * The permission name is fixed at construction. Subclasses supply the grant and denial actions,
 * which this class itself never calls.
 */
package com.LorreLio.potobase.utils.permission;

/**
 * One runtime permission and what to do once it is granted or denied.
 */
public abstract class PermissionCallback {
    private final String permission;

    public PermissionCallback(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    protected abstract void onGranted();

    protected abstract void onDenied();
}
