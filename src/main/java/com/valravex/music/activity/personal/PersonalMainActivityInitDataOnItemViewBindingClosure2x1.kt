/*
 * Click handler for one entry of the activity's collectList, bound to a fixed position. It opens a
 * sheet detail screen and passes the entry's id and userId in the bundle.
 */
package com.valravex.music.activity.personal

import android.os.Bundle
import android.view.View

import com.valravex.music.MyApp
import com.valravex.music.activity.music.SheetDetailActivity
import com.valravex.music.activity.music.SongSheetDetailActivity
import com.valravex.music.bean.SingerBean
import com.norvino.baselib.callback.IClickListener

class PersonalMainActivityInitDataOnItemViewBindingClosure2x1(
    private val activity:PersonalMainActivity,
    private val position: Int
) : IClickListener {
    override fun onClickView(v: View?) {
        val bundle = Bundle()
        // The item at position must be a SingerBean, or the cast throws. The position is fixed at
        // construction, so the list must not shift before the click.
        bundle.putString("id",(activity.collectList[position] as SingerBean).getId())
        bundle.putString("userId",(activity.collectList[position] as SingerBean).getUserId())
        // Entries owned by the logged-in user open SongSheetDetailActivity, and all others open
        // SheetDetailActivity.
        if((activity.collectList[position] as SingerBean).getUserId() == MyApp.userBean?.id) {
            activity.startActivity(SongSheetDetailActivity::class.java,bundle)
        }else{
            activity.startActivity(SheetDetailActivity::class.java,bundle)
        }
    }


}
