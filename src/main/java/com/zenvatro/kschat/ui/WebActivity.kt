/*
 * Opens the "url" intent extra in a web view with JavaScript enabled, titled by the "title" extra
 * or else the app name; with no url the page closes at once.
 */
package com.zenvatro.kschat.ui

import android.os.Bundle
import android.widget.TextView
import com.zenvatro.kschat.R
import com.tencent.smtt.sdk.WebView

class WebActivity : BaseActivity() {

    val url: String? by lazy { intent.getStringExtra("url") }

    val title: String by lazy { intent.getStringExtra("title") ?: getString(R.string.app_name) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        setLightBar()
        findViewById<TextView>(R.id.ct_titleView).text = title
        // The title is already set, but with no address there is nothing to load, so the page
        // finishes and returns before the web view is touched.
        if (url == null) {
            finish()
            return
        }
        val webSettings = findViewById<WebView>(R.id.aw_webView).settings
        webSettings.javaScriptEnabled = true//启用JavaScript
        findViewById<WebView>(R.id.aw_webView).loadUrl(url)
    }
}
