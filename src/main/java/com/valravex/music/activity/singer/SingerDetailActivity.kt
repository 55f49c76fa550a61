/*
 * Shows a singer's profile screen: a collapsing header filled from a singer-detail request, above
 * five tabbed pages held in a ViewPager and driven by a MagicIndicator navigator. initView reads
 * the "id" and "userid" extras, sets up the header's expand and collapse styling, and builds the
 * fragment list and tab titles, which must keep the same length and order. initData and onResume
 * both call singerDetail, whose success stores singerBean and calls updateInfo to fill the header.
 * The collapsed title also reads singerBean, so it stays empty until that reply arrives. Clicks go
 * through IClickListener to onClickView, which handles back, follow, the more popup and the
 * profile button.
 */
package com.valravex.music.activity.singer

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.NewPersonaActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.fragment.personal.ArticleFragment
import com.valravex.music.fragment.singer.SingerAlbumFragment
import com.valravex.music.fragment.singer.SingerDetailFragment
import com.valravex.music.fragment.singer.SingerMusicFragment
import com.valravex.music.fragment.singer.SingerMvFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupMusicDynamic
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.AppBarStateChangeListener
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.ImageSelector
import com.norvino.baselib.utils.MyBarUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_singer_detail.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Activity for one singer, found by the id passed in its intent extras.
 */
class SingerDetailActivity: BaseActivity(), IClickListener  {



    /**
     * Tab titles; index i labels fragments[i], and getCount returns this list's size, so both
     * lists must grow together.
     */
    private lateinit var cates: List<String>
    private var commonNavigator: CommonNavigator? = null
    private var pagerAdapter: MyFragmentPagerAdapter? = null
    /**
     * Request fields that updateUserInfo sends unchanged.
     */
    val param = HashMap<String,String>()
    private val fragments = ArrayList<Fragment>()
    override fun layoutID(): Int {
        return R.layout.activity_singer_detail
    }

    /**
     * Null until singerDetail succeeds, then replaced on each successful reload.
     */
    var singerBean : SingerBean? = null
    /**
     * Taken from the "id" extra and used for the detail request.
     */
    var singerId = ""
    /**
     * Taken from the "userid" extra; when it is non-empty, ArticleFragment gets it in place of
     * singerId.
     */
    var userid = ""

    var selectList : ArrayList<String> = ArrayList()

    var btnBack : RelativeLayout? = null
    var rlTitleRoot : RelativeLayout?= null
    var rl_tab : RelativeLayout? = null
    var btnpersona : LinearLayout? = null
    var tvTitle : TextView? = null
    var imgBack : ImageView? = null
    /**
     * The qualified super call picks IClickListener's own onClick body, not BaseActivity's.
     */
    override fun onClick(v: View?) {
        super<IClickListener>.onClick(v);
    }

    override fun initView() {
        btnBack = findViewById(R.id.btnBack)
        btnpersona = findViewById(R.id.btnpersona)
        rlTitleRoot = findViewById(R.id.rlTitleRoot)
        rl_tab =  findViewById(R.id.rl_tab)
        tvTitle = findViewById(R.id.tvTitle)
        imgBack = findViewById(R.id.imgBack)
        MyBarUtils.setTitleRL(this,true,rl_tab!!)
        // Publishes this activity through the companion until onDestroy clears it.
        instance = this
        // A missing extra yields "" instead of null, so later string use never meets null.
        singerId = intent.extras?.getString("id") ?:""
        userid = intent.extras?.getString("userid") ?:""

        val tvMusic = resources.getString(R.string.tips_music)
        val tvdongtai = resources.getString(R.string.srl_header_dynamic)
        val tab2 = resources.getString(R.string.coating_table3)
        val tab3 = resources.getString(R.string.tips_music_record)
        val tab4 = resources.getString(R.string.tips_detail)

        // Order matters: music, dynamic, table3, record and detail match fragments 0 to 4 added
        // below.
        cates =  arrayListOf<String>(tvMusic,tvdongtai,tab2,tab3,tab4)


        // Restyles the header on collapse state. EXPANDED and any other state give a transparent
        // scrim, a white back icon and a hidden title. COLLAPSED gives a white scrim, a dark icon
        // and a visible name. post runs the change on the UI queue, after the offset callback has
        // returned.
        appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                appbar.post(Runnable {
                    when(state){
                        State.EXPANDED->{
                            collapsing_toolbar.setContentScrimResource(R.color.transparent)
                            imgBack?.setImageResource(R.mipmap.icon_return_white)
                            tvTitle?.visibility = View.GONE
                        }
                        State.COLLAPSED->{
                            collapsing_toolbar.setContentScrimResource(R.color.white)
                            imgBack?.setImageResource(R.mipmap.icon_return)
                            tvTitle?.visibility = View.VISIBLE
                            // Picks the name by language: Zw shows nameZw; English shows nameEn,
                            // or name when nameEn is empty (nameEn "" shows name); every other
                            // language shows name.
                            val isZw = AppUtils.isZw()
                            if(isZw){
                                tvTitle?.text = singerBean?.nameZw
                            }else if(AppUtils.isEn()){
                                tvTitle?.text =   if(TextUtils.isEmpty(singerBean?.nameEn)) singerBean?.name else singerBean?.nameEn
                            }else{
                                tvTitle?.text = singerBean?.name
                            }
                        }
                        else->{
                            collapsing_toolbar.setContentScrimResource(R.color.transparent)
                            imgBack?.setImageResource(R.mipmap.icon_return_white)
                            tvTitle?.visibility = View.GONE
                        }
                    }
                })
            }
        })

        //Fragment
        val singerId = if(userid.isEmpty()) this.singerId else userid
        // The local singerId shadows the field, so only ArticleFragment gets an id: userid when
        // present, otherwise the "id" extra. The other pages get 0 or no argument.
        fragments.add(SingerMusicFragment.newInstance(0))
        fragments.add(ArticleFragment.newInstance(singerId))
        fragments.add(SingerMvFragment.newInstance(0))
        fragments.add(SingerAlbumFragment.newInstance(0))
        fragments.add(SingerDetailFragment())

        // The adapter keeps the fragments in list order, so page index equals tab index.
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPager.setAdapter(pagerAdapter)

        commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the five titles evenly across the bar's width.
        commonNavigator?.setAdjustMode(true)
        commonNavigator?.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return cates.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#444444")
                colorTransitionPagerTitleView.selectedColor = Color.parseColor("#6ECF4C")
                colorTransitionPagerTitleView.textSize = 14f
                colorTransitionPagerTitleView.text = cates[index]
                // A null ellipsize keeps each title's full text.
                colorTransitionPagerTitleView.ellipsize =null
                colorTransitionPagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping a title jumps the pager; ViewPagerHelper.bind below moves the
                        // indicator to match.
                        vPager.setCurrentItem(index)
                    }
                })
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#6ECF4C"))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        })
        mTab.setNavigator(commonNavigator)
        mTab.isEnabled = false
        // Forwards pager scroll and selection to the tab bar, so the title colors and underline
        // follow swipes.
        ViewPagerHelper.bind(mTab, vPager)



        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Records the page the user is on; it starts at 0, the music tab.
                selectPage = position
            }
        })
    }

    private var selectPage = 0

    override fun initData() {
        // First header load; onResume sends the same request again.
        singerDetail()

        btnBack?.setOnClickListener(this)
        imgGz.setOnClickListener(this)
        btnpersona?.setOnClickListener(this)

        // Of the popup's item clicks, only item 4 acts here: it opens the single-image picker, and
        // SingerDetailActivityInitDataOnClickClosure1x1 handles the chosen image.
        popupMusicDetail = PopupMusicDynamic(this,3)
        popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                if(t == 4){
                    ImageSelector.selectSingle(this@SingerDetailActivity, SingerDetailActivityInitDataOnClickClosure1x1(this@SingerDetailActivity))
                }
            }
        }
    }

    /**
     * Fetches the singer by singerId. A success reply with data stores it and fills the header. A
     * success reply with null data changes nothing. A failed reply toasts its msg, and a transport
     * failure toasts its message.
     */
    private fun singerDetail(){
        HttpRequest.send(HttpManager.request().getSingerDetail(singerId),object :BaseObservableSubscriber<ResultBean<SingerBean>>(){
            override fun onSuccess(data: ResultBean<SingerBean>) {
                if(data.isSuccess()){
                    data.data?.let {
                        singerBean = it
                        updateInfo(it)
                    }
                }else{
                    ToastUtils.showShort(data.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }

        })
    }

    /*
      更新UI显示
     */
    private fun updateInfo(singerBean: SingerBean){
        // Fills the intro line with the follow and fan counts, each turned to a string and passed
        // through formatPlayNum.
        tvIntro.text = String.format(resources.getString(R.string.tips_gz_fs_number), AppUtils.formatPlayNum(singerBean.followNum.toString()), AppUtils.formatPlayNum(singerBean.fansNum.toString()))
        ImageLoader.showImage(this, singerBean.headImg, R.drawable.bg_img_def, imgSinger)
        imgGz.visibility = View.VISIBLE
        // With a cover, the avatar becomes clickable and the cover loads as the background. With
        // an empty cover, both stay as they were.
        if(!TextUtils.isEmpty(singerBean.cover)){
            imgSinger.setOnClickListener(this)
            ImageLoader.showImage(this, singerBean.cover, R.drawable.bg_img_def, imgBg)
        }
        val userBean = MyApp.getUserBean()
        // The profile button shows only when a user is logged in and their id equals the singer's
        // non-empty userId.
        if(userBean!=null&&!TextUtils.isEmpty(singerBean.userId) && TextUtils.equals(userBean.id,singerBean.userId)){
            btnpersona?.visibility = View.VISIBLE
        }else{
            btnpersona?.visibility = View.GONE
        }
        if(AppUtils.isZw()){
            tvSingerName.text = singerBean.nameZw
        }else if(AppUtils.isEn()){
            tvSingerName.text =   if(TextUtils.isEmpty(singerBean?.nameEn)) singerBean?.name else singerBean?.nameEn
        }else{
            tvSingerName.text = singerBean.name
        }
        // follow equal to 1 shows the followed icon; null or any other value shows the follow
        // icon. Zw uses the drawable variants and other languages the mipmap ones.
        if(singerBean.follow!=null && singerBean.follow==1){
            if(AppUtils.isZw()){
                imgGz.setImageResource(R.drawable.icon_ygz_2)
            }else{
                imgGz.setImageResource(R.mipmap.btn_ygz)
            }
        }else{
            if(AppUtils.isZw()){
                imgGz.setImageResource(R.drawable.icon_gz_2)
            }else{
                imgGz.setImageResource(R.mipmap.btn_gz_2)
            }
        }

    }

    /*
        关注红人
     */
    private fun followSinger(singerId:String){
        // Sends the follow request with the given id and "1";
        // SingerDetailActivityFollowSingerClosure handles the reply.
        HttpRequest.send(com.valravex.music.http.HttpManager.request().followSinger(singerId,"1"), SingerDetailActivityFollowSingerClosure(this))
    }


    /**
     * Holds the live activity, or null once it is destroyed.
     */
    companion object{
        var instance : SingerDetailActivity? = null
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the static reference so the destroyed activity is not held.
        instance = null
    }

    var popupMusicDetail: PopupMusicDynamic? = null



    /**
     * 选择单张图片并上传
     */
    private fun selectSingle(){
        // A null result returns at once, and an empty one does nothing. Otherwise the first item's
        // compressed path goes to uploadFile.
        ImageSelector.selectSingle(this,object :OnResultCallbackListener<LocalMedia>{
            override fun onResult(result: List<LocalMedia>?) {
                if(result==null){
                    return
                }
                if(!result.isEmpty()){
                    val media = result[0]
                    val path = media.compressPath
                    uploadFile(path)
                }
            }

            override fun onCancel() {}
        })
    }



    /*
      上传图片
     */
    fun uploadFile(filePath:String){
        // A missing file shows a toast and returns before showLoading. Otherwise the file is sent
        // as a JPEG multipart part named "file" through request2, and
        // SingerDetailActivityUploadFileClosure handles the reply.
        val file = File(filePath)
        if(!file.exists()){
            ToastUtils.showShort("文件不存在")
            return
        }
        showLoading()
        val requestBody: RequestBody = file.asRequestBody("image/jpeg".toMediaType())
        val part: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        HttpRequest.send(HttpManager.request2().uploadimage(part),SingerDetailActivityUploadFileClosure(this))
    }

    /**
     * 修改用户信息
     */
    fun updateUserInfo(){
        // Sends param as it stands; SingerDetailActivityUpdateUserInfoClosure handles the reply.
        HttpRequest.send(com.valravex.music.http.HttpManager.request().updateUserInfo(param), SingerDetailActivityUpdateUserInfoClosure(this))
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the header each time the screen comes back to the foreground, for example
        // after returning from NewPersonaActivity.
        singerDetail()


    }

    /**
     * Switches on the clicked view's id; ids not listed are ignored.
     */
    override fun onClickView(v: View?) {
        when(v?.id){
            R.id.btnBack->{
                finish()
            }
            R.id.imgGz->{
                // Follows by the singer's userId, not singerId, and sends "" if the detail has not
                // loaded yet.
                followSinger(singerBean?.userId ?:"")
            }
            R.id.imgMore->{
                // Toggles the popup: dismisses it when it is showing, otherwise shows it.
                popupMusicDetail?.let {
                    if(it.isShowing){
                        it.dismiss()
                    }else{
                        it.showPopupWindow()
                    }
                }
            }
            R.id.btnpersona->{
                startActivity(NewPersonaActivity::class.java)
            }
        }
    }
}
