package com.cyvolia.fire

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import com.cyvolia.fire.pure.DearAceActivity
import com.cyvolia.fire.pure.KleeFragment
import com.cyvolia.fire.pure.MainActivity
import com.cyvolia.fire.pure.MyAceActivity
import com.cyvolia.fire.pure.NetSpeedTestActivity
import com.cyvolia.fire.setting.SettingActivity
import com.cyvolia.fireklee.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KleeFragmentTest {

    private lateinit var activity: MainActivity
    private lateinit var page: KleeFragment

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        page = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as KleeFragment
        TestWifi.idle()
    }

    private fun listed() = page.wifiListAdapter.QQQoQQQooQ0().map { it.scanResult.SSID }

    private fun tap(position: Int): Intent {
        // Without measure and layout the RecyclerView creates no holders, and
        // findViewHolderForAdapterPosition returns null.
        page.binding.recyclerView.measure(0, 0)
        page.binding.recyclerView.layout(0, 0, 480, 800)
        page.binding.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The intent that the tapped row started.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Home is the current network, but Other is stronger, so the order of the list shows the
     * current network placed first.
     */
    private fun connected(rssi: Int = -70) {
        TestWifi.grantLocation()
        TestWifi.connection("Home", rssi, SupplicantState.COMPLETED)
        shadowOf(TestWifi.manager).setScanResults(listOf(TestWifi.scan("Other", -40), TestWifi.scan("Home", -60)))
    }

    @Test
    fun withoutPermissionAsksForIt() {
        start()
        // Location has not been granted yet.
        assertEquals("未授权", page.binding.statusText.text)
        assertEquals("开启权限", page.binding.openButton.text)
        assertEquals("开启权限", page.binding.connectButton.text)
        assertEquals(View.GONE, page.binding.recyclerView.visibility)
        assertTrue(page.binding.hintText.text.contains("定位权限"))

        // Wi-Fi is switched off first, so the recheck after the grant must report the switch as
        // off.
        TestWifi.manager.isWifiEnabled = false
        page.binding.openButton.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        TestWifi.grantLocation()
        // The result is delivered by hand; nothing answers the request on its own.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED)
        )
        TestWifi.idle()
        assertEquals("开关未开启", page.binding.statusText.text)
    }

    @Test
    fun wifiOffOffersToTurnItOn() {
        TestWifi.grantLocation()
        TestWifi.manager.isWifiEnabled = false
        start()
        assertEquals("开关未开启", page.binding.statusText.text)
        assertEquals("立即打开", page.binding.openButton.text)
        page.binding.connectButton.performClick()
        assertTrue(TestWifi.manager.isWifiEnabled)
    }

    @Test
    fun notConnectedListsNetworksAndOpensWifiSettings() {
        TestWifi.grantLocation()
        TestWifi.connection("", -127, SupplicantState.DISCONNECTED)
        shadowOf(TestWifi.manager).setScanResults(
            listOf(TestWifi.scan("Weak", -80), TestWifi.scan("", -30), TestWifi.scan("Strong", -50))
        )
        start()
        assertEquals("WiFi未连接", page.binding.statusText.text)
        assertEquals(View.VISIBLE, page.binding.recyclerView.visibility)
        // The empty SSID is dropped, and the rest are ordered by signal.
        assertEquals(listOf("Strong", "Weak"), listed())
        assertEquals(DearAceActivity::class.java.name, tap(0).component!!.className)
        page.binding.connectButton.performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun connectedShowsTheNetworkFirstAndOpensItsPages() {
        connected()
        start()
        assertEquals("WiFi已连接", page.binding.statusText.text)
        assertEquals("Home", page.binding.ssidText.text)
        // -70 falls inside the normal band.
        assertEquals(activity.getString(R.string.home_fragment_wifi_strength_normal), page.binding.strengthText.text)
        assertEquals(listOf("Home", "Other"), listed())

        val current = tap(0)
        assertEquals(MyAceActivity::class.java.name, current.component!!.className)
        assertEquals("Home", current.getParcelableExtra<ScanResult>("wifi")!!.SSID)
        val other = tap(1)
        assertEquals(DearAceActivity::class.java.name, other.component!!.className)
        assertEquals("Other", other.getParcelableExtra<ScanResult>("wifi")!!.SSID)

        page.binding.connectButton.performClick()
        assertEquals(NetSpeedTestActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        page.binding.settingIcon.performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun strengthBandEdges() {
        connected()
        start()
        // The tested edges put -80 in slow, -79 and -60 in normal, and -59 and 5 in fast.
        val bands = mapOf(
            -80 to R.string.home_fragment_wifi_strength_slow,
            -79 to R.string.home_fragment_wifi_strength_normal,
            -60 to R.string.home_fragment_wifi_strength_normal,
            -59 to R.string.home_fragment_wifi_strength_fast,
            5 to R.string.home_fragment_wifi_strength_fast
        )
        for ((rssi, band) in bands) {
            TestWifi.connection("Home", rssi, SupplicantState.COMPLETED)
            // The check is rerun by hand, because no broadcast is sent in this loop.
            page.checkWifiState()
            TestWifi.idle()
            assertEquals("rssi $rssi", activity.getString(band), page.binding.strengthText.text)
        }
    }

    @Test
    fun broadcastsRerunTheCheck() {
        connected()
        start()
        TestWifi.manager.isWifiEnabled = false
        // Only the broadcast triggers the recheck here; checkWifiState is not called directly.
        TestWifi.send(
            Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
        )
        assertEquals("开关未开启", page.binding.statusText.text)

        TestWifi.manager.isWifiEnabled = true
        // The connection is set before the broadcast, so the recheck reads the disconnected state.
        TestWifi.connection("", -127, SupplicantState.DISCONNECTED)
        TestWifi.networkBroadcast(NetworkInfo.State.DISCONNECTED)
        assertEquals("WiFi未连接", page.binding.statusText.text)
    }
}
