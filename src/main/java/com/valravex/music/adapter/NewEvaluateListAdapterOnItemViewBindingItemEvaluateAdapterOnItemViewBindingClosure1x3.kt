/*
 * Click listener for a child reply's avatar. It opens PersonalMainActivity through
 * ActivityManager, passing the reply's userId under the key "id", as the adapter's top-level
 * avatar handlers do.
 */
package com.valravex.music.adapter

import android.os.Bundle
import android.view.View
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.ForumBean
import com.valravex.music.utils.ActivityManager
import com.norvino.baselib.callback.IClickListener

class NewEvaluateListAdapterOnItemViewBindingItemEvaluateAdapterOnItemViewBindingClosure1x3(
    private val item: ForumBean ) : IClickListener {
    override fun onClickView(view: View?) {
        val bundle = Bundle()
        bundle.putString("id", item.userId)
        ActivityManager.startActivity(PersonalMainActivity::class.java, bundle)
    }
}
