/*
 * Takes the image picked for a personalList entry. The first item's compressPath is passed to
 * uploadFile with 2 after dressParam is rebuilt with an empty name and type "2", and it also
 * becomes that entry's img before the adapter refresh.
 */
package com.valravex.music.fragment

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

class HeadListFragmentInitDataOnItemViewBindingOnClickViewClosure3x1x2(
    private val fragment: HeadListFragment,
    private val position: Int
) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: MutableList<LocalMedia>?) {
        // Null or empty selections, and cancelling, change nothing.
        if (result == null)
            return
        if (result.isNotEmpty()) {
            fragment.dressParam.clear()
            fragment.dressParam["name"] = ""
            fragment.dressParam["type"] = "2"
            fragment.uploadFile(2, result[0].compressPath)
            fragment.personalList[position].img = result[0].compressPath
            fragment.personalAdapter?.notifyDataSetChanged()
        }
    }

    override fun onCancel() {

    }
}
