/*
 * Builds the personal dress-up screen: a tab strip bound to a pager of five fragments, plus three
 * horizontal lists of dress items loaded from the server. initView sets up the tabs and can open
 * one by index, and initData builds the lists and starts three dressList requests whose results
 * replace the lists' contents. Each list shares its backing ArrayList with its adapter, so every
 * change to a list is followed by notifyDataSetChanged. An item shows as selected when it matches
 * the current user's saved dress or its position equals the matching select index. Uploads fill
 * dressParam["img"] and then hand off to the main thread for follow-up work.
 */
package com.valravex.music.activity.personal

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.DressBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.CommentFragment
import com.valravex.music.fragment.HeadListFragment
import com.valravex.music.fragment.PlayerFragment
import com.valravex.music.fragment.SkinPeelerFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OssCallbackListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.OssUtils
import kotlinx.android.synthetic.main.activity_personalized.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * @ Description   个性装扮
 */
class PersonalizedActivity : BaseActivity(),IClickListener{

    /**
     * Pager pages in tab order; index i must line up with cates[i], because the navigator reads
     * titles from cates and the pager reads pages from this list.
     */
    private val fragments = arrayListOf<Fragment>()
    /**
     * Set from the "form" extra in initData; stays null when the extra is absent.
     */
    var form : String? = null
    /**
     * Tab index taken from the "code" extra; -1 means no tab was asked for, and the pager then
     * stays on its first page.
     */
    private  var mcode = -1

    /**
     * The SupervisorJob keeps one failed child from cancelling the others, and onDestroy cancels
     * the whole scope. uploadFile launches with Dispatchers.Main, so those blocks run on the main
     * thread, not on IO.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Nullable until initData creates the adapter; dressList uses safe calls, so a response
     * arriving before then only fills the list.
     */
    var headAdapter: BaseRecyclerAdapter<DressBean>? = null
    var myHomeAdapter: BaseRecyclerAdapter<DressBean>? = null
    var personalAdapter: BaseRecyclerAdapter<DressBean>? = null
    /**
     * The adapter holds this same list instance. myHomeList and personalList keep an empty
     * DressBean at index 0 as the "custom" entry, so server items start at position 1. headList
     * has no such entry.
     */
    val headList = arrayListOf<DressBean>()
    val myHomeList = arrayListOf<DressBean>()
    val personalList = arrayListOf<DressBean>()
    /**
     * -1 means no position is selected; the binders compare each position against these values.
     */
    var selectHead = -1
    var selectMyHome = -1
    var selectPersonal = -1


    override fun layoutID(): Int = R.layout.activity_personalized
    /**
     * Creates the five tabs and their fragments, binds the indicator to the pager, and then jumps
     * to the tab given by the "code" extra.
     */
    override fun initView() {
        val titleView = findViewById<TitleView>(R.id.titleView)
        MyBarUtils.setTitleCL(this,true,titleView)

        intent.extras?.run {
            mcode = this.getInt("code",-1)
        }

        // Five titles that match the five fragments added below, in the same order.
        cates = arrayListOf(
            resources.getString(R.string.skin_title),
            resources.getString(R.string.srl_header_head),
            resources.getString(R.string.srl_header_bj),
            resources.getString(R.string.srl_header_recently),
            resources.getString(R.string.srl_header_evaluate_bj)
        )

        fragments.add(SkinPeelerFragment())
        fragments.add(HeadListFragment.newInstance("1"))
        fragments.add(HeadListFragment.newInstance("2"))
        fragments.add(PlayerFragment())
        fragments.add(CommentFragment())

        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPager.adapter = pagerAdapter
        commonNavigator = CommonNavigator(this)
        commonNavigator?.run {
            // Adjust mode spreads the titles across the navigator's width instead of laying them
            // out in a scrolling row.
            isAdjustMode = true
        }

        commonNavigator?.run {
            adapter = object : CommonNavigatorAdapter(){

                // The tab count comes from cates, so it must equal fragments.size or the tabs and
                // pages will not match.
                override fun getCount(): Int = cates.size

                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                    val simplePagerTitleView =
                        ColorTransitionPagerTitleView(context)
                    simplePagerTitleView.normalColor = Color.parseColor("#999999")
                    simplePagerTitleView.selectedColor = Color.parseColor("#2CB492")
                    simplePagerTitleView.textSize = 14f
                    simplePagerTitleView.text = cates[index]
                    // Clearing ellipsize shows titles in full rather than cutting them off with an
                    // ellipsis.
                    simplePagerTitleView.ellipsize = null
                    // Tapping a title moves the pager; ViewPagerHelper.bind below carries pager
                    // scrolls back to the indicator.
                    simplePagerTitleView.setOnClickListener(View.OnClickListener {
                        vPager.currentItem = index
                    })
                    return simplePagerTitleView
                }

                override fun getIndicator(context: Context?): IPagerIndicator {
                    val indicator = LinePagerIndicator(context)
                    // In wrap-content mode the underline is as wide as the title text, not the
                    // whole tab.
                    indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    indicator.setColors(Color.parseColor("#2CB492"))
                    return indicator
                }
            }
        }
        mTab.setNavigator(commonNavigator)

        ViewPagerHelper.bind(mTab, vPager)
        // Out-of-range codes are ignored. For example, code 3 opens the fourth tab
        // (PlayerFragment), while code 5 or higher leaves the first tab showing.
        if (mcode != -1 ) {
            if (mcode < cates.size) {
                vPager.currentItem = mcode
            }
        }
    }

    /**
     * Reads the "form" extra, sets up three horizontal lists with their binders, starts loading
     * all three dress types, and wires the back button.
     */
    override fun initData() {
        intent.extras?.run {
            form = this.getString("form")
        }
        // Nested scrolling is turned off, and each list uses a horizontal LinearLayoutManager.
        rvHeadList.isNestedScrollingEnabled = false
        rvHeadList.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        rvMyBgList.isNestedScrollingEnabled = false
        rvMyBgList.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        rvPersonalBgList.isNestedScrollingEnabled = false
        rvPersonalBgList.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        headAdapter = BaseRecyclerAdapter(headList,R.layout.view_personalized_head,object :OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val imgHead = viewHolder.getCurrentView<ImageView>(R.id.imgHead)
                val imgSelect = viewHolder.getCurrentView<RoundedImageView>(R.id.imgSelect)
                val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                val tvPayType = viewHolder.getCurrentView<TextView>(R.id.tvPayType)
                // Reads headList at bind time, so the list must not change without a notify call
                // after it.
                val dressBean = headList[position]
                LogUtils.e("===头像挂件=="+dressBean.img)
                ImageLoader.showHeadDressImage(this@PersonalizedActivity,dressBean.img,2,imgHead)

                // When AppUtils.isZw() is true, nameZw is used first, then name, then an empty
                // string. With nameZw null and name "A", the label is "A".
                if (AppUtils.isZw()) {
                    tvName.text = dressBean.nameZw?:(dressBean.name?:"")
                }else{
                    tvName.text = dressBean.name?:""
                }
                val img = dressBean.img
                // The marker shows if this item's img equals the user's headImgDress, or if the
                // position equals selectHead. Both checks can be true for different items, so two
                // markers can show at once.
                if (img == MyApp.userBean?.headImgDress){
                    imgSelect.visibility = View.VISIBLE
                }else{
                    if (position == selectHead){
                        imgSelect.visibility = View.VISIBLE
                    }else {
                        imgSelect.visibility = View.GONE
                    }
                }

                // "0" and "1" map to fixed strings and "2" to the VIP level name. Any other
                // vipType sets no text here, so the view keeps whatever it already showed.
                when (headList[position].vipType) {
                    "0" -> {
                        tvPayType.text = AppUtils.getString(R.string.tips_pay_type)
                    }
                    "1" -> {
                        tvPayType.text = AppUtils.getString(R.string.tips_vip_type)
                    }
                    "2" -> {
                        if (AppUtils.isZw()) {
                            tvPayType.text = headList[position].viplevelNameZw?:headList[position].viplevelName?:""
                        }else{
                            tvPayType.text =headList[position].viplevelName?:""
                        }
                    }
                }

                // The click on linContent goes to a handler built from this activity and the bound
                // position.
                viewHolder.setOnClickListener(R.id.linContent,PersonalizedActivityInitDataOnItemViewBindingClosure1x2(this@PersonalizedActivity,position))
            }

        })
        rvHeadList.adapter = headAdapter

        // Puts the placeholder in place before the request returns, so the custom entry shows at
        // once.
        myHomeList.add(DressBean())
        myHomeAdapter = BaseRecyclerAdapter(myHomeList,R.layout.view_personalized_my_home,object :OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                val tvPayType = viewHolder.getCurrentView<TextView>(R.id.tvPayType)
                val imgSelect = viewHolder.getCurrentView<RoundedImageView>(R.id.imgSelect)
                val img = viewHolder.getCurrentView<RoundedImageView>(R.id.img)
                // Position 0 is always the custom entry, with fixed strings and a local drawable,
                // whatever the placeholder bean holds.
                if (position == 0) {
                    tvName.text = AppUtils.getString(R.string.tips_custom)
                    tvPayType.text = AppUtils.getString(R.string.tips_vip_use)
                    ImageLoader.showImage(this@PersonalizedActivity,R.drawable.icon_xjgd,img)
                }else{
                    ImageLoader.showImage(this@PersonalizedActivity,myHomeList[position].img,img)
                    if (AppUtils.isZw()) {
                        tvName.text = myHomeList[position].nameZw?:(myHomeList[position].name?:"")
                    }else{
                        tvName.text = myHomeList[position].name?:""
                    }
                    when (myHomeList[position].vipType) {
                        "0" -> tvPayType.text = AppUtils.getString(R.string.tips_pay_type)
                        "1" -> tvPayType.text = AppUtils.getString(R.string.tips_vip_type)
                        "2" -> {
                            if (AppUtils.isZw()) {
                                tvPayType.text = myHomeList[position].viplevelNameZw?:(myHomeList[position].viplevelName?:"")
                            }else{
                                tvPayType.text =myHomeList[position].viplevelName?:""
                            }
                        }
                    }
                }

                // The isEmpty check stops a null or empty img from counting as a match; past that,
                // selection works like the head list, using homeBackground and selectMyHome.
                if (!TextUtils.isEmpty(myHomeList[position].img) &&
                    myHomeList[position].img == MyApp.userBean?.homeBackground) {
                    imgSelect.visibility = View.VISIBLE
                }else{
                    if (position == selectMyHome) {
                        imgSelect.visibility = View.VISIBLE
                    }else{
                        imgSelect.visibility = View.GONE
                    }
                }
                // Note the argument order here is position first, then the activity, unlike the
                // head list's handler.
                viewHolder.setOnClickListener(R.id.linContent,PersonalizedActivityInitDataOnItemViewBindingClosure2x1(position,this@PersonalizedActivity))
            }

        })
        rvMyBgList.adapter = myHomeAdapter

        // Same placeholder-first layout as myHomeList, and the item layout is reused too.
        personalList.add(DressBean())
        personalAdapter = BaseRecyclerAdapter(personalList,R.layout.view_personalized_my_home,object :OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                val tvPayType = viewHolder.getCurrentView<TextView>(R.id.tvPayType)
                val imgSelect = viewHolder.getCurrentView<RoundedImageView>(R.id.imgSelect)
                val img = viewHolder.getCurrentView<RoundedImageView>(R.id.img)
                if (position == 0) {
                    tvName.text = AppUtils.getString(R.string.tips_custom)
                    tvPayType.text = AppUtils.getString(R.string.tips_vip_use)
                    ImageLoader.showImage(this@PersonalizedActivity,R.drawable.icon_xjgd,img)
                }else{
                    ImageLoader.showImage(this@PersonalizedActivity,personalList[position].img,img)
                    if (AppUtils.isZw()) {
                        tvName.text = personalList[position].nameZw?:(personalList[position].name?:"")
                    }else{
                        tvName.text = personalList[position].name?:""
                    }
                    when (personalList[position].vipType) {
                        "0" -> {
                            tvPayType.text = AppUtils.getString(R.string.tips_pay_type)
                        }
                        "1" -> {
                            tvPayType.text = AppUtils.getString(R.string.tips_vip_type)
                        }
                        "2" -> {
                            if (AppUtils.isZw()) {
                                tvPayType.text = personalList[position].viplevelNameZw?:(personalList[position].viplevelName?:"")
                            }else{
                                tvPayType.text =personalList[position].viplevelName?:""
                            }
                        }
                    }
                }

                // Matches against personalBackground and selectPersonal, with the same empty-image
                // guard.
                if (!TextUtils.isEmpty(personalList[position].img) &&
                    personalList[position].img == MyApp.userBean?.personalBackground) {
                    imgSelect.visibility = View.VISIBLE
                }else{
                    if (position == selectPersonal) {
                        imgSelect.visibility = View.VISIBLE
                    }else{
                        imgSelect.visibility = View.GONE
                    }
                }
                viewHolder.setOnClickListener(R.id.linContent,PersonalizedActivityInitDataOnItemViewBindingClosure3x1(position,this@PersonalizedActivity))
            }

        })
        rvPersonalBgList.adapter = personalAdapter
        // Types "0", "1" and "2" fill headList, myHomeList and personalList. The three requests
        // run on their own and can finish in any order.
        dressList("0")
        dressList("1")
        dressList("2")
        AppUtils.initOssInfo()
        // The back button is routed through onClickView, which finishes the activity.
        titleView.btnBack.setOnClickListener(this@PersonalizedActivity)
    }

    /**
     * lateinit: initView assigns it, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cates: List<String>
    private lateinit var pagerAdapter : MyFragmentPagerAdapter
    private var commonNavigator: CommonNavigator? = null


    /**
     * Requests one dress type with the fixed arguments "1" and "20", then on success replaces the
     * matching list and refreshes its adapter.
     */
    private fun dressList(type : String){
        HttpRequest.send(HttpManager.request().dressList(type,"1","20"),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<DressBean>>>>(){
                override fun onSuccess(t: ResultBean<BaseBean<List<DressBean>>>) {
                    // Once the activity is finishing, the response is dropped so no views are
                    // touched.
                    if (isFinishing) return
                    t.run {
                        if(t.isSuccess){
                            // If data or list is null, the success path changes nothing and shows
                            // no toast.
                            t.data?.run {
                                this.list?.run {
                                    when(type){
                                        "0" ->{
                                            headList.clear()
                                            headList.addAll(this)
                                            headAdapter?.notifyDataSetChanged()
                                        }
                                        "1" ->{
                                            // The list is cleared, then the placeholder is put
                                            // back first. For example, 5 server items give a size
                                            // of 6, with server item k at position k+1.
                                            myHomeList.clear()
                                            myHomeList.add(DressBean())
                                            myHomeList.addAll(this)
                                            myHomeAdapter?.notifyDataSetChanged()
                                        }
                                        "2" ->{
                                            personalList.clear()
                                            personalList.add(DressBean())
                                            personalList.addAll(this)
                                            personalAdapter?.notifyDataSetChanged()
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }else{
                            // The request got through but the server reported failure, so its
                            // message is shown.
                            ToastUtils.showShort(t.msg)
                        }
                    }
                }

                // A transport or parsing failure, where only the error text is shown.
                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * Sent as-is by updateUserInfo, so the fields to change must be put in before it is called.
     */
    val param = hashMapOf<String,String>()
    /**
     * Body for saveCustomDress; uploadFile sets its "img" key after a successful upload.
     */
    val dressParam = hashMapOf<String,String>()


    /**
     * Sends param; the response goes to a handler built from this activity.
     */
    fun updateUserInfo(){
        HttpRequest.send(HttpManager.request().updateUserInfo(param),
            PersonalizedActivityUpdateUserInfoClosure(this))
    }

    /**
     * Sends dressParam, which should already hold "img" from a successful uploadFile.
     */
    fun saveCustomDress(){
        HttpRequest.send(HttpManager.request().saveCustomDress(dressParam),
            PersonalizedActivitySaveCustomDressClosure(this@PersonalizedActivity))
    }

    /**
     * Uploads the local file at path. On success it stores the remote URL in dressParam and runs
     * the follow-up work on the main thread, passing type and the request.
     */
    fun uploadFile(type : Int,path : String){
        // Clearing "img" first means a failed upload cannot leave an older image URL to be saved
        // later.
        dressParam.remove("img")
        showLoading()
        OssUtils.get().uploadFile(path, object : OssCallbackListener<PutObjectRequest?, PutObjectResult?>{
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // The URL is a fixed prefix plus the object key of the request.
                dressParam["img"] = "https://media.example/"+request?.objectKey

                // Launching with Dispatchers.Main switches to the main thread whatever thread the
                // callback runs on. Because it runs in ioScope, the block is dropped if onDestroy
                // has already cancelled the scope.
                ioScope.launch(Dispatchers.Main,
                    block = PersonalizedActivityUploadFileOnSuccessClosure1x1(this@PersonalizedActivity,type,request))

            }

            // Progress is ignored, and the loading dialog stays up until success or failure.
            override fun onProgress(progress: Int?) {

            }

            // Failure only closes the loading dialog, shows no message, and leaves "img" removed
            // from dressParam.
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                dismissDialog()
            }

        })
    }


    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack -> finish()
        }
    }

    /**
     * Cancelling the scope drops any pending upload follow-ups so they do not run after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        ioScope.cancel()
    }
}
