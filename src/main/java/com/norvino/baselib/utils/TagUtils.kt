/*
 * Fills layouts with small TextView tags built from string lists. Both addTag overloads set the
 * WarpLinearLayout spacing to 10dp and then append one padded label with a rounded background per
 * string; the second overload also reports the tapped label's index through OnCallback.
 * addSingleTag appends grey one-line labels to a plain LinearLayout. None of the methods removes
 * existing children, so a second call on the same layout adds a second set of tags.
 */
package com.norvino.baselib.utils

import android.graphics.Color
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.norvino.baselib.BaseApp
import com.norvino.baselib.R
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.WarpLinearLayout

object TagUtils {



    fun addTag(
        warpLayout: WarpLinearLayout,
        txtList: MutableList<String>
    ) {
        warpLayout.setGrivate(3)
        warpLayout.setHorizontal_Space(SizeUtils.dp2px(10f))
        warpLayout.setVertical_Space(SizeUtils.dp2px(10f))
        for (s in txtList) {
            // The view is created with the application context, so it does not take the activity's
            // theme.
            val textView = TextView(BaseApp.getInstance())
            textView.textSize = 12f
            textView.setTextColor(Color.BLACK)
            // pdLR and pdTB are declared further down but are set when the object is initialized,
            // before any of its methods runs.
            textView.setPadding(pdLR, pdTB, pdLR, pdTB)
            textView.text = s
            textView.setBackgroundResource(R.drawable.bg_arc_white_10)
            warpLayout.addView(textView)
        }
    }

    fun addTag(
        warpLayout: WarpLinearLayout,
        txtList: MutableList<String>,
        onCallback: OnCallback<Int>?
    ) {
        warpLayout.setGrivate(3)
        warpLayout.setHorizontal_Space(SizeUtils.dp2px(10f))
        warpLayout.setVertical_Space(SizeUtils.dp2px(10f))
        for (i in txtList.indices) {
            val textView = TextView(BaseApp.getInstance())
            textView.textSize = 12f
            textView.setTextColor(Color.parseColor("#333333"))
            textView.setPadding(pdLR, pdTB, pdLR, pdTB)
            textView.text = txtList[i]
            textView.setBackgroundResource(R.drawable.bg_arc_white_10)
            // i is captured separately on each iteration, so each label reports its own position,
            // e.g. tapping the third tag gives 2.
            textView.setOnClickListener {
                if (onCallback != null) {
                    onCallback.callback(i)
                }
            }
            warpLayout.addView(textView)
        }
    }

    /**
     * 10dp horizontal and 3dp vertical padding, converted to pixels once and shared by both addTag
     * overloads.
     */
    private val pdLR = SizeUtils.dp2px(10f)
    private val pdTB = SizeUtils.dp2px(3f)

    fun addSingleTag(linTag: LinearLayout, tagList: MutableList<String>) {
        val pd = SizeUtils.dp2px(5f)
        for (s in tagList) {
            val textView = TextView(BaseApp.getInstance())
            textView.textSize = 10f
            textView.text = s
            // Together with the ellipsize setting, a long tag is cut to one line that ends in an
            // ellipsis.
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setTextColor(Color.parseColor("#666666"))
            textView.setBackgroundColor(Color.parseColor("#F6F6F6"))
            val l = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // A 5dp right margin separates neighbouring tags; the last tag keeps it too.
            l.setMargins(0, 0, pd, 0)
            textView.setPadding(pd, 0, pd, 0)
            textView.layoutParams = l
            linTag.addView(textView)
        }
    }

}
