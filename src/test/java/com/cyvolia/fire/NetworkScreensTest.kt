package com.cyvolia.fire

import android.app.Activity
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cyvolia.fire.pure.DearAceActivity
import com.cyvolia.fire.pure.MyAceActivity
import com.cyvolia.fireklee.R
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class NetworkScreensTest {

    private fun <T : Activity> open(type: Class<T>, scanResult: ScanResult): T =
        Robolectric.buildActivity(type, Intent(TestWifi.app, type).putExtra("wifi", scanResult)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.panelShown() = findViewById<View>(R.id.csl_password).visibility == View.VISIBLE

    /** Waits for the connect thread that the page starts to enable a network. */
    private fun enabledNetwork(): Int {
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(TestWifi.manager).lastEnabledNetwork == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        // Throws NullPointerException if nothing was enabled before the deadline.
        return shadowOf(TestWifi.manager).lastEnabledNetwork!!.first
    }

    @Test
    fun currentNetworkDetails() {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setLinkSpeed(72)
        // The address must show in dotted form as 192.168.1.5.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"))
        shadowOf(TestWifi.manager).setConnectionInfo(info)
        val page = open(MyAceActivity::class.java, TestWifi.scan("Home", -55, "[WPA2-PSK-CCMP][ESS]"))
        assertEquals("Home", page.text(R.id.tv_my_spider_name_show))
        assertEquals(page.getString(R.string.home_fragment_strength_normal), page.text(R.id.tv_my_spider_strength_show))
        assertEquals(page.getString(R.string.wifi_password_type_WPA2), page.text(R.id.tv_my_spider_psd_show))
        assertEquals("72 Mbps", page.text(R.id.tv_my_spider_run_show))
        assertEquals("192.168.1.5", page.text(R.id.tv_my_spider_ip_show))
        page.click(R.id.tv_my_spider_cut)
        assertTrue(page.isFinishing)
    }

    @Test
    fun openNetworkConnectsWithoutPassword() {
        val page = open(DearAceActivity::class.java, TestWifi.scan("Cafe", -45))
        // -45 maps to the fourth strength level.
        assertEquals(page.getString(R.string.wifi_strength_four), page.text(R.id.tv_my_spider_strength_show))
        assertEquals(page.getString(R.string.wifi_password_type_none), page.text(R.id.tv_my_spider_psd_show))
        page.click(R.id.tv_my_spider_stick)
        val config = shadowOf(TestWifi.manager).getWifiConfiguration(enabledNetwork())
        assertEquals("\"Cafe\"", config.SSID)
        // An open network gets key management NONE, and no password panel is shown.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
        assertFalse(page.panelShown())
        assertEquals(page.getString(R.string.my_ace_sticking), page.text(R.id.tv_my_spider_stick))
    }

    @Test
    fun savedNetworkIsReused() {
        // The network is saved first. The page must enable this same id and show no password
        // panel.
        val id = TestWifi.manager.addNetwork(WifiConfiguration().apply { SSID = "\"Saved\"" })
        val page = open(DearAceActivity::class.java, TestWifi.scan("Saved", -65, "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]"))
        assertEquals(page.getString(R.string.wifi_password_type_WPA_WPA2), page.text(R.id.tv_my_spider_psd_show))
        page.click(R.id.tv_my_spider_stick)
        assertEquals(id, enabledNetwork())
        assertFalse(page.panelShown())
    }

    @Test
    fun passwordPanelChecksAndConnects() {
        val page = open(DearAceActivity::class.java, TestWifi.scan("Office", -75, "[WPA2-PSK-CCMP][ESS]"))
        page.click(R.id.tv_my_spider_stick)
        assertTrue(page.panelShown())
        assertEquals("连接到 Office", page.text(R.id.tv_connect_wifi_name))

        val password = page.findViewById<EditText>(R.id.edt_password)
        page.click(R.id.iv_password)
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        page.click(R.id.iv_password)
        // The second tap restores the hidden password input type.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT, password.inputType)

        password.setText("draft")
        page.click(R.id.tv_wifi_cancel)
        assertFalse(page.panelShown())
        // Cancel also clears the typed draft.
        assertEquals("", password.text.toString())
        page.click(R.id.tv_my_spider_stick)

        // The checks run in this order: an empty password, then 7 characters; 8 is the shortest
        // accepted.
        page.click(R.id.tv_wifi_connect_wifi)
        assertEquals("请输入WiFi密码", ShadowToast.getTextOfLatestToast())
        password.setText("1234567")
        page.click(R.id.tv_wifi_connect_wifi)
        assertEquals("请输入8位及以上密码", ShadowToast.getTextOfLatestToast())
        password.setText("12345678")
        page.click(R.id.tv_wifi_connect_wifi)
        assertFalse(page.panelShown())
        assertEquals("", password.text.toString())
        // The key is stored in double quotes around the typed password.
        assertEquals("\"12345678\"", shadowOf(TestWifi.manager).getWifiConfiguration(enabledNetwork()).preSharedKey)

        TestWifi.connection("Office", -60, SupplicantState.COMPLETED)
        // Success needs a CONNECTED broadcast; the page then shows a toast and finishes.
        TestWifi.networkBroadcast(NetworkInfo.State.CONNECTED)
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }

    @Test
    fun failedAttemptBringsBackThePanel() {
        val page = open(DearAceActivity::class.java, TestWifi.scan("Office", -75, "[WPA2-PSK-CCMP][ESS]"))
        page.click(R.id.tv_my_spider_stick)
        page.findViewById<EditText>(R.id.edt_password).setText("wrongpass")
        page.click(R.id.tv_wifi_connect_wifi)
        enabledNetwork()
        TestWifi.send(
            Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, SupplicantState.ASSOCIATING as android.os.Parcelable)
        )
        TestWifi.networkBroadcast(NetworkInfo.State.DISCONNECTED)
        assertFalse("a disconnect within 200 ms belongs to the attempt", page.panelShown())

        // Past the 200 ms window, a disconnect counts as a failed attempt.
        Thread.sleep(250)
        TestWifi.networkBroadcast(NetworkInfo.State.DISCONNECTED)
        assertTrue(page.panelShown())
        // A failure shows a toast, brings back the panel and restores the connect label.
        assertEquals(page.getString(R.string.my_ace_stick_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(page.getString(R.string.my_ace_stick), page.text(R.id.tv_my_spider_stick))
    }
}
