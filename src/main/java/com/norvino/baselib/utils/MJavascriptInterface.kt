/*
 * Bridge object exposed to WebView JavaScript. Its openImage methods start
 * WebPreviewActivityAbstract with the tapped image and the image list, launched from the
 * application instance.
 */
package com.norvino.baselib.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import com.norvino.baselib.BaseApp
import com.norvino.baselib.activity.WebPreviewActivityAbstract

class MJavascriptInterface {
    val context: Context
    val imgs: Array<String?>?

    constructor(context: Context, imgs: Array<String?>?) {
        this.context = context
        this.imgs = imgs
    }

    @JavascriptInterface
    fun openImage(img: String, urls: String) {
        val bundle = Bundle()
        bundle.putString("img", img)
        bundle.putString("imgs", urls)
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the application,
        // not on an Activity.
        BaseApp.getInstance().startActivity(Intent(BaseApp.getInstance(),
            WebPreviewActivityAbstract::class.java).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @JavascriptInterface
    fun openImage(img: String, urls: String, position: Int) {
        val bundle = Bundle()
        bundle.putString("img", img)
        bundle.putString("imgs", urls)
        // Apart from this position extra, this overload builds the same bundle as the two-argument
        // version.
        bundle.putInt("position", position)
        BaseApp.getInstance().startActivity(
            Intent(BaseApp.getInstance(),
                WebPreviewActivityAbstract::class.java
            ).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
