package app.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Runtime permission requests: `Permissions.of(context).permission(p).request(callback)` asks
 * Android through the activity that [context] is and reports what was granted.
 */
class Permissions private constructor(private val context: Context) {

    private val permissions = mutableListOf<String>()

    fun permission(permission: String): Permissions {
        permissions.add(permission)
        return this
    }

    fun request(callback: PermissionCallback) {
        // Throws ClassCastException unless the context given to of() is a ComponentActivity.
        val activity = context as ComponentActivity
        // lateinit so that the result lambda can unregister the very launcher that delivered it.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // The identity hash gives each Permissions object its own registry key, so two requests in
        // flight do not replace each other.
        launcher = activity.activityResultRegistry.register(
            "permissions#" + System.identityHashCode(this),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            // Keeps only the permissions whose result is true.
            val granted = result.filterValues { it }.keys.toMutableList()
            // A full refusal reaches no callback at all.
            if (granted.isNotEmpty()) {
                callback.onGranted(granted, granted.size == permissions.size)
            }
        }
        launcher.launch(permissions.toTypedArray())
    }

    companion object {
        fun isGranted(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        fun of(context: Context): Permissions = Permissions(context)
    }
}
