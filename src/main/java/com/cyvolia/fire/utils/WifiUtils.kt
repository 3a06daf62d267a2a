package com.cyvolia.fire.utils

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import app.wifi.list.WifiItem

object WifiUtils {

    private fun wifiManager(context: Context): WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun isWifiEnabled(context: Context): Boolean = wifiManager(context).isWifiEnabled

    fun openWifi(context: Context) {
        wifiManager(context).isWifiEnabled = true
    }

    /**
     * A null context gives null instead of throwing.
     */
    fun getConnectionInfo(context: Context?): WifiInfo? = context?.let { wifiManager(it).connectionInfo }

    fun getWifiInfo(context: Context): WifiInfo? = getConnectionInfo(context)

    /**
     * Throws when there is no connection info, because null cannot be cast to WifiInfo.
     */
    fun getCurrentWifi(context: Context): WifiInfo = getConnectionInfo(context) as WifiInfo

    /**
     * The home page's rule: Wi-Fi on and any supplicant state but DISCONNECTED.
     */
    fun isWifiConnected(context: Context): Boolean =
        isWifiEnabled(context) && getConnectionInfo(context)?.supplicantState != SupplicantState.DISCONNECTED

    private fun scanResults(context: Context): List<ScanResult> =
        wifiManager(context).scanResults.orEmpty().filter { !it.SSID.isNullOrEmpty() }
            .sortedByDescending { it.level }

    /**
     * Connection info gives the SSID in quotes while scan results give it bare; stripping the
     * quotes lets the two be compared.
     */
    private fun unquote(ssid: String?): String? = ssid?.replace("\"", "")

    /**
     * The strongest scan result of the current network, or null.
     */
    fun getCurrentScanResult(context: Context): ScanResult? {
        val ssid = unquote(getConnectionInfo(context)?.ssid)
        // The list is sorted by level, so the first match is the strongest.
        return scanResults(context).firstOrNull { it.SSID == ssid }
    }

    /**
     * Scanned networks by signal; while connected, the current network first.
     */
    fun getWifiList(context: Context): List<WifiItem> {
        val current = if (isWifiConnected(context)) getCurrentScanResult(context) else null
        // Compared by identity, so only that one result is removed; other results with the same
        // SSID stay in the list.
        val others = scanResults(context).filter { it !== current }
        // For example, connected to Home with Other at -40 and Home at -60, the list is Home,
        // Other.
        return (listOfNotNull(current) + others).map { WifiItem(it) }
    }

    fun getConfiguredNetwork(ssid: String?, context: Context): WifiConfiguration? {
        if (ssid == null) return null
        return wifiManager(context).configuredNetworks.orEmpty()
            .firstOrNull { unquote(it.SSID) == unquote(ssid) }
    }

    fun connect(config: WifiConfiguration, context: Context): Boolean =
        wifiManager(context).enableNetwork(config.networkId, true)

    /**
     * WifiInfo's little-endian IPv4 address as a dotted quad.
     */
    fun intToIp(ip: Int): String =
        "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip ushr 24}"
}
