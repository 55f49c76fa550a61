/*
 * Row holder that wraps the inflated item view and offers id-based helpers to find child views,
 * set text and attach click listeners. It also implements OnBindViewListener with an empty binding
 * body.
 */
package com.norvino.baselib.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener

open class BaseViewHolder(item: View) : RecyclerView.ViewHolder(item), OnBindViewListener {
    private val baseView = item

    /**
     * The caller picks the view type T through the expected return type.
     */
    fun <T : View> getCurrentView(id: Int): T {
        return baseView.findViewById(id)
    }

    fun setText(id: Int, content: String) {
        // A missing id yields null, so the text is silently left unset.
        baseView.findViewById<TextView>(id)?.let {
            it.text = content
        }
    }

    fun showImg(id: Int, img: String) {
        val view = baseView.findViewById<ImageView>(id)
    }

    fun setOnClickListener(id: Int, clickListener: IClickListener) {
        // The listener object must also be a View.OnClickListener, or the cast throws
        // ClassCastException.
        baseView.findViewById<View>(id).setOnClickListener(clickListener as View.OnClickListener)
    }

    fun setOnClickListener(id: Int, clickListener: View.OnClickListener) {
        baseView.findViewById<View>(id).setOnClickListener(clickListener)
    }

    fun setOnRootClickListener(clickListener: IClickListener) {
        baseView.setOnClickListener(clickListener as View.OnClickListener)
    }

    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {

    }
}
