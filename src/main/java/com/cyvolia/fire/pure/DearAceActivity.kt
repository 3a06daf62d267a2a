/*
 * Shows details of one scanned Wi-Fi network passed in the intent and lets the user connect to it
 * with a saved configuration, with no password, or with a typed password of at least 8 characters.
 * Connection work runs on plain background threads through WifiMonitor or WifiUtils. The activity
 * registers itself as the monitor's WifiCallback, and its callback methods handle the outcome. The
 * connecting flag, connectAttempts and lastAttemptTime are shared between click handling and those
 * callbacks: clicks reset the count, onAssociating counts and timestamps, onConnected finishes on
 * a matching SSID, and onDisconnected reopens the password panel after a first failed attempt.
 */
package com.cyvolia.fire.pure

import app.framework.base.activity.BaseActivity
import app.wifi.scan.WifiCallback
import app.wifi.scan.WifiMonitor
import app.ui.util.StatusBarHelper

import notice.toast.widget.ToastHelper

import android.graphics.Color
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cyvolia.fire.utils.WifiUtils
import com.cyvolia.fireklee.R

class DearAceActivity : BaseActivity(), View.OnClickListener, WifiCallback {

    /**
     * Created in onCreate with this activity as its callback and unregistered in onDestroy; the
     * companion helpers call it from worker threads.
     */
    private lateinit var wifiMonitor: WifiMonitor

    /**
     * Network read from the intent extra "wifi"; it stays null when the extra is missing, and that
     * null is then passed on to the monitor when connecting.
     */
    private var scanResult: ScanResult? = null
    private var passwordVisible = false
    /**
     * Starts true and is cleared only when the capabilities string has no PSK marker, which routes
     * the confirm button to an open-network connect.
     */
    private var needsPassword = true
    /**
     * Counts onAssociating calls since the last connect click; onDisconnected acts only when it
     * equals 1.
     */
    private var connectAttempts = 0
    /**
     * Time of the latest onAssociating, compared against in onDisconnected.
     */
    private var lastAttemptTime = 0L
    /**
     * Set while a connect is in flight so repeated taps on the confirm button are ignored; cleared
     * on the failure paths and on a non-matching onConnected.
     */
    private var connecting = false

    /**
     * Bound in onCreate; tvConfirm is also written by the companion's resetConfirmText.
     */
    lateinit var tvConfirm: TextView
    lateinit var ivPassword: ImageView
    lateinit var passwordEdit: EditText

    /**
     * Left empty: scan updates do not change this screen.
     */
    override fun onScanResultsAvailable() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setStatusBarColor(this, Color.parseColor("#FFFFFF"), true)
        wifiMonitor = WifiMonitor(this, this)
        scanResult = intent?.getParcelableExtra<ScanResult?>("wifi")

        findViewById<View>(R.id.iv_dear_spider_back).setOnClickListener(this@DearAceActivity)
        findViewById<TextView>(R.id.tv_my_spider_name_show).text = scanResult?.SSID
        // Maps the RSSI in dBm to a label: 0 to -49, -50 to -59, -60 to -69 and -70 to -100, so
        // -55 lands in the second range. A null scan result, a positive level or one below -100
        // matches no branch and leaves the label unchanged.
        when (scanResult?.level) {
            in 0 downTo -49 -> {
                findViewById<TextView>(R.id.tv_my_spider_strength_show).text =
                    resources.getString(R.string.wifi_strength_four)
            }

            in -50 downTo -59 -> {
                findViewById<TextView>(R.id.tv_my_spider_strength_show).text =
                    getString(R.string.home_fragment_strength_normal)
            }

            in -60 downTo -69 -> {
                findViewById<TextView>(R.id.tv_my_spider_strength_show).text =
                    resources.getString(R.string.wifi_strength_one)
            }

            in -70 downTo -100 -> {
                findViewById<TextView>(R.id.tv_my_spider_strength_show).text =
                    getString(R.string.home_fragment_strength_very_slow)
            }
        }

        // Order matters: a string with both markers, such as [WPA-PSK-CCMP][WPA2-PSK-CCMP], must
        // hit the combined branch before either single check, and since "WPA2-PSK" does not
        // contain "WPA-PSK", a WPA2-only string reaches the third branch; matching ignores case.
        val capabilities = scanResult?.capabilities
        when {
            capabilities != null && capabilities.contains("WPA2-PSK", true) && capabilities.contains("WPA-PSK", true) -> {
                findViewById<TextView>(R.id.tv_my_spider_psd_show).text =
                    resources.getString(R.string.wifi_password_type_WPA_WPA2)
            }

            capabilities != null && capabilities.contains("WPA-PSK", true) -> {
                findViewById<TextView>(R.id.tv_my_spider_psd_show).text =
                    resources.getString(R.string.wifi_password_type_WPA)
            }

            capabilities != null && capabilities.contains("WPA2-PSK", true) -> {
                findViewById<TextView>(R.id.tv_my_spider_psd_show).text =
                    resources.getString(R.string.wifi_password_type_WPA2)
            }

            else -> {
                // Null capabilities or any string without either PSK marker lands here and is
                // treated as needing no password.
                needsPassword = false
                findViewById<TextView>(R.id.tv_my_spider_psd_show).text =
                    resources.getString(R.string.wifi_password_type_none)
            }
        }

        tvConfirm = findViewById(R.id.tv_my_spider_stick)
        ivPassword = findViewById(R.id.iv_password)
        passwordEdit = findViewById(R.id.edt_password)
        tvConfirm.setOnClickListener(this)
        ivPassword.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wifi_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wifi_connect_wifi).setOnClickListener(this)

        // Recolors the connect label at the same 8-character minimum that the connect click
        // enforces, so the color tracks whether submit will pass the length check.
        passwordEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length >= 8) {
                    findViewById<TextView>(R.id.tv_wifi_connect_wifi).setTextColor(
                        resources.getColor(R.color.color_289FFE)
                    )
                } else {
                    findViewById<TextView>(R.id.tv_wifi_connect_wifi).setTextColor(
                        resources.getColor(R.color.color_666666)
                    )
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_dear_spider_layout

    /**
     * Both SSIDs have double quotes stripped so a quoted SSID from the current connection still
     * equals the scan result's plain one. A match shows a success toast and closes the screen.
     * Otherwise the flag is cleared so the user can retry, and the name label is restored, falling
     * back to the current scan result only when no network was passed in.
     */
    override fun onConnected() {
        if (WifiUtils.getCurrentWifi(this).ssid.replace("\"", "") == scanResult?.SSID?.replace(
                "\"",
                ""
            )
        ) {
            ToastHelper.make(this, "连接成功").show()
            finish()
        } else {
            connecting = false
            val currentScanResult = WifiUtils.getCurrentScanResult(this)
            if (scanResult != null) {
                findViewById<TextView>(R.id.tv_my_spider_name_show).text = scanResult?.SSID
            } else {
                findViewById<TextView>(R.id.tv_my_spider_name_show).text = currentScanResult?.SSID
            }
            tvConfirm.text = getString(R.string.my_ace_stick)
        }
    }

    override fun onWifiDisabled() {

    }

    override fun onWifiEnabled() {

    }

    /**
     * Acts only when the password panel is hidden and exactly one association has been counted
     * since the last click. Example: a click resets the count to 0, onAssociating raises it to 1,
     * and a disconnect 500 ms later opens the panel, shows the failure toast and re-enables the
     * button. A second association makes the count 2, so later disconnects change nothing.
     */
    override fun onDisconnected() {
        // 上一次尝试连接的动作和这一次回调的触发间隔小于200ms的话，说明这不是connect wifi的提示
        if (System.currentTimeMillis() - lastAttemptTime < 200) {
            return
        }
        if (findViewById<ConstraintLayout>(R.id.csl_password).visibility == View.GONE) if (connectAttempts == 1) {
            findViewById<ConstraintLayout>(R.id.csl_password).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_connect_wifi_name).text = resources.getString(
                R.string.my_ace_stick_who,
                scanResult?.SSID
            )
            ToastHelper.make(this, getString(R.string.my_ace_stick_failed)).show()
            tvConfirm.text = getString(R.string.my_ace_stick)
            connecting = false
        }
    }

    /**
     * Records each association so onDisconnected can count attempts and filter out disconnects
     * reported right after one.
     */
    override fun onAssociating() {
        lastAttemptTime = System.currentTimeMillis()
        connectAttempts++
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Ignored while a connect is running; otherwise the attempt count is reset so the next
            // onAssociating starts at 1.
            R.id.tv_my_spider_stick -> {
                if (connecting) {
                    return
                }
                connectAttempts = 0

                // For secured networks a saved WifiConfiguration for the SSID is used directly on
                // a worker thread; without one, the password panel is opened instead.
                if (needsPassword) {
                    val wifiConfig =
                        WifiUtils.getConfiguredNetwork(
                            scanResult?.SSID, this
                        )
                    if (wifiConfig != null) {
                        connecting = true
                        // The connect call runs off the main thread, and a failure is posted back
                        // through runOnUiThread in connectWithConfiguration.
                        Thread { connectWithConfiguration(this@DearAceActivity, wifiConfig) }.start()
                        tvConfirm.text = getString(R.string.my_ace_sticking)
                    } else {
                        findViewById<TextView>(R.id.tv_connect_wifi_name).text =
                            resources.getString(R.string.my_ace_stick_who, scanResult?.SSID)
                        findViewById<ConstraintLayout>(R.id.csl_password).visibility =
                            View.VISIBLE
                    }
                } else {
                    connecting = true
                    // Open network: the scan result goes to the monitor with a null password.
                    Thread { connectWithoutPassword(this@DearAceActivity) }.start()
                    tvConfirm.text = getString(R.string.my_ace_sticking)
                }
            }

            // Toggles between masked and visible input; the selection is set after the last
            // character once the input type changes.
            R.id.iv_password -> {
                if (passwordVisible) {
                    ivPassword.background = resources.getDrawable(R.mipmap.icon_password_hide)
                    passwordEdit.inputType =
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    passwordEdit.setSelection(passwordEdit.text.length)
                    passwordVisible = false
                } else {
                    ivPassword.background = resources.getDrawable(R.mipmap.icon_password_show)
                    passwordEdit.inputType =
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    passwordEdit.setSelection(passwordEdit.text.length)
                    passwordVisible = true
                }
            }

            // Closes the password panel, clears the typed password and hides the keyboard without
            // connecting.
            R.id.tv_wifi_cancel -> {
                findViewById<ConstraintLayout>(R.id.csl_password).visibility = View.GONE
                passwordEdit.setText("")
                (getSystemService(
                    INPUT_METHOD_SERVICE
                ) as InputMethodManager).hideSoftInputFromWindow(
                    window.decorView.windowToken,
                    0
                )
            }

            // Requires a non-empty password of at least 8 characters; each failed check shows a
            // toast and returns with the panel still open.
            R.id.tv_wifi_connect_wifi -> {
                connectAttempts = 0
                val pwd = passwordEdit.text.toString()
                if (TextUtils.isEmpty(pwd)) {
                    ToastHelper.make(this, "请输入WiFi密码").show()
                    return
                }
                if (pwd.length < 8) {
                    ToastHelper.make(this, "请输入8位及以上密码").show()
                    return
                }

                // pwd was read before the field is cleared below, so the worker thread still gets
                // the typed value, while a panel reopened by onDisconnected starts empty.
                connecting = true
                Thread { connectWithPassword(this@DearAceActivity, pwd) }.start()


                tvConfirm.text = getString(R.string.my_ace_sticking)
                passwordEdit.setText("")
                findViewById<ConstraintLayout>(R.id.csl_password).visibility = View.GONE
                (getSystemService(
                    INPUT_METHOD_SERVICE
                ) as InputMethodManager).hideSoftInputFromWindow(
                    window.decorView.windowToken,
                    0
                )
            }

            R.id.iv_dear_spider_back -> {
                finish()
            }
        }
    }

    /**
     * Helpers take the activity explicitly and run on the worker threads started in onClick; as
     * companion members they can read and write its private fields.
     */
    companion object {
        private fun connectWithPassword(activity: DearAceActivity, pwd: String) {
            activity.wifiMonitor.handleScanResult(activity.scanResult, pwd)
        }

        private fun connectWithoutPassword(activity: DearAceActivity) {
            activity.wifiMonitor.handleScanResult(activity.scanResult, null)
        }

        private fun connectWithConfiguration(
            activity: DearAceActivity, wifiConfig: WifiConfiguration
        ) {
            // Only a false result from WifiUtils.connect resets the button here; otherwise the
            // connecting state is left for the WifiCallback methods to resolve.
            if (!WifiUtils.connect(wifiConfig, activity)) {
                activity.runOnUiThread {
                    resetConfirmText(activity)
                }
            }
        }

        /**
         * Touches a view, so it runs on the main thread; clearing connecting lets the confirm
         * button start a new attempt.
         */
        private fun resetConfirmText(activity: DearAceActivity) {
            activity.tvConfirm.text = activity.getString(R.string.my_ace_stick)
            activity.connecting = false
        }
    }

    /**
     * Pairs with the WifiMonitor construction in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        wifiMonitor.unregister()
    }
}
