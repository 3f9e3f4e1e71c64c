package com.weltaria.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera and album permission checks and requests, and the text that tells the user which
 * permissions the app asks for.
 */
public class PermissionHelper {

    /**
     * Both the check and the request use this, so they always name the same permission for the
     * running OS version.
     */
    private static String albumPermission() {
        // From Android 13 photos are read with READ_MEDIA_IMAGES.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private static boolean hasPermission(Context ctx, String permission) {
        // Before Android 6 (M) permissions are granted at install, so there is nothing to check at
        // run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Activity act, int requestCode) {
        return hasPermission(act, Manifest.permission.CAMERA);
    }

    public static boolean hasAlbumPermission(Activity act, int requestCode) {
        return hasPermission(act, albumPermission());
    }

    public static void requestCameraPermission(Activity act, int requestCode) {
        // Below M nothing is requested, so no permission result arrives for this requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            act.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
        }
    }

    public static void requestAlbumPermission(Activity act, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            act.requestPermissions(new String[]{albumPermission()}, requestCode);
        }
    }

    /**
     * One line per kind of sensitive permission the manifest asks for, joined with <br> for the
     * privacy text.
     */
    public static String getPermissionDescription() {
        UserApp app = UserApp.curApp();
        if (app == null) {
            return "";
        }
        // Holds resource ids, not text. Each id is kept once, so several storage permissions give
        // a single line.
        List<Integer> lines = new ArrayList<Integer>();
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled from the manifest.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // The array is null when the manifest requests no permissions.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    Integer line = describe(permission);
                    if (line != null && !lines.contains(line)) {
                        lines.add(line);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            // If the package lookup fails, no lines were collected and the result is an empty
            // string.
            UserApp.LogE("DBT-PermissionHelper", ex.getMessage());
        }
        StringBuilder sb = new StringBuilder();
        for (Integer line : lines) {
            // The separator goes only between lines: two lines give "A<br>B", and a single line
            // has no <br>.
            if (sb.length() > 0) {
                sb.append("<br>");
            }
            sb.append(app.getString(line));
        }
        return sb.toString();
    }

    /**
     * Maps a permission to its description string id, or null when it is not shown to the user.
     * The three storage permissions share one line.
     */
    private static Integer describe(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            return R.string.perm_camera;
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return R.string.perm_phone;
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
            return R.string.perm_storage;
        }
        return null;
    }
}
