/*
 * Screen for creating a music list from a line of text and an optional cover image. Tapping the
 * cover opens a single-image picker and uploads the chosen file as multipart. UploadFileSubscriber
 * then stores the returned URL in imgurl and shows it in imgCover. Submitting, from the title bar
 * button or the keyboard's Done action, sends the trimmed text and the current imgurl to
 * createSheet. CreateSheetSubscriber then closes the screen with RESULT_OK.
 */
package com.valravex.music.activity.music

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageSelector
import com.norvino.baselib.utils.MyBarUtils

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class CreateMusicListActivity : BaseActivity(),IClickListener {

    override fun layoutID(): Int {
        return R.layout.activity_create_music_list
    }

    /**
     * Set in initView and filled by UploadFileSubscriber; it stays null before initView runs.
     */
    var imgCover: RoundedImageView?=null
    /**
     * Cover URL returned by the upload; UploadFileSubscriber writes it and createSheet reads it.
     */
    var imgurl = ""

    override fun initView() {
        MyBarUtils.setTitleCL(this,true,findViewById<TitleView>(R.id.titleView))
        imgCover = findViewById(R.id.imgcover)
    }

    override fun initData() {
        // Done on the keyboard submits just like the title bar button, but blank input shows
        // hint_edit_content instead of hint_publish_dynamic. The listener returns true on every
        // path, so the IME action is always consumed.
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val content = v?.text?.toString()?.trim()
                if (TextUtils.isEmpty(content)){
                    ToastUtils.showShort(resources.getString(R.string.hint_edit_content))
                    return@setOnEditorActionListener true
                }
                content?.let { createSheet(it) }
            }
            return@setOnEditorActionListener true
        }
        findViewById<ImageView>(R.id.imClose).setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightText.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        imgCover?.setOnClickListener(this)
    }

    /**
     * Dispatches by view id; the same listener is registered for back, the title bar's right
     * button, imClose and the cover.
     */
    override fun onClickView(v: View?) {
        when(v?.id){
            R.id.btnBack ->{
                finish()
            }
            R.id.btnRightText ->{
                val lyric = findViewById<EditText>(R.id.etContent).text.toString().trim()
                if (TextUtils.isEmpty(lyric)){
                    ToastUtils.showShort(resources.getString(R.string.hint_publish_dynamic))
                    return
                }
                createSheet(lyric)
            }
            R.id.imClose ->{
                findViewById<EditText>(R.id.etContent).setText("")
            }
            R.id.imgcover->{
                ImageSelector.selectSingle(this, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(list: List<LocalMedia>?) {
                        list?.let {
                            if (it.isNotEmpty()){
                                // On API 29 and above realPath is used, otherwise path; only the
                                // first selected item is uploaded.
                                uploadFile(if (Build.VERSION.SDK_INT>=29){
                                    it[0].realPath
                                }else{
                                    it[0].path
                                })
                            }
                        }
                    }

                    override fun onCancel() {

                    }
                })
            }
        }
    }

    private fun uploadFile(filePath: String) {
        val file = File(filePath)

        // 检查文件是否存在
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在")
            return
        }
        // The loading dialog opened here is closed by UploadFileSubscriber in both its success and
        // failure callbacks.
        showLoading()
// 创建 image/jpeg 类型的 RequestBody
        val requestFile = file.asRequestBody("image/jpeg".toMediaType())

// 创建 MultipartBody.Part，字段名为 "file"
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

// 调用服务
        HttpRequest.send(HttpManager.request2().uploadimage(body),
            UploadFileSubscriber(this))

    }

    /**
     * Sends whatever imgurl holds at call time, so a cover uploaded after this call is not part of
     * the request.
     */
    private fun createSheet(content: String) {
        HttpRequest.send(HttpManager.request().createSheet(content,imgurl),
            CreateSheetSubscriber(this))
    }
}
