// Stand-in for Nammu (runtime permissions): told whether a requested permission was granted.
package pl.tajchert.nammu;

/**
 * Receives a request's outcome.
 */
public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
