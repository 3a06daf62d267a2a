package app.permission

/**
 * onGranted is never called when every requested permission was refused.
 */
interface PermissionCallback {

    /**
     * Called with the permissions that were granted; [allGranted] is true when none was refused.
     */
    fun onGranted(permissions: MutableList<String>, allGranted: Boolean)
}
