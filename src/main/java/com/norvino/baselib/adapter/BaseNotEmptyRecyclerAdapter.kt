/*
 * Inflates one fixed layout for every row and leaves all binding to the OnBindViewListener given
 * at construction. The data list only sets the row count, so the listener must look up the item
 * for each position itself.
 */
package com.norvino.baselib.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.norvino.baselib.callback.OnBindViewListener

class BaseNotEmptyRecyclerAdapter<T>(
    private var mDataList: ArrayList<T>,
    @param:LayoutRes private val itemLayout: Int,
    private val onBindViewListener: OnBindViewListener
) : RecyclerView.Adapter<BaseViewHolder>() {

    inner class ViewHolder(item: View) : BaseViewHolder(item)

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(itemLayout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, i: Int) {
        // Only the holder and the position are passed on, not the item value.
        onBindViewListener.onItemViewBinding(viewHolder, i)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

}
