/*
 * Item click listener that ignores every clicked value, including null.
 */
package com.valravex.music.activity

import com.valravex.music.listener.OnItemClickListener

class RecomDynamicActivityInitDataClosure2 : OnItemClickListener<Int> {
    override fun onClick(t: Int?) {
    }
}
