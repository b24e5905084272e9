/*
 * Wraps a WebView that scales page images to the view width and routes certain URLs out of the
 * page instead of loading them. Construction runs initWebView once, which resets density through
 * ScreenAutoHelper, sets the layout, installs the URL-routing client and enables JavaScript, DOM
 * storage and geolocation. URLs containing the fixed external fragment are started as intents, and
 * URLs with the app callback scheme are handed to the listener set through urlCallback. Every
 * other URL loads in this same view. On detach, ScreenAutoHelper is activated again.
 */
package com.mx.lorrero.ui.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import vc.xandroid.core.utils.ScreenAutoHelper

class MyWebView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : WebView(context, attributeSet, defStyle) {

    /**
     * Checked with isInitialized before every invoke, so URLs reach a caller only after
     * urlCallback has been called.
     */
    private lateinit var onUrlCallbackListener: (String) -> Unit

    init {
        this.initWebView()
    }

    override fun setOverScrollMode(mode: Int) {
        super.setOverScrollMode(mode)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ScreenAutoHelper.getInstance().activate()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        ScreenAutoHelper.getInstance().resetDensity(context, 750f)
        ScreenAutoHelper.getInstance().activate()
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setLayoutParams(layoutParams) //参数一支持对当前webview设置宽高
        setWebViewClient(object : WebViewClient() {
            // Always returns true, so the WebView never navigates on its own. Plain URLs are
            // loaded back into this view explicitly.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                var intent: Intent? = null
                if (isAliScheme(url)) {
                    try {
                        // Component and selector are cleared so the parsed intent resolves only
                        // through its action and data. Any exception, such as a parse error or no
                        // matching activity, is swallowed, and the listener is then not called.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent!!.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        context.startActivity(intent)
                        if (this@MyWebView::onUrlCallbackListener.isInitialized) {
                            onUrlCallbackListener.invoke(url)
                        }
                    } catch (e: Exception) {

                    }
                } else if (isAppScheme(url)) {
                    if (this@MyWebView::onUrlCallbackListener.isInitialized) {
                        onUrlCallbackListener.invoke(url)
                    }
                } else {
                    view.loadUrl(url)
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                imgReset(view)
            }

            private fun imgReset(view: WebView) {
                // Runs after each page finishes loading, capping every img at 100% width with
                // automatic height so large images shrink to the view width.
                view.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{" +
                        "var img = objs[i];       " + "img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                        "}" +
                        "})()")
            }
        })

        // The context is cast to Activity here, so this view is expected to be created with an
        // Activity context. If the version string cannot be parsed, the version reads as 0 and the
        // flag is skipped.
        if (getPhoneAndroidSDK() >= 14) {
            (context as Activity).window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        var webSettings: WebSettings = settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true//支持自动打开新窗口
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(true)
    }

    fun isAliScheme(url: String): Boolean {
        return url.contains("platformapi/startapp")
    }

    fun isAppScheme(url: String): Boolean {
        return url.contains("appscheme://www.callback.example")
    }

    private fun getPhoneAndroidSDK(): Int {
        var version = 0
        try {
            // Parses the string SDK field. On a NumberFormatException the method returns 0.
            version = Build.VERSION.SDK.toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return version
    }


    fun pause() {
        try {
            // Calls onPause and onResume by reflection. Any failure is printed and otherwise
            // ignored.
            javaClass.getMethod("onPause").invoke(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun resume() {
        try {
            javaClass.getMethod("onResume").invoke(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun loadData(data: String) {
        // Uses a null base URL and no history URL, with the content treated as UTF-8 HTML.
        this.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
    }

    fun urlCallback(callback: (String) -> Unit) {
        // Stores the listener, and a later call replaces it.
        this.onUrlCallbackListener = callback
    }
}
