/*
 * Loads a URL or an HTML fragment into a WebView and makes its images tappable. After every page
 * finishes, the script gives each img an onclick that calls imagelistener.openImage with that
 * image's src, all the srcs joined by commas, and its index. The interface is registered under
 * that same name, so the two must change together. The progress overload installs its chrome
 * client first and then delegates.
 */
package com.norvino.baselib.utils

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

object WebUtils {

    // 点击网页图片时交给 MJavascriptInterface 预览
    private const val IMAGE_CLICK_JS = "javascript:(function(){var imgs=document.getElementsByTagName('img');" +
            "var urls=[];for(var i=0;i<imgs.length;i++){urls.push(imgs[i].src);}" +
            "for(var j=0;j<imgs.length;j++){(function(k){imgs[k].onclick=function(){" +
            "window.imagelistener.openImage(this.src,urls.join(','),k);}})(j);}})()"

    /**
     * 加载富文本或网址
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun webViewLoad(content: String, webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(MJavascriptInterface(webView.context, null), "imagelistener")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.loadUrl(IMAGE_CLICK_JS)
            }
        }
        if (content.startsWith("http://") || content.startsWith("https://")) {
            webView.loadUrl(content)
        } else {
            val html = "<html><head><meta name=\"viewport\" content=\"width=device-width\">" +
                    "<style>img{max-width:100%;height:auto;}</style></head><body>$content</body></html>"
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }
    }

    /**
     * 加载并显示进度
     */
    fun webViewLoad(content: String, webView: WebView, pb: ProgressBar) {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                pb.progress = newProgress
                pb.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }
        }
        webViewLoad(content, webView)
    }
}
