/*
 * Handles the comment list reloaded after a post, and branches on mposition. -1 replaces the
 * popup's musicList with the returned page. -2 changes no data. Any other value fills the shared
 * AESUtil.mforumbean with the current user's profile and a fresh timestamp, then passes mposition
 * and popup.mposition1 to the adapter's setcommentList. Every branch ends in one adapter redraw,
 * but only when the response succeeds and carries a non-empty list; a failure only shows a toast.
 */
package com.valravex.music.popup

import com.valravex.music.MyApp
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.utils.DateUtils

class PopupRecomListGetCommentListRefreshAfterPost2Closure(mposition: Int, popup: PopupRecomList) : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
    private var popup : PopupRecomList = popup
    private val mposition : Int = mposition
    override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
        if (t.isSuccess) {
            if (t.data !=null &&  t.data!!.list !=null && t.data!!.list!!.isNotEmpty()) {
                if (mposition!=-1 && mposition!=-2) {
                    val item =  MyApp.userBean
                    // Each field is read from MyApp.userBean with a safe call, so when no user is
                    // held every copied field becomes null instead of throwing.
                    AESUtil.mforumbean.userId = MyApp.userBean?.id
                    AESUtil.mforumbean.nickname = MyApp.userBean?.nickname
                    AESUtil.mforumbean.headImg = MyApp.userBean?.headImg
                    AESUtil.mforumbean.commentBgImg = MyApp.userBean?.commentBackground
                    // createTime is stamped from the device clock at the moment the response
                    // arrives; it is not taken from the returned list.
                    AESUtil.mforumbean.createTime = DateUtils.toYMDHMD(System.currentTimeMillis())
                    AESUtil.mforumbean.headImgDress = MyApp.userBean?.headImgDress
                    AESUtil.mforumbean.levelName = MyApp.userBean?.levelName
                    AESUtil.mforumbean.levelNameZw = MyApp.userBean?.levelNameZw

                    popup.evaluateAdapter?.setcommentList(mposition, popup.mposition1)
                } else if (mposition==-1){
                    popup.musicList.clear()
                    popup.musicList.addAll(t.data!!.list!!)
                }
                popup.evaluateAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
