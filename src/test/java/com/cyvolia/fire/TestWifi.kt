package com.cyvolia.fire

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

/**
 * The phone's Wi-Fi for the tests, set through Robolectric's shadows.
 */
object TestWifi {
    /**
     * A getter rather than a stored value, because Robolectric builds a new application for each
     * test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    val manager: WifiManager get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    fun scan(ssid: String, level: Int, capabilities: String = "[ESS]") = ScanResult().apply {
        SSID = ssid
        this.level = level
        this.capabilities = capabilities
    }

    fun connection(ssid: String, rssi: Int, state: SupplicantState) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setRssi(rssi)
        shadowOf(info).setSupplicantState(state)
        // Replaces the whole connection info, so fields from an earlier call do not carry over.
        shadowOf(manager).setConnectionInfo(info)
    }

    fun networkBroadcast(state: NetworkInfo.State) = send(
        Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
            WifiManager.EXTRA_NETWORK_INFO,
            ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)
        )
    )

    fun send(intent: Intent) {
        app.sendBroadcast(intent)
        // Robolectric queues broadcasts on the main looper; without idling, receivers have not run
        // when send returns.
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
