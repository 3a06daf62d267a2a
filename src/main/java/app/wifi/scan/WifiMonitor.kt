package app.wifi.scan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager

/**
 * Listens, from its creation until [unregister], to the system's Wi-Fi broadcasts and reports
 * them to [callback]; also connects to a scanned network.
 */
class WifiMonitor(context: Context, private val callback: WifiCallback) {

    /**
     * Holds the application context, so the registration does not keep an activity alive.
     */
    private val context = context.applicationContext
    private val wifiManager = this.context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                WifiManager.WIFI_STATE_CHANGED_ACTION ->
                    when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                        WifiManager.WIFI_STATE_ENABLED -> callback.onWifiEnabled()
                        WifiManager.WIFI_STATE_DISABLED -> callback.onWifiDisabled()
                    }

                WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                    // A missing extra gives null, which falls to the else branch.
                    val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    // CONNECTING, SUSPENDED and the other states are ignored.
                    when (info?.state) {
                        NetworkInfo.State.CONNECTED -> callback.onConnected()
                        NetworkInfo.State.DISCONNECTED -> callback.onDisconnected()
                        else -> Unit
                    }
                }

                // Every supplicant state except ASSOCIATING is ignored.
                WifiManager.SUPPLICANT_STATE_CHANGED_ACTION ->
                    if (intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE) ==
                        SupplicantState.ASSOCIATING
                    ) {
                        callback.onAssociating()
                    }

                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> callback.onScanResultsAvailable()
            }
        }
    }

    init {
        // Registers as soon as the object is built. Each instance needs its own unregister(), or
        // its receiver stays registered with the application.
        this.context.registerReceiver(receiver, IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        })
    }

    /**
     * Adds and enables the configuration of [scanResult]: open when [password] is null, WPA/WPA2
     * with that password otherwise.
     */
    fun handleScanResult(scanResult: ScanResult?, password: String?) {
        // A null scan result or a null SSID returns without adding anything.
        val ssid = scanResult?.SSID ?: return
        val config = WifiConfiguration()
        // WifiConfiguration takes the SSID and the key in double quotes, so Cafe becomes "Cafe"
        // with the quotes included.
        config.SSID = "\"" + ssid + "\""
        if (password == null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        } else {
            config.preSharedKey = "\"" + password + "\""
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        }
        // addNetwork returns -1 on failure, and then nothing is enabled.
        val networkId = wifiManager.addNetwork(config)
        if (networkId != -1) {
            // true asks the system to connect to this network now.
            wifiManager.enableNetwork(networkId, true)
        }
    }

    fun unregister() {
        // Calling this twice throws IllegalArgumentException, because the receiver is no longer
        // registered.
        context.unregisterReceiver(receiver)
    }
}
