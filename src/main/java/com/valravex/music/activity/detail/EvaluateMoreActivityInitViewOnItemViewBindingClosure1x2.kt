/*
 * Click handler bound to one position in evaluateList. It opens PersonalMainActivity for that
 * comment's author, passing the userId under the "id" key.
 */
package com.valravex.music.activity.detail

import android.os.Bundle
import android.view.View
import com.valravex.music.activity.personal.PersonalMainActivity
import com.norvino.baselib.callback.IClickListener

class EvaluateMoreActivityInitViewOnItemViewBindingClosure1x2(private val activity: EvaluateMoreActivity, private val position: Int) :
    IClickListener {
    override fun onClickView(view: View?) {
        val bundle = Bundle()
        bundle.putString("id", activity.evaluateList[position].userId)
        activity.startActivity(PersonalMainActivity::class.java, bundle)
    }
}
