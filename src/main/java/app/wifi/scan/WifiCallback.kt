package app.wifi.scan

/**
 * Wi-Fi events that [WifiMonitor] reports.
 */
interface WifiCallback {
    fun onWifiEnabled()
    fun onWifiDisabled()
    fun onConnected()
    fun onDisconnected()
    /**
     * Reported when SUPPLICANT_STATE_CHANGED_ACTION carries the new state ASSOCIATING.
     */
    fun onAssociating()
    fun onScanResultsAvailable()
}
