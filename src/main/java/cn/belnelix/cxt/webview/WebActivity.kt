package cn.belnelix.cxt.webview

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.belnelix.cxt.BaseActivity
import cn.belnelix.cxt.R
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUITopBar

/**
 * 网页，地址由 "url" 传入
 */
class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().onClick { finish() }
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
