package com.valravex.music.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.valravex.music.R
import com.valravex.music.activity.home.PublishDynamicActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.dynamic.DynamicFragment
import com.valravex.music.fragment.dynamic.NewsFragment
import com.valravex.music.fragment.dynamic.StarForumFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupPublish
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.StyleUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils

private const val ARG_PARAM1 = "param1"

/**
 * 论坛信息
 */
class ForumFragment : BaseFragment(), IClickListener {

    private var param1: Int? =2
    /**分页Fragment列表**/
    private val fragmentList: ArrayList<Fragment> = ArrayList()
    private lateinit var fragmentPageAdapter: MyFragmentPagerAdapter
    private var popupPublish: PopupPublish ?=null
    private var isPermiss:Boolean =false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_forum
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            BarUtils.setStatusBarLightMode(requireActivity(), true)
            getForumNum()
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rlTitle))
        initRegisterForResult(object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult?) {
                if (result?.resultCode == Activity.RESULT_OK) {
                    if (param1 == 2) {
                        val starForumFragment = fragmentList[1] as StarForumFragment?
                        starForumFragment?.forumList(false)
                    }
                }
            }
        })

        popupPublish = PopupPublish(requireActivity())
        popupPublish?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                if (t == 1) {
                    val bundle = Bundle()
                    bundle.putInt("code", param1!!)
                    bundle.putInt("type", 0)
                    startActivityToResult(PublishDynamicActivity::class.java, bundle)
                } else if (t == 2) {
                    val bundle = Bundle()
                    bundle.putInt("code", param1!!)
                    bundle.putInt("type", 1)
                    startActivityToResult(PublishDynamicActivity::class.java, bundle)
                }
            }
        }

        if (param1 == 2) {
            requireView().findViewById<LinearLayout>(R.id.linCate).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_tibetan).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_tibetan).setTextColor(StyleUtils.deftextColor())

            fragmentList.add(NewsFragment())
            fragmentList.add(StarForumFragment.newInstance(""))

            if (!isPermiss) {
                requireView().findViewById<ImageView>(R.id.imgPublish).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.imgPublish).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.linCate).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imgPublish).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_tibetan).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvDynamic).text = getString(R.string.tips_gz)
            requireView().findViewById<TextView>(R.id.tvStar).text = getString(R.string.tips_singer)
            requireView().findViewById<TextView>(R.id.tvNews).text = getString(R.string.tips_main_recom)

            fragmentList.add(DynamicFragment.newInstance(""))
            fragmentList.add(NewDynamicFragment.newInstance(0))
            fragmentList.add(NewRecomFragment())
        }

        fragmentPageAdapter = MyFragmentPagerAdapter(activity!!.supportFragmentManager, fragmentList)
        requireView().findViewById<ViewPager>(R.id.vPagerForum).setAdapter(fragmentPageAdapter)
    }

    override fun initData() {
        if (param1 != 2) {
            requireView().findViewById<ViewPager>(R.id.vPagerForum).setCurrentItem(1)
            checkPosition(1)
        } else {
            requireView().findViewById<ViewPager>(R.id.vPagerForum).setCurrentItem(1)
            requireView().findViewById<TextView>(R.id.tvStar).setTextColor(StyleUtils.deftextColor())
        }

        requireView().findViewById<LinearLayout>(R.id.constraint).background = ColorFilterUtils.dynamicShape(StyleUtils.defColor())

        requireView().findViewById<ViewPager>(R.id.vPagerForum)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                        Log.d("addOnPageChangeListener", "111111: $state")
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float,
                                                positionOffsetPixels: Int) {
                        Log.d("addOnPageChangeListener", "222222: $position---$positionOffset---$positionOffsetPixels")
                    }

                    override fun onPageSelected(position: Int) {
                        checkPosition(position)

                        Log.d("addOnPageChangeListener", "333333: $position")
                        if (position == 2) {
                            AESUtil.isResume = true
                        } else {
                            AESUtil.isResume = false
                            GSYVideoManager.onPause()
                        }
                    }

                })

        requireView().findViewById<TextView>(R.id.tvDynamic).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvStar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvNews).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgPublish).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (AppUtils.isLogin()) {
            getForumNum()
            getCheckPermiss()
        }
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.tvDynamic -> {
                AESUtil.isResume = false
                GSYVideoManager.onPause()
                requireView().findViewById<ViewPager>(R.id.vPagerForum).setCurrentItem(0)
            }

            R.id.tvStar -> {
                AESUtil.isResume = false
                GSYVideoManager.onPause()
                requireView().findViewById<ViewPager>(R.id.vPagerForum).setCurrentItem(1)
            }

            R.id.tvNews -> {
                AESUtil.isResume = true
                requireView().findViewById<ViewPager>(R.id.vPagerForum).setCurrentItem(2)
            }

            R.id.imgPublish -> {
                if (AppUtils.isLogin2Jump()) {
                    if (popupPublish != null && !popupPublish!!.isShowing) {
                        popupPublish?.showPopupWindow(requireView().findViewById(R.id.imgPublish))
                    }
                }
            }
        }
    }


    /*** 选中后变大***/
    fun checkPosition(position: Int) {
        when (position) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tvDynamic).textSize = 22f
                requireView().findViewById<TextView>(R.id.tvStar).textSize = 15f
                requireView().findViewById<TextView>(R.id.tvNews).textSize = 15f

                requireView().findViewById<TextView>(R.id.tvDynamic).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                requireView().findViewById<TextView>(R.id.tvStar).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                requireView().findViewById<TextView>(R.id.tvNews).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

                requireView().findViewById<TextView>(R.id.tvDynamic).setTextColor(StyleUtils.deftextColor())
                requireView().findViewById<TextView>(R.id.tvStar).setTextColor(Color.parseColor("#999999"))
                requireView().findViewById<TextView>(R.id.tvNews).setTextColor(Color.parseColor("#999999"))
            }

            1 -> {
                requireView().findViewById<TextView>(R.id.tvDynamic).textSize = 15f
                requireView().findViewById<TextView>(R.id.tvStar).textSize = 22f
                requireView().findViewById<TextView>(R.id.tvNews).textSize = 15f

                requireView().findViewById<TextView>(R.id.tvStar).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                requireView().findViewById<TextView>(R.id.tvDynamic).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                requireView().findViewById<TextView>(R.id.tvNews).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

                requireView().findViewById<TextView>(R.id.tvDynamic).setTextColor(Color.parseColor("#999999"))
                requireView().findViewById<TextView>(R.id.tvStar).setTextColor(StyleUtils.deftextColor())
                requireView().findViewById<TextView>(R.id.tvNews).setTextColor(Color.parseColor("#999999"))
            }

            2 -> {
                requireView().findViewById<TextView>(R.id.tvDynamic).textSize = 15f
                requireView().findViewById<TextView>(R.id.tvStar).textSize = 15f
                requireView().findViewById<TextView>(R.id.tvNews).textSize = 22f

                requireView().findViewById<TextView>(R.id.tvNews).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                requireView().findViewById<TextView>(R.id.tvDynamic).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                requireView().findViewById<TextView>(R.id.tvStar).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

                requireView().findViewById<TextView>(R.id.tvDynamic).setTextColor(Color.parseColor("#999999"))
                requireView().findViewById<TextView>(R.id.tvStar).setTextColor(Color.parseColor("#999999"))
                requireView().findViewById<TextView>(R.id.tvNews).setTextColor(StyleUtils.deftextColor())
            }
        }
    }

    private fun getForumNum(){
        HttpRequest.send(HttpManager.request().getForumNum(), object :
            BaseObservableSubscriber<ResultBean<BaseBean<String>>>() {
            override fun onFailed(t: String?) {

            }

            override fun onSuccess(t: ResultBean<BaseBean<String>>) {
                if (t.isSuccess) {
                    t.data?.let {
                        if (it.articleMovement > 0) {
                            requireView().findViewById<View>(R.id.vDynamic).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<View>(R.id.vDynamic).visibility = View.GONE
                        }
                        if (it.moments > 0) {
                            requireView().findViewById<View>(R.id.vForum).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<View>(R.id.vForum).visibility = View.GONE
                        }
                        if (it.articleNews > 0) {
                            requireView().findViewById<View>(R.id.vNews).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<View>(R.id.vNews).visibility = View.GONE
                        }
                    }
                }
            }

        })
    }

    private fun getCheckPermiss(){
        HttpRequest.send(HttpManager.request().getCheckPermiss(), object :
            BaseObservableSubscriber<ResultBean<BaseBean<String>>>() {
            override fun onFailed(t: String?) {
            }

            override fun onSuccess(t: ResultBean<BaseBean<String>>) {
                if (t.isSuccess) {
                    isPermiss = t.data?.isOfficial==1
                    if (param1 == 2) requireView().findViewById<ImageView>(R.id.imgPublish).visibility = if (isPermiss) View.VISIBLE else View.GONE
                }
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            ForumFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
