package com.cyvolia.fire

import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.cyvolia.fire.pure.NetSpeedTestActivity
import com.cyvolia.fireklee.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The speed-test server is not here: the WebView loads nothing, so the page client is driven by hand.
 */
@RunWith(RobolectricTestRunner::class)
class NetSpeedTestActivityTest {

    @Test
    fun loadsTheSpeedTestAndReadsTheResultOnce() {
        val activity = Robolectric.buildActivity(NetSpeedTestActivity::class.java).setup().get()
        val webView = activity.findViewById<FrameLayout>(R.id.container).getChildAt(0) as WebView
        val web = shadowOf(webView)
        assertEquals("http://test.speedcheck.example/speed_test/#/", web.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertNotNull(web.getJavascriptInterface("jsInterface"))

        val loading = activity.findViewById<View>(R.id.loading)
        // The client callbacks are called directly, since no page ever loads.
        web.webViewClient.onPageStarted(webView, web.lastLoadedUrl, null)
        assertEquals(View.VISIBLE, loading.visibility)
        web.webViewClient.onPageFinished(webView, web.lastLoadedUrl)
        assertEquals(View.GONE, loading.visibility)

        val result = "https://forge.speedtest.cn/api/v2/result/store?id=7"
        // Resources other than the result URL leave the loaded URL unchanged.
        web.webViewClient.onLoadResource(webView, "http://test.speedcheck.example/app.js")
        assertEquals("http://test.speedcheck.example/speed_test/#/", web.lastLoadedUrl)
        // The result URL makes the page load a javascript: call into jsInterface.onTestFinish.
        web.webViewClient.onLoadResource(webView, result)
        assertTrue(web.lastLoadedUrl.startsWith("javascript:") && web.lastLoadedUrl.contains("jsInterface.onTestFinish"))
        // The navigation loads the new URL in the same WebView.
        web.webViewClient.shouldOverrideUrlLoading(webView, "http://test.speedcheck.example/next")
        // A second result URL injects nothing: the result is read only once.
        web.webViewClient.onLoadResource(webView, result)
        assertEquals("http://test.speedcheck.example/next", web.lastLoadedUrl)

        activity.findViewById<View>(R.id.layout_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
