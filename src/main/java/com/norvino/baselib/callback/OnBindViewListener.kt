package com.norvino.baselib.callback

import com.norvino.baselib.adapter.BaseViewHolder

/**
 * Data Binding个性配置接口
 */
interface OnBindViewListener {
    /**
     * ViewHolder Binding 布局
     *
     * @param viewHolder BaseViewHolder
     * @param position      当前Item的位置
     */
    fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int)
}
