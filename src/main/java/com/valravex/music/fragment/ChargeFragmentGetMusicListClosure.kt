/*
 * Fills one of ChargeFragment's three recommendation lists from a fetched music page, chosen by
 * the code passed in: 1 fills hotList, 2 fills officialSongList and 3 fills chooseList. Each
 * branch replaces the list's contents, caps the count and notifies the matching adapter so the
 * view redraws. Success and failure both end the pull-to-refresh animation first, and any other
 * code changes nothing.
 */
package com.valravex.music.fragment

import androidx.fragment.app.FragmentActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class ChargeFragmentGetMusicListClosure(private val fragment: ChargeFragment,
                          private val code: Int, activity: FragmentActivity
) : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>(activity) {

    override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
        // This is stopped before the result is checked, so the refresh spinner does not stay on
        // after a rejected reply.
        fragment.refreshRecom?.finishRefresh()
        if (t.isSuccess()) {
            val list = t.data?.list
            // A missing or empty list leaves the items already on screen untouched.
            if (list != null && list.size > 0) {
                when (code) {
                    1 -> {
                        fragment.hotList.clear()
                        // Caps the hot list at 12 items: with 20 fetched only the first 12 show,
                        // and with 5 fetched all five show.
                        if (list.size >= 12)
                            fragment.hotList.addAll(list.subList(0, 12))
                        else
                            fragment.hotList.addAll(list)
                        fragment.hotAdapter?.notifyDataSetChanged()
                    }
                    2 -> {
                        fragment.officialSongList.clear()
                        // The official and chosen lists are capped at 8 instead.
                        if (list.size >= 8)
                            fragment.officialSongList.addAll(list.subList(0, 8))
                        else
                            fragment.officialSongList.addAll(list)
                        fragment.officialSongAdapter?.notifyDataSetChanged()
                    }
                    3 -> {
                        fragment.chooseList.clear()
                        if (list.size >= 8)
                            fragment.chooseList.addAll(list.subList(0, 8))
                        else
                            fragment.chooseList.addAll(list)
                        fragment.albumAdapter?.notifyDataSetChanged()
                    }
                }
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        fragment.refreshRecom?.finishRefresh()
        ToastUtils.showShort(t)
    }
}
