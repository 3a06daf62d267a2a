package app.ui.util

import android.app.Activity
import android.view.View

object StatusBarHelper {

    /**
     * Sets the status bar colour; [lightStatusBar] asks for dark icons on a light bar.
     */
    fun setStatusBarColor(activity: Activity, color: Int, lightStatusBar: Boolean) {
        activity.window.statusBarColor = color
        if (lightStatusBar) {
            val decorView = activity.window.decorView
            // ORs the flag in, so a false lightStatusBar leaves a light flag set earlier still in
            // place.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
