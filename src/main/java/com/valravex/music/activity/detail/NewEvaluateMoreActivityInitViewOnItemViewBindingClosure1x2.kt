/*
 * Click handler for a row in NewEvaluateMoreActivity that opens PersonalMainActivity with that row
 * author's userId under "id".
 */
package com.valravex.music.activity.detail

import android.os.Bundle
import android.view.View
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.ForumBean
import com.norvino.baselib.callback.IClickListener

class NewEvaluateMoreActivityInitViewOnItemViewBindingClosure1x2(private val activity: NewEvaluateMoreActivity, private val position: Int) : IClickListener {

    override fun onClickView(view: View?) {
        val bundle = Bundle()
        // The position is fixed when the listener is made; a non-ForumBean item there makes the
        // cast throw.
        bundle.putString("id", ((activity.evaluateList[position]) as ForumBean).userId)
        activity.startActivity(PersonalMainActivity::class.java, bundle)
    }
}
