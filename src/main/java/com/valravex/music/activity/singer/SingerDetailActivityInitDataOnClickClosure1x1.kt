/*
 * Receives images picked with the picture selector, replaces the activity's selectList with their
 * compressed paths, closes popupMusicDetail and uploads a path; a null result or a cancel does
 * nothing.
 */
package com.valravex.music.activity.singer

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

class SingerDetailActivityInitDataOnClickClosure1x1(private var activity: SingerDetailActivity):OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: MutableList<LocalMedia>?) {
        if(result==null){
            return
        }
        activity?.selectList?.clear()
        for(media in result){
            activity?.selectList?.add(media.compressPath)
        }
        activity?.popupMusicDetail?.dismiss()
        // Only index 0 is uploaded, even when several items were picked.
        if(activity.selectList.size>0) {
            activity.uploadFile(activity.selectList.get(0))
        }
    }

    override fun onCancel() {
    }
}
