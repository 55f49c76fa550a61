/*
 * Receives one page of Music from ModeMusicListActivity's list request. Both outcomes end the
 * activity's refresh first. A successful reply appends its list to officialSongList and redraws
 * the adapter chosen by code, while a failed reply shows its message in a toast.
 */
package com.valravex.music.activity

import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class ModeMusicListActivityGetMusicListClosure(private val activity: ModeMusicListActivity, private val code: Int) :
    BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>(activity) {

    override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
        activity.finishRefresh(activity.refresh)
        if (t.isSuccess) {
            val list = t.data?.list
            // A null or empty list leaves officialSongList and every adapter untouched.
            if (list != null && list.size > 0) {
                activity.officialSongList!!.addAll(list)
                // Code 1, 2 or 3 picks the hot, official-song or album adapter; any other code
                // appends the list without redrawing.
                when (code) {
                    1 -> activity.hotAdapter?.notifyDataSetChanged()
                    2 -> activity.officialSongAdapter?.notifyDataSetChanged()
                    3 -> activity.albumAdapter?.notifyDataSetChanged()
                }
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        activity.finishRefresh(activity.refresh)
        ToastUtils.showShort(t)
    }

}
