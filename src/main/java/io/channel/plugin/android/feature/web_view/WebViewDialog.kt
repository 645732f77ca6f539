/*
 * Fills a full-screen Dialog with a WebView that runs JavaScript and keeps DOM storage. The
 * WebView loads url as soon as the dialog is constructed and hands every file picker request to
 * the onShowFileChooser lambda.
 */
package io.channel.plugin.android.feature.web_view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A web page over the whole screen (an app widget's), whose file inputs ask onShowFileChooser for files.
 */
internal class WebViewDialog(
    context: Context,
    private val url: String,
    private val onShowFileChooser: (ValueCallback<Array<Uri>>, Array<String>) -> Unit,
) : Dialog(context, android.R.style.Theme_Material_Light_NoActionBar) {

    @SuppressLint("SetJavaScriptEnabled")
    private val webView = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webViewClient = WebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                onShowFileChooser(filePathCallback, fileChooserParams.acceptTypes)
                // Returning true tells the WebView that the callback will be answered, so whoever
                // receives it must eventually call filePathCallback.onReceiveValue.
                return true
            }
        }
    }

    init {
        setContentView(webView)
        webView.loadUrl(url)
    }
}
