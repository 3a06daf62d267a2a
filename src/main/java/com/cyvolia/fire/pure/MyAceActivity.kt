/*
 * Shows details of one Wi‑Fi network, passed in the launching intent as a ScanResult under the key
 * "wifi": its SSID, a strength label and a security label, plus link speed and IP address from the
 * WifiInfo that WifiUtils returns. onCreate fills every view once. onClick closes the screen from
 * the back icon, and from the cut text only when Wi‑Fi is enabled.
 */
package com.cyvolia.fire.pure

import app.ui.util.StatusBarHelper
import android.graphics.Color
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cyvolia.fire.utils.WifiUtils
import com.cyvolia.fireklee.R

class MyAceActivity : AppCompatActivity(),View.OnClickListener {
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_my_spider_back ->{
                finish()
            }
            R.id.tv_my_spider_cut->{
                if(!WifiUtils.isWifiEnabled(this)){
                }else{
                    finish()
                }
            }
        }
    }
    /**
     * Null when the intent has no "wifi" extra; every read uses safe calls, so the SSID text is
     * then empty.
     */
    var scanResult : ScanResult? = null
    lateinit var wifiInfo : WifiInfo
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_spider_layout)
        StatusBarHelper.setStatusBarColor(this, Color.parseColor("#FFFFFF"), true)
        wifiInfo = WifiUtils.getWifiInfo(this) as WifiInfo
        scanResult = intent?.getParcelableExtra("wifi")
        findViewById<View>(R.id.iv_my_spider_back).setOnClickListener(this)
        findViewById<View>(R.id.tv_my_spider_cut).setOnClickListener(this)
        val tvMySpider = findViewById<TextView>(R.id.tv_my_spider_name_show)
        tvMySpider.text = scanResult?.SSID
        // Maps the scan level in dBm to four bands, each range inclusive at both ends, e.g. -55
        // falls in -50 downTo -59. A null level, a positive one or one below -100 matches no
        // branch and leaves the layout's default text.
        when(scanResult?.level){
            in 0 downTo -49 ->{
                findViewById<TextView>(R.id.tv_my_spider_strength_show).text = resources.getString(
                    R.string.wifi_strength_four
                )
            }
            in -50 downTo -59 ->{
                findViewById<TextView>(R.id.tv_my_spider_strength_show).text = getString(
                    R.string.home_fragment_strength_normal
                )
            }
            in -60 downTo -69 -> {
                findViewById<TextView>(R.id.tv_my_spider_strength_show).text = resources.getString(
                    R.string.wifi_strength_one
                )
            }
            in -70 downTo -100->{
                findViewById<TextView>(R.id.tv_my_spider_strength_show).text = getString(
                    R.string.home_fragment_strength_very_slow
                )
            }
        }
        // The combined check comes first because a mixed string such as
        // "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" would also pass the single checks. Matching ignores
        // case, and "WPA2-PSK" does not contain "WPA-PSK", so a WPA2-only network reaches the
        // third branch.
        val capabilities = scanResult?.capabilities
        if (capabilities != null
            && capabilities.contains("WPA2-PSK", true)
            && capabilities.contains("WPA-PSK", true)
        ) {
            findViewById<TextView>(R.id.tv_my_spider_psd_show)
                .text = resources.getString(R.string.wifi_password_type_WPA_WPA2)
        } else if (capabilities != null && capabilities.contains("WPA-PSK", true)) {
            findViewById<TextView>(R.id.tv_my_spider_psd_show).text = resources.getString(R.string.wifi_password_type_WPA)
        } else if (capabilities != null && capabilities.contains("WPA2-PSK", true)) {
            findViewById<TextView>(R.id.tv_my_spider_psd_show).text = resources.getString(
                R.string.wifi_password_type_WPA2
            )
        } else {
            findViewById<TextView>(R.id.tv_my_spider_psd_show).text = resources.getString(R.string.wifi_password_type_none)
        }
        val myLinkSpeed = findViewById<TextView>(R.id.tv_my_spider_run_show)
        // linkSpeed is an integer in Mbps, e.g. 72 shows as "72 Mbps".
        myLinkSpeed.text = String.format("%d %s", wifiInfo.linkSpeed, "Mbps")
        val myIp = findViewById<TextView>(R.id.tv_my_spider_ip_show)
        // ipAddress is a packed int; WifiUtils.intToIp turns it into the shown text.
        myIp.text = WifiUtils.intToIp(wifiInfo.ipAddress)
    }
}
