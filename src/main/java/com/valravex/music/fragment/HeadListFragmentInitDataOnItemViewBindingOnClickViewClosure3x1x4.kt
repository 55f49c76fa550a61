/*
 * This dialog callback opens VipPaymentActivity from the fragment only when the dialog reports 1.
 * Any other value, including null, does nothing.
 */
package com.valravex.music.fragment

import com.valravex.music.activity.personal.VipPaymentActivity
import com.norvino.baselib.callback.OnCallback

class HeadListFragmentInitDataOnItemViewBindingOnClickViewClosure3x1x4(
    private val fragment: HeadListFragment
) : OnCallback<Int> {

    override fun callback(t: Int?) {
        if (t == 1) {
            fragment.startActivity(VipPaymentActivity::class.java)
        }
    }
}
