/*
 * Lets the user rename a song sheet and optionally replace its cover image. initView binds the
 * views and routes their clicks to onClickView, and initData reads the sheet id and current name
 * from the intent extras. Tapping the cover picks one image and uploads it, and the URL the server
 * returns is kept in imgurl. Tapping the right title button sends the id, the typed name and any
 * stored imgurl through sheetupdate, and the screen closes on success. A new cover is therefore
 * only included if its upload finished before saving.
 */
package com.valravex.music.activity

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageSelector
import com.norvino.baselib.utils.MyBarUtils
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class UpdateNameActivity: BaseActivity(), IClickListener {

    @JvmField
    var imgCover: RoundedImageView? = null
    var mid: String? = ""
    var mname: String? = ""
    /**
     * Stays empty until a cover upload succeeds; sheetupdate adds songSheetImg only when this is
     * non-empty, so saving without a new image leaves the cover out of the request.
     */
    var imgurl: String? = ""
    /**
     * Reused across saves and cleared at the start of sheetupdate, so a key from an earlier
     * attempt, such as name versus tibetanName, does not carry over.
     */
    private val paramMap = HashMap<String, String>()
    var etContent: EditText? = null
    var mtitleView: TitleView? = null
    var btnBack: RelativeLayout? = null
    var btnRightText: RelativeLayout? = null

    override fun initView() {
        mtitleView = findViewById(R.id.titleView)
        MyBarUtils.setTitle(this, true, mtitleView!!)
        btnBack = findViewById(R.id.btnBack)
        btnRightText = findViewById(R.id.btnRightText)
        etContent = findViewById(R.id.etContent)
        imgCover= findViewById(R.id.imgCover)
        imgCover?.setOnClickListener(this)
        btnBack?.setOnClickListener(this)
        btnRightText?.setOnClickListener(this)
    }

    override fun layoutID(): Int {
        return R.layout.activity_update_name
    }

    override fun initData() {
        mid = intent.extras?.getString("id") ?: ""
        mname = intent.extras?.getString("name") ?: ""
        // The current name is only a hint, so the field starts empty and the user must type a
        // name; an empty or whitespace-only entry is rejected before saving.
        etContent?.hint = mname
    }

    private fun sheetupdate(id: String, name: String) {
        paramMap.clear()
        paramMap["id"] = id
        // Exactly one name key is sent: tibetanName when AppUtils.isZw() is true, otherwise name.
        if (AppUtils.isZw()){
            paramMap["tibetanName"] = name
        }else{
            paramMap["name"] = name
        }
        if (!TextUtils.isEmpty(imgurl)) {
            paramMap["songSheetImg"] = imgurl!!
        }
        HttpRequest.send(HttpManager.request().sheetupdate(paramMap), object : BaseObservableSubscriber<ResultBean<SingerBean>>(this@UpdateNameActivity) {
            override fun onSuccess(t: ResultBean<SingerBean>) {
                // On a server-side failure the message is shown but the screen stays open, so the
                // user can edit and retry.
                if (t.isSuccess) {
                    ToastUtils.showShort(t.msg)
                    finish()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            public override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }


    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack -> finish()
            R.id.imgCover -> {
                ImageSelector.selectSingle(this, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if (result != null && result.isNotEmpty()) {
                            // From Android Q on, realPath is used; older versions take path from
                            // the first selected item.
                            val absolutePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                result[0].realPath
                            } else {
                                result[0].path
                            }
                            uploadFile(absolutePath)
                        }
                    }
                    override fun onCancel() {}
                })
            }
            R.id.btnRightText -> {
                val name = etContent?.text.toString().trim()
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_edit_content))
                    return
                }
                // mid is an empty string when the intent carried no id extra.
                sheetupdate(mid.toString(), name)
            }
        }
    }

    private fun uploadFile(filePath: String) {
        val file = File(filePath)
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在")
            return
        }

        // Each upload callback, success or failure, calls dismissDialog to close this loading
        // indicator.
        showLoading()
        // The body is always labelled image/jpeg whatever the picked file's format, and it is sent
        // as form field file with the file's own name.
        val requestFile = file.asRequestBody("image/jpeg".toMediaType())
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        HttpRequest.send(HttpManager.request2().uploadimage(body), object : BaseObservableSubscriber<ResultBean<Any>>(this@UpdateNameActivity) {
            public override fun onSuccess(t: ResultBean<Any>) {
                dismissDialog()
                if (t.isSuccess) {
                    ToastUtils.showShort("上传成功")
                    // The response data, as a string, is treated as the image URL: it is kept for
                    // the next save and loaded into the cover preview.
                    if (!TextUtils.isEmpty(t.data.toString())) {
                        imgurl = t.data.toString()
                        Glide.with(this@UpdateNameActivity).load(t.data.toString()).into(imgCover!!)
                    }
                } else {
                    ToastUtils.showShort(t.msg ?: "上传失败")
                }
            }

            public override fun onFailed(t: String?) {
                dismissDialog()
                ToastUtils.showShort(t ?: "上传失败")
            }
        })
    }
}
