/*
 * WebView subclass whose every constructor runs the given context through fixedContent before the
 * superclass receives it. Below API 23 (M) WebView gets a configuration-derived context instead of
 * the caller's.
 */
package com.norvino.baselib.custom

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

open class CustomWebview : WebView {

    constructor(context: Context) : super(fixedContent(context))

    constructor(context: Context, attributes: AttributeSet) : super(fixedContent(context), attributes)

    constructor(context: Context, attributes: AttributeSet, defStyleAttr: Int) :
            super(fixedContent(context), attributes, defStyleAttr)

    companion object {
        fun fixedContent(context: Context): Context {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // A new Configuration() sets no overrides, yet the result is a distinct context,
                // so WebView is never built on the caller's own.
                context.createConfigurationContext(Configuration())
            } else context

        }
    }


}
