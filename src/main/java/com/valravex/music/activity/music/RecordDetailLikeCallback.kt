/*
 * When the result is "1", switches the activity to the liked item's record by setting recordId and
 * reloading the record detail; other results are ignored.
 */
package com.valravex.music.activity.music

import com.norvino.baselib.callback.OnCallback

class RecordDetailLikeCallback(private val activity: MusicRecordDetailActivity, private val position: Int) : OnCallback<String> {
    override fun callback(t: String?) {
        if (t == "1") {
            activity.recordId = activity.likeList[position].id.toString()
            activity.getRecordDetail()
        }
    }
}
