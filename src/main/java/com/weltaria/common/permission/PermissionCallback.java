package com.weltaria.common.permission;

/**
 * Answer of a permission check: whether the permission is held.
 */
public interface PermissionCallback {
    /**
     * granted is true when the permission is held, false when it is not.
     */
    void onPermissionResult(boolean granted);
}
