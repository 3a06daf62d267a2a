package com.cyvolia.fire

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.wifi.SupplicantState
import android.widget.TextView
import com.cyvolia.fire.pure.KleeFragment
import com.cyvolia.fire.pure.MainActivity
import com.cyvolia.fireklee.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: Robolectric plays the phone (location granted, Wi-Fi on and not connected, two
 * networks in range), starts the app from its manifest, prints the home page and writes
 * target/home.png. Run it with `mvn -B test -Dtest=HomePageExample`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomePageExample {

    @Test
    fun start() {
        TestWifi.grantLocation()
        // An empty SSID with the DISCONNECTED supplicant state reads as Wi-Fi on but not
        // connected.
        TestWifi.connection("", -127, SupplicantState.DISCONNECTED)
        shadowOf(TestWifi.manager).setScanResults(
            listOf(TestWifi.scan("Office", -65, "[WPA2-PSK-CCMP][ESS]"), TestWifi.scan("Cafe", -50))
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestWifi.idle()
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as KleeFragment
        val text = { id: Int -> activity.findViewById<TextView>(id).text }
        println("status: " + text(R.id.status_text))
        println("buttons: " + text(R.id.connect_button) + " / " + text(R.id.open_button))
        // Expected as Cafe then Office, because the stronger signal comes first.
        println("list: " + page.wifiListAdapter.QQQoQQQooQ0().map { it.scanResult.SSID })
        val root = activity.window.decorView
        // setup() has already laid out the window, so width and height are non-zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and target/ must already exist.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/home.png")
    }
}
