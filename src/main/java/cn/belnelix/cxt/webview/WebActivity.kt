/*
 * Shows the page named by the "url" extra with JavaScript enabled, and exposes an object named
 * android to it. When the page calls vehicleSelected with JSON, the car is parsed with Gson,
 * posted on the vehicle-selected bus key, and the activity closes.
 */
package cn.belnelix.cxt.webview

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.belnelix.cxt.BaseActivity
import cn.belnelix.cxt.R
import cn.belnelix.cxt.entity.bean.Car
import cn.belnelix.cxt.utils.EventBusKeys
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUITopBar

/**
 * 网页，地址由 "url" 传入；车型选择页通过 android.vehicleSelected(json) 交回所选车辆
 */
class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().onClick { finish() }
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun vehicleSelected(json: String) {
                LiveEventBus.get<Car>(EventBusKeys.VEHICLE_SELECTED).post(Gson().fromJson(json, Car::class.java))
                // JavaScript interface calls arrive off the UI thread, so finish is posted to it.
                // The car is posted to the bus before the activity closes.
                runOnUiThread { finish() }
            }
        }, "android")
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
