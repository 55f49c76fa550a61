/*
 * A screen for writing and publishing a post that carries either up to six images or one video,
 * and that can be linked to a song, album or MV. On start it either loads an existing post by id
 * or reads the intent extras and a locally saved draft. Either way it fills the shared param map,
 * selectList and the video fields. Picker results and deletions change selectList, and handler
 * message 0 rebuilds the grid's picList from it. Publishing uploads local files to OSS, hands the
 * results to the closure classes on the main dispatcher, and submitDynamic picks the official or
 * user endpoint by code.
 */
package com.valravex.music.activity.home

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.personal.PublishChoiceObjActivity
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.RelevanceObjBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.MyDialog
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norvino.baselib.adapter.ImageListAdapter
import com.norvino.baselib.bean.OtherBean
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.callback.OssCallbackListener
import com.norvino.baselib.callback.OssMultiCallbackListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.FileUtils
import com.norvino.baselib.utils.GsonUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.ImageSelector
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.OssUtils
import com.norvino.baselib.utils.SharePreUser
import kotlinx.android.synthetic.main.activity_publish_dynamic.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * One onClickView serves every view registered in initData. The handler, ioScope and video fields
 * declared further down are shared by the picker, upload and network callbacks.
 */
class PublishDynamicActivity : BaseActivity(), IClickListener {
    private var imgAdapter: ImageListAdapter? = null
    /**
     * It is switched by img1/img2 and overwritten by the draft check and forumDetail. On publish
     * it picks uploadVideoImgFile over uploadFile.
     */
    var type = 0  //动态类型.  0=图片，1=视频
    /**
     * Read from the intent and forwarded to PublishChoiceObjActivity. A value of 2 routes
     * submitDynamic to publishOfficialDynamic, and 2 or 3 store the linked id as musicId rather
     * than objId.
     */
    var code = 0
    /**
     * Holds local paths or http URLs of the chosen media. Only entries not starting with "http"
     * are uploaded. In video mode selectList is cleared before the video path is added.
     */
    private val selectList = ArrayList<String>()
    /**
     * Handed back to the image picker as the current selection. Entries are matched by
     * compressPath when an image is deleted from the grid.
     */
    private val selectMediaList = ArrayList<LocalMedia>()
    private var imgWidth = 0 //图片宽度
    private var margin =0  //图片边距
    private var choiceObj:RelevanceObjBean? = null
    /**
     * Display copy of selectList for the grid, plus a trailing "" cell while it holds fewer than
     * six items. For example, 4 images give 5 items and 6 images give 6.
     */
    private val picList = ArrayList<String>()
    private var musicid: String? = ""
    private var name: String? = ""
    /**
     * The request body. Initialization, draft restore, forumDetail and the submit methods all
     * write into it, so what is sent depends on which of these ran before.
     */
    var param = HashMap<String, String>()
    private var choiceType="" // 当前选择得类型
    /**
     * Set only when an existing post was loaded by forumDetail.
     */
    private var forumBean:ForumBean? = null

    /**
     * Created lazily by showUploadProgressDialog and reused afterwards.
     */
    private var uploadDialog: Dialog? = null
    private var uploadProgressBar: ProgressBar? = null
    private var uploadPercentTv: TextView? = null

    /**
     * Builds the dialog once and shows it if hidden. It cannot be cancelled while the upload runs,
     * and its width is 70% of the screen, e.g. 1080 px gives 756.
     */
    private fun showUploadProgressDialog() {
        if (uploadDialog == null) {
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_upload_progress, null)
            uploadProgressBar = view.findViewById(R.id.progressBar)
            uploadPercentTv = view.findViewById(R.id.tvPercent)
            uploadProgressBar?.max = 100
            uploadProgressBar?.progress = 0
            uploadPercentTv?.text = "0%"
            uploadDialog = Dialog(this, R.style.loading_dialog_trans)
            uploadDialog?.setCancelable(false)
            val params = LinearLayout.LayoutParams((ScreenUtils.getScreenWidth() * 0.7).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            uploadDialog?.setContentView(view, params)
        }
        if (uploadDialog != null && !uploadDialog!!.isShowing) uploadDialog?.show()
    }

    /**
     * Posts to the UI thread so it can be called from upload progress callbacks on any thread. For
     * example, 42 shows "42%".
     */
    private fun updateUploadProgress(progress: Int) {
        runOnUiThread {
            uploadProgressBar?.progress = progress
            uploadPercentTv?.text = String.format("%d%%", progress)
        }
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    fun dismissUploadProgressDialog() {
        if (uploadDialog != null && uploadDialog!!.isShowing) uploadDialog?.dismiss()
    }


    override fun layoutID(): Int { 
        return R.layout.activity_publish_dynamic
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.tvRightText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this,R.drawable.icon_ccg),null,null,null)
        titleView.tvRightText.compoundDrawablePadding = SizeUtils.dp2px(5F)
        // Grid width is the screen minus 30 dp, passed to the adapter through setWid.
        imgWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30F)
        margin = SizeUtils.dp2px(5F) //图片间距
        rvImgs.layoutManager = GridLayoutManager(this,3)
        // The "" entry seeds the grid with its add cell before anything is chosen.
        picList.add("")
        imgAdapter = ImageListAdapter(this, picList).apply {
            setWid(imgWidth)
        }
        imgAdapter?.setGridCount(3)
        imgAdapter?.isShowDel(true)
        imgAdapter?.isShowNum(false)
        // Six matches the limit used in selectimg and in the handler's placeholder rule.
        imgAdapter?.setMaxNum(6)
        rvImgs.adapter = imgAdapter
        imgAdapter?.onCallback = object :OnCallback<OtherBean>{
            override fun callback(t: OtherBean?) {
                t?.apply {
                    // In this apply block a value of 1 opens the image picker and 2 deletes the
                    // entry at position.
                    when(type){
                        1 ->{ selectimg()}
                        2 ->{
                            //移除对应的已选图片
                            val iterator = selectMediaList.iterator()
                            while (iterator.hasNext()){
                                val localMedia = iterator.next()
                                // Drops the picker media whose compressPath equals the deleted
                                // entry, so reopening the picker does not show it as still
                                // selected.
                                if(localMedia.compressPath==selectList[position ?: 0]){
                                    iterator.remove()
                                }
                            }
                            // A null position falls back to index 0.
                            selectList.removeAt(position ?: 0)
                            // Message 0 rebuilds picList from the changed selectList and refreshes
                            // the grid.
                            handler.sendEmptyMessage(0)
                        }
                    }
                }
            }

        }
        //监听内容变化
        editContent.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length against 5000, e.g. 120 characters gives
                // "120/5000". It does not limit input.
                tvContentSize.text = String.format("%s/5000",editContent.text.toString().length)
            }

        })
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Sets up OSS details before any upload can start.
        AppUtils.initOssInfo()
        // Handles the result of PublishChoiceObjActivity. It reads the "data" extra as a
        // RelevanceObjBean and refreshes the label only when one came back.
        initRegisterForResult {
            if (it != null && it.resultCode == Activity.RESULT_OK) {
                val extras = it.data?.extras
                choiceObj = extras?.getSerializable("data") as RelevanceObjBean?
                LogUtils.e("===选择内容=="+ com.blankj.utilcode.util.GsonUtils.toJson(choiceObj))
                if(choiceObj!=null){
                    showData()
                }
            }
        }
        // A non-empty "id" extra means an existing post is edited. Intent type, code and the draft
        // are then skipped.
        val extras = intent.extras
        val id = extras?.getString("id") ?:""
        if(!TextUtils.isEmpty(id)){
            // The draft button is hidden while editing an existing post.
            titleView.btnRightText.visibility = View.INVISIBLE
            forumDetail(id)
        }else{
            type = intent.getIntExtra("type",0)
            code = intent.getIntExtra("code",0)
            musicid = intent.getStringExtra("musicid")
            name = intent.getStringExtra("name")
            choiceObj = intent.getSerializableExtra("data") as RelevanceObjBean?
            if(!TextUtils.isEmpty(musicid)){
                // Only codes 2 and 3 put the passed musicid into param as musicId, with relateType
                // "0".
                if(code==3 || code==2){
                    param["musicId"]= musicid.toString()
                    param["relateType"]="0"
                }
            }
            if(!TextUtils.isEmpty(name)){
                tvWorks.text = name
            }

            if(type==1){ //发布视频
                flVideo.visibility = View.VISIBLE
                imgClose.visibility = View.GONE
                rvImgs.visibility = View.GONE
                titleView.tvTitle.text = resources.getString(R.string.title_publish_video)
            }else{
                flVideo.visibility = View.GONE
                rvImgs.visibility = View.VISIBLE
                titleView.tvTitle.text = resources.getString(R.string.title_publish_dynamic)
            }

            // 获取草稿箱信息
            val json = SharePreUser.getString("dynamic")
            // Draft content, files and type are applied only when the saved type matches the
            // current one. A saved choiceObj below is restored either way.
            if(!TextUtils.isEmpty(json)){
                val gson = Gson()
                // param::class.java is HashMap, so Gson yields a string map just like the one
                // saved in onClickView.
                val map = gson.fromJson(json,param::class.java)
                if(map["type"] ==type.toString()){
                    param.putAll(map)
                    editContent.setText(map["content"])
                    // The draft "file" value is the comma-joined list written when saving, split
                    // back into separate entries.
                    selectList.addAll(AppUtils.splitImgs(map["file"]))
                    handler.sendEmptyMessage(0)
                    if(type==1 && selectList.isNotEmpty()){ //草稿视频：取回视频与封面
                        // A saved video draft is written as "cover,video" or just "video", so the
                        // last entry is the video path. For example, "c.jpg,/a.mp4" gives /a.mp4.
                        videoPath = selectList.last()
                        imgClose.visibility = View.VISIBLE
                        ImageLoader.loadVideoImg(this,videoPath,imgVideo,PublishDynamicActivitySelectFileOnResultClosure1x1x1(this))
                    }
                }
                // The linked object is stored as JSON inside the draft map and decoded separately.
                if(map["choiceObj"] !=null){ // 关联对象信息
                    choiceObj = GsonUtils.asEntity(map["choiceObj"], RelevanceObjBean::class.java)
                    choiceType = choiceObj?.objType ?:"0"
                    showData()
                }
            }
        }

        // Listeners are registered after either branch, so the edit and create modes share one
        // onClickView.
        titleView.btnBack.setOnClickListener(this)
        tvPublish.setOnClickListener(this)
        imgVideo.setOnClickListener(this)
        imgClose.setOnClickListener(this)
        btnChoice.setOnClickListener(this)
        img1.setOnClickListener(this)
        img2.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack ->{ finish() }
            R.id.btnRightText ->{ //存为草稿箱
                var content = editContent.text.toString().trim()
                // A draft needs at least one of text, media or a linked object.
                if(TextUtils.isEmpty(content) && selectList.isEmpty() && choiceObj==null){
                    ToastUtils.showShort(AppUtils.getString(R.string.alert_least_one_content))
                    return
                }
                val map = HashMap<String, String>()
                if(!TextUtils.isEmpty(content)){
                    map["content"] = content
                }
                if(type==1){
                    map["type"] = "1"
                }else{
                    map["type"] ="0"
                }
                if(!selectList.isEmpty()){
                    val joinToString = selectList.joinToString(separator = ",")
                    if(type==1){
                        // In video mode the cover URL, if any, is put before the paths. Duration
                        // is stored in whole seconds, e.g. 65400 ms gives "65".
                        map["file"] = if(videoCover==null) joinToString else String.format("%s,%s",videoCover,joinToString)
                        map["time"] = (videoDuration/1000).toInt().toString()
                    }else{
                        map["file"] = joinToString
                    }
                }
                choiceObj?.let {
                    map["choiceObj"] = com.blankj.utilcode.util.GsonUtils.toJson(it)
                }
                // All drafts share the single key "dynamic", so saving replaces any earlier draft.
                SharePreUser.saveString("dynamic",com.blankj.utilcode.util.GsonUtils.toJson(map))
                ToastUtils.showShort("已保存至草稿")
            }
            R.id.btnChoice ->{ //选择作品
                // The dialog returns the object type. The chosen object comes back through the
                // launcher set up by initRegisterForResult.
                MyDialog.showChoiceTypeView(this, object : OnCallback<String> {
                    override fun callback(t: String?) {
                        if(!TextUtils.isEmpty(t)){
                            choiceType = t ?:""
                            val bundle = Bundle()
                            bundle.putString("type",t)
                            bundle.putInt("code",code)
                            startActivityToResult(PublishChoiceObjActivity::class.java,bundle)
                        }
                    }
                })
            }
            // Sets type before picking so publishing takes the image path.
            R.id.img1 ->{ type=0 //选择图片
                selectimg()
            }
            R.id.img2 ->{ type=1 //选择视频
                selectFile()
            }
            R.id.imgVideo ->{
                selectFile()
            }
            // Clears every video field and selectList, then shows the default placeholder image
            // again.
            R.id.imgClose ->{ //删除视频
                imgClose.visibility = View.GONE
                videoPath = ""
                videoCover = ""
                videoCoverByte = null
                selectList.clear()
                ImageLoader.showImage(this,R.mipmap.ic_dyname_video,imgVideo)
            }
            R.id.tvPublish ->{ //发表
                // Text is checked before media. param["content"] is written before the media
                // check, so it stays set even when that check returns.
                var content = editContent.text.toString().trim()
                if(TextUtils.isEmpty(content)){
                    ToastUtils.showShort(AppUtils.getString(R.string.hint_publish_dynamic))
                    return
                }
                param["content"] = content
                if(selectList.isEmpty()){
                    ToastUtils.showShort(resources.getString(R.string.tips_publish_file))
                    return
                }
                if(type==1){
                    uploadVideoImgFile(selectList)
                }else{
                    uploadFile(selectList)
                }
            }
        }
    }

    //选择图片
    private fun selectimg(){
        // Counts entries that are already remote URLs. The picker limit is six minus these, e.g. 2
        // remote images allow 4 more.
        val size = selectList.filter {
            it.startsWith("http")
        }
        ImageSelector.selectImg(this,selectMediaList,(6-size.size),object :
            OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: List<LocalMedia>?) {
                if(result!=null && result.isNotEmpty()){
                    // If any picked file is over 250 MiB (262,144,000 bytes), the whole result is
                    // rejected and nothing changes.
                    if (result.any { media ->
                            val path = media.compressPath ?: media.realPath
                            !TextUtils.isEmpty(path) && FileUtils.getFileSize(path) > 250 * 1024 * 1024
                        }) {
                        ToastUtils.showShort(getString(R.string.youth_data))
                        return
                    }
                    //先移除非网址图片
                    val iterator = selectList.iterator()
                    while (iterator.hasNext()) {
                        if(!iterator.next().startsWith("http")){
                            iterator.remove()
                        }
                    }
                    rvImgs.visibility = View.VISIBLE
                    flVideo.visibility = View.GONE
                    ll_select.visibility = View.GONE
                    selectMediaList.clear()
                    result.forEach {
                        selectMediaList.add(it)
                        // compressPath is preferred, with realPath as a fallback, the reverse of
                        // selectFile.
                        selectList.add(it.compressPath  ?: it.realPath)
                    }
                    handler.sendEmptyMessage(0)
                }
            }

            override fun onCancel() {
                // 取消
            }

        })
    }

    // 选择视频文件
    private fun selectFile(){
        // 收键盘
        KeyboardUtils.hideSoftInput(this)
        // Only the first item of the picker result is used.
        ImageSelector.selectVideo(this, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(list: List<LocalMedia>?) {
                if(list!=null && !list.isEmpty()){

                    // Here realPath is preferred over compressPath.
                    val path = list[0].realPath ?: list[0].compressPath
                    if (TextUtils.isEmpty(path)) {
                        ToastUtils.showShort("视频文件路径无效")
                        return
                    }
                    if (FileUtils.getFileSize(path) > 250 * 1024 * 1024) {
                        ToastUtils.showShort(getString(R.string.youth_data))
                        return
                    }
                    // Clearing first leaves selectList holding only the new video path.
                    selectList.clear()
                    videoPath = path
                    imgClose.visibility = View.VISIBLE
                    rvImgs.visibility = View.GONE
                    flVideo.visibility = View.VISIBLE
                    ll_select.visibility = View.GONE
                    selectList.add(videoPath)
                    ImageLoader.loadVideoImg(this@PublishDynamicActivity,videoPath,imgVideo,
                        PublishDynamicActivitySelectFileOnResultClosure1x1x1(this@PublishDynamicActivity))
                }
            }

            override fun onCancel() {
            }

        })

    }

    /**
     * 提交数据
     */
    private fun submitDynamic() {
        // Code 2 goes to the official endpoint and every other code to the user endpoint.
        if (code == 2) {
            publishOfficialDynamic()
        } else {
            publishdynamic()
        }
    }

    /**
     * Sends objId/objType for the linked object. The post id is added only when editing and
     * otherwise removed, so an earlier id is not left in param.
     */
    private fun submitDynamic1(){
        if(choiceObj!=null){
            param["objId"] = String.format("%s",choiceObj?.id ?:0)
            param["objType"] = String.format("%s",choiceObj?.objType ?:"0")
        }
        if(forumBean!=null){
            param["id"] = forumBean?.id ?:""
        }else{
            param.remove("id")
        }
        LogUtils.e("===提交内容=="+com.blankj.utilcode.util.GsonUtils.toJson(param))
        HttpRequest.send(HttpManager.request().submitDynamic(param), PublishDynamicActivitySubmitDynamic1Closure(this))
    }

    /** 发布官方动态 */
    private fun publishOfficialDynamic() {
        // The linked object's id and type overwrite any musicId and relateType taken from the
        // intent.
        if (choiceObj != null) {
            param["musicId"] = String.format("%s", choiceObj?.id ?: 0)
            param["relateType"] = String.format("%s", choiceObj?.objType ?: "0")
        }
        LogUtils.e("===提交内容==" + com.blankj.utilcode.util.GsonUtils.toJson(param))
        HttpRequest.send(
            HttpManager.request().publishOfficialDynamic(param),
            PublishDynamicActivityPublishOfficialDynamicClosure(this)
        )
    }

    /**
     * 发布用户动态
     */
    private fun publishdynamic(){
        // Same linkage as publishOfficialDynamic, sent to the user endpoint.
        if(choiceObj!=null){
            param["musicId"] = String.format("%s",choiceObj?.id ?:0)
            param["relateType"] = String.format("%s",choiceObj?.objType ?:"0")
        }
        LogUtils.e("===提交内容=="+com.blankj.utilcode.util.GsonUtils.toJson(param))
        HttpRequest.send(HttpManager.request().publishdynamic(param), PublishDynamicActivityPublishdynamicClosure(this))
    }

    /**
     * Video state shared by the picker, the draft logic, forumDetail, imgClose and the upload.
     */
    var videoPath = "" //视频地址
    var videoCover:String? = null //视频缩略图地址,链接
    var videoDuration = 0L //时长
    var videoCoverByte:ByteArray? = null //视频封面图片数据流

    //视频地址上传
    private fun uploadVideoImgFile(files: ArrayList<String>){ //上传到OSS,只有一张图片
        // An empty list or a first entry that is already a URL goes straight to submitDynamic.
        // Otherwise only videoCoverByte is uploaded.
        if(files.isEmpty()){
            submitDynamic()
            return
        }
        if(files[0].startsWith("http")){
            submitDynamic()
            return
        }
        OssUtils.get().uploadFile(videoCoverByte,object : OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                LogUtils.e("上传成功==" + request?.objectKey + "," + result?.serverCallbackReturnBody + "," + result?.eTag)
                // The cover URL is a fixed prefix plus the object key. The follow-up runs on the
                // main dispatcher through ioScope, so it stops when the activity is destroyed.
                videoCover = "https://media.example/" + request?.objectKey
                ioScope.launch(Dispatchers.Main,
                    block = PublishDynamicActivityUploadVideoImgFileOnSuccessClosure1x1(this@PublishDynamicActivity, files))
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // Failure hides the progress dialog and shows a toast, and nothing is submitted.
                dismissUploadProgressDialog()
                ToastUtils.showShort("上传失败")
                LogUtils.e("===上传失败===" + clientException + "===\n" + serviceException?.toString())
            }

            override fun onProgress(progress: Int?) {
            }

        })
    }

    /**
     * 文件上传
     */
    fun uploadFile(files:ArrayList<String>){
        // Splits the files into local paths to upload and URLs to keep. With no local files it
        // submits at once.
        if(files.isEmpty()){
            submitDynamic()
            return
        }
        val newlist = ArrayList<String>() //上传的文件。需要过滤到网络地址
        val oldlist = ArrayList<String>() //保存的原网址
        files.forEachIndexed { index, s ->
            if(!s.startsWith("http")){
                newlist.add(s)
            }else{
                oldlist.add(s)
            }
        }
        if(newlist.isEmpty()){
            submitDynamic()
            return
        }
        // The dialog is shown only when there is something to upload.
        showUploadProgressDialog()
        OssUtils.get().uploadMultiFile(newlist, object : OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?> {
            override fun onProgress(progress: Int?) {
                progress?.let {
                    updateUploadProgress(it)
                }
            }

            override fun onNum(num: Int?) {

            }

            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {

            }

            override fun onResultData(data: List<String>?) {
                // Upload results may arrive in parts, so this waits until at least as many URLs as
                // local files are reported. For example, 5 files with 2 URLs need 3 results.
                if((data?.size ?:0)<(files.size-oldlist.size)){
                    return
                }
                // The new URLs and the kept oldlist go to the closure on the main dispatcher.
                ioScope.launch(Dispatchers.Main,
                    block = PublishDynamicActivityUploadFileOnResultDataClosure2x1(this@PublishDynamicActivity, data, oldlist))
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                ToastUtils.showShort("上传失败")
                LogUtils.e("文件上传失败")
                dismissUploadProgressDialog()
            }

        })

    }

    /** 动态详情中取得关联得音乐、专辑、MV */
    private fun forumDetail(id:String){
        // Loads a post for editing and rebuilds param, the linked object and the media from it.
        HttpRequest.send(HttpManager.request().starForumDetail(id),object : BaseObservableSubscriber<ResultBean<ForumBean>>(){
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

            override fun onSuccess(t: ResultBean<ForumBean>) {
                // Skips UI updates if the screen is already closing.
                if(isFinishing) return

                if(t.isSuccess){
                    // The server value of type replaces the current type.
                    forumBean = t.data
                    t.data?.also {
                        editContent.setText(it.content ?:"")
                        //数据放入到 param 里面
                        type = it.type ?:0 //动态类型
                        // param is cleared so values from the intent or a draft do not mix with
                        // the loaded post.
                        param.clear()
                        param["content"] = it.content ?:""  // 动态内容
                        param["type"] = String.format("%s",it.type ?:0) // 动态类型
                        param["file"] = it.file ?:""  // 图片或视频
                        choiceObj = it.musicAlbumMvTypeListVOList
                        if(choiceObj!=null){
                            choiceType = choiceObj?.objType ?: "0"//0=音乐|1=专辑|2=MV
                            // Codes 2 and 3 store musicId, other codes objId and objType, matching
                            // the endpoint submitDynamic will use.
                            if(code==3 || code==2){
                                param["musicId"] =String.format("%s",choiceObj?.id ?:0)
                            }else{
                                param["objId"] =String.format("%s",choiceObj?.id ?:0) // 关联对象id
                                param["objType"] = String.format("%s",choiceObj?.objType ?:"0") // 关联对象类型
                            }
                            showData()
                        }
                        if(type==1){ //视频
                            flVideo.visibility = View.VISIBLE
                            imgClose.visibility = View.VISIBLE
                            rvImgs.visibility = View.GONE
                            titleView.tvTitle.text = resources.getString(R.string.title_publish_video)
                            // A video post's file field is split with index 0 as the cover and
                            // index 1 as the video, e.g. "c.jpg,v.mp4".
                            val imgs = AppUtils.splitImgs(forumBean?.file)
                            if(imgs.isNotEmpty()){
                                //视频地址
                                videoPath = imgs[1]
                                videoCover = imgs[0]
                                selectList.add(videoPath)
                                ImageLoader.loadVideoImg(this@PublishDynamicActivity,videoPath,imgVideo,
                                    PublishDynamicActivityForumDetailOnSuccessClosure1x1x1(this@PublishDynamicActivity))
                            }
                        }else{ //图片
                            flVideo.visibility = View.GONE
                            rvImgs.visibility = View.VISIBLE
                            titleView.tvTitle.text = resources.getString(R.string.title_publish_dynamic)
                            // Image posts replace selectList with the stored URLs, so publishing
                            // unchanged skips upload.
                            selectList.clear()
                            selectList.addAll(AppUtils.splitImgs(it.file))
                            handler.sendEmptyMessage(0)
                        }
                    }
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

        })
    }

    //显示关联音乐、专辑、mv 信息
    @SuppressLint("SetTextI18n")
    private fun showData(){
        // Only objType "0", "1" and "2" update the label, and any other value leaves it as it is.
        // When isZw is true, nameZw is preferred with name as a fallback.
        when(choiceObj?.objType){
            "0" ->{ //音乐
                var title = if(AppUtils.isZw()){
                    choiceObj?.nameZw ?:(choiceObj?.name ?:"")
                }else{
                    choiceObj?.name ?:""
                }
                tvWorks.text = String.format("歌曲：%s",title)
            }
            "1" ->{ //专辑
                var title = if(AppUtils.isZw()){
                    choiceObj?.nameZw ?:(choiceObj?.name?:"")
                }else{
                    choiceObj?.name ?:""
                }
                tvWorks.text = String.format("专辑：%s",title)
            }
            "2" ->{ //MV
                var title = if(AppUtils.isZw()){
                    choiceObj?.nameZw ?:(choiceObj?.name?:"")
                }else{
                    choiceObj?.name ?:""
                }
                tvWorks.text = String.format("MV：%s",title)
            }
        }
    }

    //handler 通知修改
    val handler = Handler(Looper.getMainLooper()){
        // Runs on the main looper, so selectList and the adapter are touched on the UI thread.
        // Returning false lets Handler.handleMessage also run, which is a no-op on a plain
        // Handler.
        when(it.what){
            0 ->{ //图片更新
                //动态图片
                picList.clear()
                selectList.forEach { content ->
                    picList.add(content)
                }
                // The add cell is appended only while fewer than six items are shown.
                if(picList.size<6){
                    picList.add("")
                }
                imgAdapter?.notifyDataSetChanged()
            }
            // Message 1 runs submitDynamic on the main thread.
            1 ->{ //提交动态
                submitDynamic()
            }
        }
        false
    }

    /**
     * Uses a SupervisorJob, so one failed launch does not cancel the others. The upload closures
     * are launched with Dispatchers.Main on it.
     */
    private var ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling drops pending upload follow-ups, and the dialog is dismissed so it does not
        // stay attached to a destroyed window.
        ioScope.cancel()
        dismissUploadProgressDialog()
    }
}
