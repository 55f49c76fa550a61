/*
 * On success, stores the whole ResultBean as JSON under the ad key. Unsuccessful results and
 * failures leave any previously saved value untouched.
 */
package com.valravex.music

import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.ResultBean
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.utils.GsonUtils
import com.norvino.baselib.utils.SharePreUtils

/**
 * 引导页广告列表：保存下来，下次启动时由 WelcomeActivity 读取
 */
class HomeAdSubscriber : BaseObservableSubscriber<ResultBean<MutableList<BannerBean>?>>() {
    override fun onSuccess(t: ResultBean<MutableList<BannerBean>?>) {
        if (t.isSuccess) {
            SharePreUtils.saveString("ad", GsonUtils.toJson(t))
        }
    }

    override fun onFailed(t: String?) {
    }
}
