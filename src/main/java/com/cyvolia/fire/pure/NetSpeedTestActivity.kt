/*
 * Runs a web-based speed test in a WebView and captures its download and upload figures.
 * initWebView creates the WebView, adds it to the container, installs pageClient, loads the test
 * page and registers JsBridge as "jsInterface". When the page requests a resource whose URL
 * contains resultUrl, pageClient injects a script that reads the result elements and calls
 * JsBridge, which stores both strings; isResultSent limits this to once per activity. onDestroy
 * detaches and destroys the WebView.
 */
package com.cyvolia.fire.pure

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.cyvolia.fireklee.R

class NetSpeedTestActivity : AppCompatActivity() ,View.OnClickListener{
    var webView: WebView? = null
    var webSettings : WebSettings? = null
    private val resultUrl = "https://forge.speedtest.cn/api/v2/result/store"
    private var downloadSpeed = "0"
    private var uploadSpeed = "0"

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.layout_back->finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_speed_test)
        initWebView()
        initData()
        initListeners()

    }

    private val pageClient = object : WebViewClient() {
        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            // A request to the result-store address marks the end of the test; the flag stops
            // repeat injections if that resource loads again.
            if(url?.contains(resultUrl) == true&&!isResultSent){
                // The script takes the second and fourth elements with class duty-info-content as
                // download and upload and passes their inner HTML, unparsed, to onTestFinish.
                webView?.loadUrl(
                    "javascript:" +
                        "(function() {" +
                        "var download=document.getElementsByClassName('duty-info-content')" +
                        "[1].innerHTML;\n" +
                        "var upload=document.getElementsByClassName('duty-info-content')" +
                        "[3].innerHTML;\n" +
                        "jsInterface.onTestFinish(download,upload)})()"
                )
                isResultSent = true
            }

        }
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            findViewById<LottieAnimationView>(R.id.loading).visibility = View.GONE
        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<LottieAnimationView>(R.id.loading).visibility = View.VISIBLE
        }
        // Loading the URL here and returning true keeps every link navigation inside this WebView.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            url?.let {
                view?.loadUrl(it)
            }
            return true
        }
    }
    /**
     * pageClient reads this only inside callbacks, which run after construction, so declaring it
     * after pageClient is harmless.
     */
    private var isResultSent=false
    private fun initData() {

    }

    private fun initListeners() {
    }

    override fun onStart() {
        super.onStart()
    }



    inner class JsBridge{
        /**
         * WebView calls this on its own background thread, not the main thread; it only writes the
         * two fields and touches no views.
         */
        @JavascriptInterface
        fun onTestFinish( download:String, upload:String) {
            //使用JsBridge.OnTestFinish()通知java层，并将download,upload传递。
            downloadSpeed = download
            uploadSpeed = upload
        }
    }

    fun initWebView(){
        webView = WebView(this)
        findViewById<FrameLayout>(R.id.container).addView(webView)
        webSettings = webView?.settings
        webView?.webViewClient = pageClient
        val url = "http://test.speedcheck.example/speed_test/#/"
        if (!TextUtils.isEmpty(url)) {
            webView?.loadUrl(url)
        } else {
            finish()
        }
        // The injected result script and the bridge call both need JavaScript enabled.
        webSettings?.javaScriptEnabled= true
        webSettings?.javaScriptCanOpenWindowsAutomatically =true
        webSettings?.useWideViewPort = false
        webView?.addJavascriptInterface(JsBridge(),"jsInterface")
        findViewById<LinearLayout>(R.id.layout_back).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Blanks the page and stops loading, detaches the view from its parent, then clears
        // history and destroys it; nulling the field turns later safe calls into no-ops.
        if (webView != null) {
            // 清除view
            webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView?.stopLoading()
            val webViewParent = webView?.parent
            (webViewParent as ViewGroup).removeView(webView)
            webView?.clearHistory()
            webView?.destroy()
            webView= null
        }
    }
}
