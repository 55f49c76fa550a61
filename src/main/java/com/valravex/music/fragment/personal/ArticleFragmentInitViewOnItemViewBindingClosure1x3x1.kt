/*
 * Asks the fragment to delete the bound item through delForum only when the callback delivers 1;
 * any other value, including null, does nothing.
 */
package com.valravex.music.fragment.personal

import com.valravex.music.bean.RecomBean
import com.norvino.baselib.callback.OnCallback

class ArticleFragmentInitViewOnItemViewBindingClosure1x3x1(private val articleFragment: ArticleFragment, private val bean: RecomBean) :
    OnCallback<Int> {
    override fun callback(t: Int?) {
        if (t == 1) {
            articleFragment.delForum(bean)
        }
    }
}
