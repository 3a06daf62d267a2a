/*
 * Renders a WiFi status page and routes its buttons according to that state. checkWifiState is the
 * only place a WiFiPageState is chosen, and initView, onResume, the permission callback and the
 * WifiMonitor callbacks all call it. It posts the state to pageState, and the observer then calls
 * one show method. Each show method rewrites the shared views and stores an integer tag on the
 * buttons, which onClick later reads to decide what a tap does. The list is reloaded only when a
 * not-connected or connected state is rendered.
 */
package com.cyvolia.fire.pure

import android.Manifest
import android.content.Intent
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager

import app.permission.PermissionCallback
import app.permission.Permissions
import app.wifi.databinding.FragmentKleeBinding
import app.wifi.list.BaseFragment
import app.wifi.list.WifiListAdapter
import app.wifi.scan.WifiCallback
import app.wifi.scan.WifiMonitor

import com.cyvolia.fire.base.App
import com.cyvolia.fire.setting.SettingActivity
import com.cyvolia.fire.utils.WifiUtils
import com.cyvolia.fireklee.R

/**
 * 网络信息主页面。
 *
 * 页面状态由三层条件依次决定：
 * 1. 定位权限是否已授予。
 * 2. 系统 WiFi 开关是否打开。
 * 3. WifiInfo.supplicantState 是否为 DISCONNECTED，决定显示未连接还是已连接。
 *
 * 权限回调和 WiFi 状态回调都会回到 checkWifiState 这条判断链。
 */
class KleeFragment : BaseFragment<FragmentKleeBinding>(), View.OnClickListener {

    /**
     * Each constant has exactly one show method, matched in the pageState observer.
     */
    enum class WiFiPageState {
        NO_PERMISSION,
        WIFI_SWITCH_CLOSED,
        WIFI_NOT_CONNECTED,
        WIFI_CONNECTED
    }

    // 当前页面状态，由 initView 中的观察者统一渲染。
    val pageState = MutableLiveData<WiFiPageState>()
    /**
     * The adapter is a fragment field, so it outlives a destroyed view and is reattached to the
     * new RecyclerView in initView.
     */
    val wifiListAdapter: WifiListAdapter by lazy { WifiListAdapter() }
    /**
     * A new monitor is created on every initView and unregistered in onDestroyView, so only one is
     * active per view.
     */
    private var wifiMonitor: WifiMonitor? = null

    /**
     * attachToRoot is false because the fragment manager adds the returned root to the container
     * itself.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentKleeBinding {
        return FragmentKleeBinding.inflate(inflater, container, false)
    }

    /**
     * The views are matched by identity against the binding, so clicks from any other view do
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            binding.settingIcon -> {
                startActivity(Intent(context, SettingActivity::class.java))
            }

            // openButton only ever gets tag 1 or 2. Any value other than 1, including a tag that
            // was never set, opens WiFi.
            binding.openButton -> {
                // tag 为 1 时申请定位权限，否则打开 WiFi 开关。
                if (v.tag == 1) {
                    requestLocationPermission()
                } else {
                    context?.let { WifiUtils.openWifi(it) }
                }
            }

            binding.connectButton -> {
                // connectButton 的 tag 不是装饰信息，而是不同状态下的点击分流键。
                when (v.tag) {
                    // Tag 1 is set by showPermissionDeniedState, tag 2 by showSwitchClosedState
                    // and tag 3 by showNotConnectedState.
                    1 -> requestLocationPermission()
                    2 -> context?.let { WifiUtils.openWifi(it) }
                    // The system WiFi settings screen is opened with a plain action intent because
                    // connecting is left to the user.
                    3 -> startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    else -> startActivity(Intent(activity, NetSpeedTestActivity::class.java))
                }
            }
        }
    }

    override fun initView() {
        // If the fragment is detached, setup stops here, and no listeners, observer or monitor are
        // installed.
        val context = context ?: return
        with(binding) {
            settingIcon.setOnClickListener(this@KleeFragment)
            openButton.setOnClickListener(this@KleeFragment)
            connectButton.setOnClickListener(this@KleeFragment)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = wifiListAdapter
        }
        // The connection is checked at click time, not taken from pageState, so a change not yet
        // rendered still chooses the right screen. Both activities receive the item's scanResult
        // under the key "wifi".
        wifiListAdapter.Qoo00QQ0OQ { _, _, position ->
            // 已连接时首项进入 MyAceActivity，其余 item 进入 DearAceActivity。
            val wifiItem = wifiListAdapter.QQQoQQQooQ0()[position]
            if (position == 0 && WifiUtils.isWifiConnected(context)) {
                startActivity(Intent(activity, MyAceActivity::class.java).apply {
                    putExtra("wifi", wifiItem.scanResult)
                })
            } else {
                startActivity(Intent(activity, DearAceActivity::class.java).apply {
                    putExtra("wifi", wifiItem.scanResult)
                })
            }
        }
        // The observer is tied to the view lifecycle, so rendering happens only while the view
        // is at least started.
        pageState.observe(viewLifecycleOwner) { state ->
            // 根据页面状态刷新 UI。
            when (state) {
                WiFiPageState.NO_PERMISSION -> showPermissionDeniedState()
                WiFiPageState.WIFI_SWITCH_CLOSED -> showSwitchClosedState()
                WiFiPageState.WIFI_NOT_CONNECTED -> showNotConnectedState()
                WiFiPageState.WIFI_CONNECTED -> showConnectedState()
                null -> Unit
            }
        }
        // This first check fills pageState before any monitor event arrives. onResume checks
        // again, and because postValue coalesces, only the last pending value is rendered.
        checkWifiState()
        wifiMonitor = WifiMonitor(context, object : WifiCallback {

            override fun onWifiEnabled() {
                checkWifiState()
            }

            override fun onWifiDisabled() {
                checkWifiState()
            }

            override fun onDisconnected() {
                checkWifiState()
            }

            override fun onConnected() {
                checkWifiState()
            }

            // Association and scan results do not change the state, so the list is not reloaded
            // here.
            override fun onAssociating() {}

            override fun onScanResultsAvailable() {}
        })
    }

    /**
     * super runs before the monitor is unregistered, and the reference is kept until the next
     * initView replaces it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        wifiMonitor?.unregister()
    }

    override fun onResume() {
        super.onResume()
        checkWifiState()
    }

    fun checkWifiState() {
        val context = this.context ?: return
        // Permission is checked against the fragment context, but the switch check uses
        // App.context.
        if (Permissions.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // 第一层判断是“是否有权限看 WiFi 列表”，没有权限时不继续判断开关或连接态。
            if (WifiUtils.isWifiEnabled(App.context)) {
                // 第二层判断是“系统 WiFi 开关是否打开”。
                val wifiInfo = WifiUtils.getConnectionInfo(context) as WifiInfo
                // Any supplicant state other than DISCONNECTED, for example SCANNING or
                // ASSOCIATING, is rendered as connected.
                if (wifiInfo.supplicantState == SupplicantState.DISCONNECTED) {
                    // 第三层只有在权限和开关都满足后，才区分未连接与已连接。
                    pageState.postValue(WiFiPageState.WIFI_NOT_CONNECTED)
                } else {
                    // postValue delivers on the main thread later. If two checks run before
                    // delivery, the observer sees only the second.
                    pageState.postValue(WiFiPageState.WIFI_CONNECTED)
                }
            } else {
                pageState.postValue(WiFiPageState.WIFI_SWITCH_CLOSED)
            }
        } else {
            // The switch and connection are not queried without permission.
            pageState.postValue(WiFiPageState.NO_PERMISSION)
        }
    }

    fun showPermissionDeniedState() {
        binding.statusIcon.setImageResource(R.mipmap.icon_klee_wifi_disconnect)
        binding.recyclerView.visibility = View.GONE
        binding.emptyLayout.visibility = View.VISIBLE
        binding.hintText.text = "设备权限未开启\n需要获取定位权限，才能查看WiFi列表"
        binding.openButton.text = "开启权限"
        // Both buttons carry tag 1, so either one starts the permission request.
        binding.openButton.tag = 1
        binding.statusText.text = "未授权"
        binding.ssidText.visibility = View.GONE
        binding.strengthText.visibility = View.GONE
        binding.connectButton.text = "开启权限"
        binding.connectButton.tag = 1
    }

    fun requestLocationPermission() {
        val context = this.context ?: return
        Permissions.of(context)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .request(object : PermissionCallback {
                // On denial nothing happens and the page stays in NO_PERMISSION. The visibility
                // set here is overwritten by whichever show method the re-check triggers.
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (allGranted) {
                        binding.ssidText.visibility = View.VISIBLE
                        binding.strengthText.visibility = View.VISIBLE
                        // 授权成功后重新判定页面状态。
                        checkWifiState()
                    }
                }
            })
    }

    fun showSwitchClosedState() {
        binding.statusIcon.setImageResource(R.mipmap.icon_klee_wifi_disconnect)
        binding.recyclerView.visibility = View.GONE
        binding.emptyLayout.visibility = View.VISIBLE
        binding.hintText.text = "WiFi开关未开启\n打开WiFi开关，才能查看WiFi列表"
        binding.openButton.text = "立即打开"
        // Tag 2 makes both buttons call WifiUtils.openWifi, and enabling WiFi then arrives through
        // onWifiEnabled.
        binding.openButton.tag = 2
        binding.statusText.text = "开关未开启"
        binding.ssidText.visibility = View.GONE
        binding.strengthText.visibility = View.GONE
        binding.connectButton.text = "立即打开"
        binding.connectButton.tag = 2
    }

    /**
     * openButton's text and tag are left as the previous state set them.
     */
    fun showNotConnectedState() {
        binding.recyclerView.visibility = View.VISIBLE
        binding.emptyLayout.visibility = View.GONE
        binding.statusIcon.setImageResource(R.mipmap.icon_klee_wifi_disconnect)
        binding.statusText.text = "WiFi未连接"
        binding.ssidText.visibility = View.GONE
        binding.strengthText.visibility = View.GONE
        binding.connectButton.text = "立即连接"
        // Tag 3 opens the system WiFi settings instead of connecting in-app.
        binding.connectButton.tag = 3
        loadWifiList()
    }

    fun showConnectedState() {
        binding.statusIcon.setImageResource(R.mipmap.icon_klee_wifi_connected)
        binding.statusText.text = "WiFi已连接"
        binding.recyclerView.visibility = View.VISIBLE
        binding.emptyLayout.visibility = View.GONE
        binding.ssidText.visibility = View.VISIBLE
        binding.strengthText.visibility = View.VISIBLE
        binding.connectButton.text = "WiFi测速"
        // Tag 4 has no case of its own in onClick and falls to else, which opens
        // NetSpeedTestActivity.
        binding.connectButton.tag = 4

        val connectedWifiInfo = WifiUtils.getConnectionInfo(context) as WifiInfo
        // WifiInfo returns the SSID wrapped in double quotes when it decodes as text, so a value
        // like "\"Office\"" is shown as Office.
        binding.ssidText.text = connectedWifiInfo.ssid.replace("\"", "")
        // The ranges are inclusive. For example, -85 reads slow, -70 normal and -45 fast. An rssi
        // below -100 or above 0 matches no branch and leaves the previous strength text.
        when (connectedWifiInfo.rssi) {
            in -100..-80 -> binding.strengthText.text = getString(R.string.home_fragment_wifi_strength_slow)
            in -79..-60 -> binding.strengthText.text = getString(R.string.home_fragment_wifi_strength_normal)
            in -59..0 -> binding.strengthText.text = getString(R.string.home_fragment_wifi_strength_fast)
        }
        loadWifiList()
    }

    /**
     * Called only from the two states that show the list, so the adapter's data is refreshed on
     * every such render.
     */
    fun loadWifiList() {
        wifiListAdapter.QoQOoQoQQQoo0(WifiUtils.getWifiList(App.context))
    }
}
