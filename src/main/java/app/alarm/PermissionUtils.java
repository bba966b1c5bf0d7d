/*
 * Groups permission constants and checks runtime permissions. It defines permission lists for
 * storage, media audio and phone state, plus lookup tables from a permission to its group and from
 * a group to a label string resource. The missing-permission check goes through checkPermission,
 * which treats everything as granted below API 23. getPermissionStatus reduces that check to one
 * granted or denied value.
 */
package app.alarm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.calvemex.android.alarmfree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PermissionUtils {

    public static final String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] mediaPermissions = new String[] {
            Manifest.permission.READ_MEDIA_AUDIO
    };

    public static final String[] phoneStoragePermissions = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * getMissingPermissions walks this list, so adding a permission here adds it to the
     * missing-permission check.
     */
    public static final List<String> phoneStatePermissions = Arrays.asList(
            new String[] {
                    Manifest.permission.READ_PHONE_STATE
            });

    /**
     * Maps a permission name to its platform permission group; several permissions can share one
     * group, such as the two contacts permissions.
     */
    private static final ConcurrentHashMap<String, String> permissionGroups = new ConcurrentHashMap<>();
    /**
     * Maps a permission group name to the string resource for its label. Each group value in
     * permissionGroups has an entry here.
     */
    private static final ConcurrentHashMap<String, Integer> groupLabels;

    static {
        permissionGroups.put("android.permission.CAMERA", "android.permission-group.CAMERA");
        permissionGroups.put("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS");
        permissionGroups.put("android.permission.WRITE_CONTACTS", "android.permission-group.CONTACTS");
        permissionGroups.put("android.permission.ACCESS_FINE_LOCATION", "android.permission-group.LOCATION");
        permissionGroups.put("android.permission.ACCESS_COARSE_LOCATION", "android.permission-group.LOCATION");
        permissionGroups.put("android.permission.READ_PHONE_STATE", "android.permission-group.PHONE");
        permissionGroups.put("android.permission.CALL_PHONE", "android.permission-group.PHONE");
        permissionGroups.put("android.permission.READ_CALL_LOG", "android.permission-group.PHONE");
        permissionGroups.put("android.permission.WRITE_CALL_LOG", "android.permission-group.PHONE");
        permissionGroups.put("android.permission.USE_SIP", "android.permission-group.PHONE");
        permissionGroups.put("android.permission.PROCESS_OUTGOING_CALLS", "android.permission-group.PHONE");
        permissionGroups.put("android.permission.RECEIVE_SMS", "android.permission-group.SMS");
        permissionGroups.put("android.permission.SEND_SMS", "android.permission-group.SMS");
        permissionGroups.put("android.permission.READ_SMS", "android.permission-group.SMS");
        permissionGroups.put("android.permission.RECEIVE_WAP_PUSH", "android.permission-group.SMS");
        permissionGroups.put("android.permission.RECEIVE_MMS", "android.permission-group.SMS");
        permissionGroups.put("android.permission.READ_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
        permissionGroups.put("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission-group.STORAGE");

        groupLabels = new ConcurrentHashMap<>();
        groupLabels.put("android.permission-group.CAMERA", R.string.permission_group_camera);
        groupLabels.put("android.permission-group.CONTACTS", R.string.permission_group_contacts);
        groupLabels.put("android.permission-group.LOCATION", R.string.permission_group_location);
        groupLabels.put("android.permission-group.PHONE", R.string.permission_group_phone);
        groupLabels.put("android.permission-group.SMS", R.string.permission_group_sms);
        groupLabels.put("android.permission-group.STORAGE", R.string.permission_group_storage);
    }

    public static boolean needsPermissionCheck(Context context) {
        // The context is not used. Runtime permissions start at API 23 (M), so only the SDK level
        // matters.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int getPermissionStatus(Context context) {
        // Granted only when nothing is missing. With READ_PHONE_STATE denied, the array has one
        // entry and the result is PERMISSION_DENIED.
        if (getMissingPermissions(context).length == 0) {
            return PackageManager.PERMISSION_GRANTED;
        } else {
            return PackageManager.PERMISSION_DENIED;
        }
    }

    public static int checkPermission(Context context, String permission) {
        if (needsPermissionCheck(context)) {
            // Delegates to ContextCompat.checkSelfPermission, which gives PERMISSION_GRANTED or
            // PERMISSION_DENIED.
            return ContextCompat.checkSelfPermission(context, permission);
        } else {
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    public static String[] getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<>();

        for (String permission : phoneStatePermissions) {
            if (checkPermission(context, permission)
                    == PackageManager.PERMISSION_DENIED) {
                missing.add(permission);
            }
        }

        // Copies into an array sized exactly to the list, so an empty result is a zero-length
        // array, not null.
        String[] missingArray = new String[missing.size()];
        missing.toArray(missingArray);

        return missingArray;
    }

}
