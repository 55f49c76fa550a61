/*
 * Open single-layout adapter in which every row reports TYPE_DATA, is inflated from itemLayout and
 * is bound by passing the holder and position to onBindViewListener. After refresh swaps in a new
 * list, getItemCount reads that list's size.
 */
package com.norvino.baselib.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.norvino.baselib.callback.OnBindViewListener

open class BaseRecyclerAdapter<T> : RecyclerView.Adapter<BaseViewHolder> {
    val TYPE_EMPTY = 1
    val TYPE_DATA = 2
    /**
     * Set only by the three-argument constructor; with the two-argument one it must be assigned
     * before the first bind, or the access throws UninitializedPropertyAccessException.
     */
    lateinit var onBindViewListener: OnBindViewListener
    var mDataList: ArrayList<T>
    private var itemLayout = 0

    inner class ViewHolder(item: View) : BaseViewHolder(item)
    inner class ViewHolder2(item: View) : BaseViewHolder(item)

    constructor(datas: ArrayList<T>, @LayoutRes layout: Int) {
        mDataList = datas
        itemLayout = layout
    }

    constructor(datas: ArrayList<T>, @LayoutRes layout: Int, bindViewListener: OnBindViewListener) {
        mDataList = datas
        itemLayout = layout
        onBindViewListener = bindViewListener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BaseViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(itemLayout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, i: Int) {
        // Only holders of the ViewHolder type, which this class's onCreateViewHolder produces,
        // reach the listener; ViewHolder2 instances are skipped.
        if (viewHolder is BaseRecyclerAdapter<*>.ViewHolder) {
            onBindViewListener.onItemViewBinding(viewHolder, i)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return TYPE_DATA
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    // 替换数据源并刷新全部条目
    fun refresh(mDataList: ArrayList<T>) {
        this.mDataList = mDataList
        notifyDataSetChanged()
    }

}
