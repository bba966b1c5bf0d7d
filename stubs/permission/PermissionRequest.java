// Stand-in for a runtime-permission library's request builder, which the registry does not serve;
// a small working replacement that asks Android through androidx's ActivityResultRegistry.
package permission;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks permissions and asks for the missing ones from an activity.
 */
public class PermissionRequest {
    private static final AtomicInteger nextKey = new AtomicInteger();

    private final ComponentActivity activity;
    private PermissionCallback callback;
    private String[] permissions = new String[0];
    private int rationaleMessage;
    private int deniedMessage;

    private PermissionRequest(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(ComponentActivity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest setPermissionListener(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    // Shown before Android is asked; 0 shows nothing.
    public PermissionRequest setRationaleMessage(int resId) {
        this.rationaleMessage = resId;
        return this;
    }

    // Shown when a permission is refused; 0 shows nothing.
    public PermissionRequest setDeniedMessage(int resId) {
        this.deniedMessage = resId;
        return this;
    }

    /**
     * Reports granted at once when every permission is held; otherwise asks Android for the
     * missing ones and reports granted, or denied with those refused.
     */
    public void check() {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }

        if (rationaleMessage != 0) {
            Toast.makeText(activity, rationaleMessage, Toast.LENGTH_LONG).show();
        }

        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                "permission.PermissionRequest#" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher[0].unregister();
                        // A permission missing from the result (e.g. a cancelled request) counts as refused.
                        List<String> denied = new ArrayList<>();
                        for (String permission : missing) {
                            if (!Boolean.TRUE.equals(result.get(permission))) {
                                denied.add(permission);
                            }
                        }
                        if (denied.isEmpty()) {
                            callback.onPermissionGranted();
                            return;
                        }
                        callback.onPermissionDenied(denied);
                        if (deniedMessage != 0) {
                            Toast.makeText(activity, deniedMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }
}
