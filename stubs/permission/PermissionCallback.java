// Stand-in for a runtime-permission library's listener, which the registry does not serve; a
// small working replacement together with PermissionRequest.
package permission;

import java.util.List;

/**
 * Told the outcome of a PermissionRequest.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
