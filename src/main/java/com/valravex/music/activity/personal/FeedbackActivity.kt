/*
 * Collects a written description and up to six picked images, uploads any images, then posts
 * everything as one feedback request. The picker callback fills imgSelectList and imgSelectMedia.
 * A main-looper handler then copies the paths into picList, the list the grid adapter shows. On
 * submit the text goes into paramMap; if there are images, uploadFile stores their joined URLs
 * under "imgs" and then sends handler message 1 to call feedback(). paramMap is shared by initData
 * and every submit, and it persists between submits, so later values overwrite earlier keys.
 */
package com.valravex.music.activity.personal

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norvino.baselib.adapter.ImageListAdapter
import com.norvino.baselib.bean.OtherBean
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.callback.OssMultiCallbackListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageSelector
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.OssUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 反馈
 */
class FeedbackActivity : BaseActivity(), IClickListener {

    /**
     * Created in initView; the safe calls cover the time before that.
     */
    private var imgAdapter: ImageListAdapter? = null
    /**
     * Local paths of the chosen images in display order; both the grid and the upload are built
     * from this list.
     */
    val imgSelectList: ArrayList<String> = ArrayList()
    /**
     * Handed back to ImageSelector so the picker opens with the current choices, and kept in step
     * with imgSelectList on removal.
     */
    val imgSelectMedia: ArrayList<LocalMedia> = ArrayList()
    /**
     * The adapter's backing list, rebuilt only by handler message 0, which then notifies the
     * adapter.
     */
    private val picList: ArrayList<String> = ArrayList()
    /**
     * The SupervisorJob keeps one failed child from cancelling the others; onDestroy cancels the
     * scope so a late upload result does not run against a finished screen.
     */
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val paramMap = HashMap<String, String>()
    /**
     * Message 0 refreshes the grid and message 1 sends the request, both on the main thread.
     */
    val handler = Handler(Looper.getMainLooper()) {
        when (it.what) {
            0 -> {
                picList.clear()
                picList.addAll(imgSelectList)
                // An empty entry acts as the add-image tile while there is room: four images give
                // five entries, and six images give no tile.
                if (picList.size < 6) {
                    picList.add("")
                }
                imgAdapter?.notifyDataSetChanged()
            }
            1 -> {
                feedback()
            }

        }
        false
    }

    private var fromType = "0"
    /**
     * Set from the extras "type" and "id" in initData; the defaults stay if there are no extras.
     */
    private var mtype = "0"
    private var mid = ""

    override fun layoutID(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById<TitleView>(R.id.titleView))
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = GridLayoutManager(this, 3)
        picList.add("")
        imgAdapter = ImageListAdapter(this, picList).apply {
            // Gives the adapter the screen width less 30dp to size its three columns.
            setWid(ScreenUtils.getScreenWidth() - (SizeUtils.dp2px(30f)))
        }
        imgAdapter?.setGridCount(3)
        imgAdapter?.isShowDel(true)
        imgAdapter?.isShowNum(false)
        // Matches the limit of 6 passed to the picker and the handler's tile check.
        imgAdapter?.setMaxNum(6)
        findViewById<RecyclerView>(R.id.recycleView).adapter = imgAdapter
        imgAdapter?.onCallback = object : OnCallback<OtherBean> {
            override fun callback(t: OtherBean?) {
                // Type 1 opens the picker, and type 2 deletes the image at t.position, which falls
                // back to 0 when null.
                if (t == null) return
                val type = t.type
                when (type) {
                    1 -> {
                        ImageSelector.selectImg(
                            this@FeedbackActivity,
                            imgSelectMedia,
                            6,
                            object : OnResultCallbackListener<LocalMedia> {
                                // The result replaces the whole selection rather than appending,
                                // because the picker was given the current media.
                                override fun onResult(result: MutableList<LocalMedia>?) {
                                    if (result.isNullOrEmpty()) {
                                        return
                                    }
                                    // 清除现在的图片集合
                                    val it = imgSelectList.iterator()
                                    while (it.hasNext()) {
                                        val imgPath = it.next()
                                        if (imgPath.startsWith("/storage/")) {
                                            it.remove()
                                        }
                                    }
                                    imgSelectMedia.clear()
                                    imgSelectList.clear()
                                    for (media in result) {
                                        imgSelectMedia.add(media)
                                        // Uses the compressed file when there is one, otherwise
                                        // the real path.
                                        imgSelectList.add(media.compressPath ?: media.realPath)
                                    }
                                    handler.sendEmptyMessage(0)
                                }

                                override fun onCancel() {
                                }
                            }
                        )
                    }
                    2 -> {
                        // Drops every media whose compressPath equals the path being removed, then
                        // removes the path itself.
                        val it = imgSelectMedia.iterator()
                        while (it.hasNext()) {
                            val media = it.next()
                            if (media.compressPath == imgSelectList[t.position ?: 0]) {
                                it.remove()
                            }
                        }
                        imgSelectList.removeAt(t.position ?: 0)
                        handler.sendEmptyMessage(0)
                    }
                }
            }
        }

    }

    override fun initData() {
        // A "from" of "1" hides the tips box and swaps the title and input hint; any other value
        // shows the feedback tip text.
        val f = intent.extras?.getString("from")
        when (f) {
            "1" -> {
                findViewById<RelativeLayout>(R.id.layoutTips).visibility = View.GONE
                findViewById<TitleView>(R.id.titleView).tvTitle?.text = "举报"
                findViewById<EditText>(R.id.etInput).hint = "请详细描述举报内容"
            }
            else -> {
                //建议反馈
                findViewById<TextView>(R.id.tvTips).text = resources.getString(R.string.tips_feedback_alert_2)
            }
        }
        if (intent.extras != null) {
            mtype = intent.extras?.getString("type", "0")!!
            mid = intent.extras?.getString("id", "")!!
            // feedbackType and feedbackId are only sent when a non-empty id came in.
            if (!TextUtils.isEmpty(mid)) {
                paramMap["feedbackType"] = mtype
                paramMap["feedbackId"] = mid
            }
        }
        // Prepares the upload settings before any upload can start.
        AppUtils.initOssInfo()
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<ImageView>(R.id.btnClose).setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightText.setOnClickListener(this)
    }

    /**
     * 反馈
     */
    private fun feedback() {
        // Sends whatever paramMap holds at this moment, including keys left from earlier submits.
        val observable = HttpManager.request().feedback(paramMap)
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<String>>(this@FeedbackActivity) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess()) {
                    ToastUtils.showShort(resources.getString(R.string.alert_submit))
                    // Only a successful result closes the screen; otherwise the server message is
                    // shown and the input stays.
                    finish()
                } else {
                    ToastUtils.showShort(t.msg)
                }

            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

        })
    }

    /**
     * 上传文件
     */
    private fun uploadFile(files: ArrayList<String>) {
        // With nothing to upload, the request is sent at once.
        if (files.isEmpty()) {
            feedback()
            return
        }
        val paths = ArrayList<String>()
        // The uploader gets its own copy, so later edits to the selection do not change the
        // running upload.
        paths.addAll(files)
        showLoading()
        OssUtils.get().uploadMultiFile(
            paths,
            object : OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?> {
                override fun onResultData(data: List<String>?) {
                    //文件上传
                    LogUtils.e("===图片上传长度==" + data?.size)
                    // Ignores a result list shorter than files, so only a list covering every
                    // image continues.
                    if ((data?.size ?: 0) < files.size) return
                    ioScope.launch(Dispatchers.Main) {
                        dismissDialog()
                        // Each uploaded name gets the base address in front and a comma after, and
                        // then the trailing comma is cut off: names a and b become
                        // "<base>a,<base>b".
                        var imgs = ""
                        data?.let {
                            for (url in data) {
                                imgs = "${imgs}https://files.example/$url,"
                            }
                        }
                        imgs = imgs.substring(0, imgs.length - 1)
                        paramMap["imgs"] = imgs
                        // Goes through the handler instead of calling feedback() directly.
                        handler.sendEmptyMessage(1)
                    }
                }

                override fun onSuccess(
                    request: PutObjectRequest?,
                    result: PutObjectResult?
                ) {
                    LogUtils.e("===图片上传成功==")
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // On failure the dialog closes and no feedback is sent; the user can submit
                    // again.
                    ToastUtils.showShort("上传失败")
                    dismissDialog()
                }

                override fun onNum(num: Int?) {
                }

                override fun onProgress(progress: Int?) {

                }

            })

    }


    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnClose -> {
                findViewById<RelativeLayout>(R.id.layoutTips).visibility = View.GONE
            }
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightText -> {
                val input: String = findViewById<EditText>(R.id.etInput).text.toString().trim()
                // Empty or whitespace-only text stops the submit with a hint toast.
                if (input.isEmpty()) {
                    ToastUtils.showShort(resources.getString(R.string.hint_edit_proposal))
                    return
                }
                paramMap["content"] = input;
                // Text-only feedback skips the upload step.
                if (imgSelectList.isEmpty()) {
                    feedback()
                } else {
                    uploadFile(imgSelectList)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ioScope.cancel()
    }
}
