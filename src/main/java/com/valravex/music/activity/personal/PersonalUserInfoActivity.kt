/*
 * Shows the signed-in user's profile and sends edits back to the server. Text fields, pickers and
 * the avatar upload all write into the shared param map, and updateUserInfo sends that map as one
 * request. On submit, a chosen avatar is uploaded first; its success callback adds headImg and
 * posts message 0 to handler, which then calls updateUserInfo. Without an avatar, submit calls
 * updateUserInfo directly. Only keys set by a picker, the upload or a non-empty text field are
 * sent.
 */
package com.valravex.music.activity.personal

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.KeyboardUtils
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OssCallbackListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.picker.PickerUtils
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.ImageSelector
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.OssUtils

/**
 * @Description 个人信息
 **/
class PersonalUserInfoActivity : BaseActivity(), IClickListener {

    /**
     * Holds compressed paths from the image picker. It is replaced on each pick, and only its
     * first entry is shown and uploaded.
     */
    private var selectList = ArrayList<String>()

    /**
     * Picker labels whose order matters, because the selected index options1 is used to read this
     * list directly.
     */
    private var sexList = ArrayList<String>()

    /**
     * 上传参数
     */
    private val param = HashMap<String, String>()
    /**
     * The upload success callback posts what 0 here, so updateUserInfo runs on the main looper.
     * Returning false lets the Handler continue its normal message handling.
     */
    private val handler = Handler(Looper.getMainLooper()) {
        if (it.what == 0) {
            updateUserInfo()
        }
        false
    }

    override fun layoutID(): Int = R.layout.activity_personal_user_info

    override fun initView() {
        MyBarUtils.setTitleCL(this, true, findViewById<TitleView>(R.id.titleView))
        // Index 0 is the man label and index 1 the women label, which match the positions the sex
        // picker returns.
        sexList = arrayListOf(resources.getString(R.string.tips_sex_man), resources.getString(R.string.tips_sex_women))
    }

    override fun initData() {
        // If userBean is null, every field stays at its layout default. City is shown as province
        // and city joined with no separator, with a null part shown as empty.
        MyApp.userBean?.apply {
            if (!TextUtils.isEmpty(nickname)) {
                //昵称
                findViewById<EditText>(R.id.tvNickname).setText(nickname)
            }
            //头像
            ImageLoader.showImage(this@PersonalUserInfoActivity, headImg, R.drawable.icon_mrtx, findViewById(R.id.imgHead))
            //性别
            findViewById<TextView>(R.id.tvSex).text = AppUtils.sexStr(sex)
            //出生日期
            findViewById<TextView>(R.id.tvBirthDay).text = birthday ?: ""
            //简介
            findViewById<EditText>(R.id.editIntro).setText(intro ?: "")
            //城市
            findViewById<TextView>(R.id.tvCity).text = String.format("%s%s", province ?: "", city ?: "")
        }

        // Runs on every open, before the user can reach submit and uploadFile.
        AppUtils.initOssInfo()

        // All six views route to onClickView, which picks the action by view id.
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)
        findViewById<RoundedImageView>(R.id.imgHead).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linSex).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linBirth).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linCity).setOnClickListener(this)
    }

    override fun onClickView(v: View?) {
        when(v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.imgHead -> {
                ImageSelector.selectSingle(this, object : OnResultCallbackListener<LocalMedia> {
                    override fun onCancel() {
                    }

                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // A null result, like onCancel, keeps any earlier selection.
                        if (result == null) return
                        selectList.clear()
                        for (localMedia in result) {
                            selectList.add(localMedia.compressPath)
                        }
                        // Shows a preview only; the actual upload waits until submit.
                        ImageLoader.showImage(this@PersonalUserInfoActivity, selectList[0], findViewById(R.id.imgHead))
                    }
                })
            }
            R.id.linSex -> {
                KeyboardUtils.hideSoftInput(this)
                //条件选择器
                val pvOptions : OptionsPickerView<String> = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
                    //返回的分别是三个级别的选中位置

                    findViewById<TextView>(R.id.tvSex).text = sexList[options1]
                    // Stores the value from AppUtils.sex for the label, not the displayed label
                    // itself.
                    param["sex"] = AppUtils.sex(sexList[options1])

                }).build()
                // A single-level picker, so the second and third option lists are null.
                pvOptions.setPicker(sexList, null, null)
                pvOptions.show()
            }
            R.id.linBirth -> {
                KeyboardUtils.hideSoftInput(this)
                PickerUtils.getInstance(this).showTimePickerView(OnTimeSelectListener { date, view ->

                    findViewById<TextView>(R.id.tvBirthDay).text = DateUtils.toYMD(date?.time)
                    // Reads back the text just set, so the value sent is the same yyyy-mm-dd style
                    // string the user sees from DateUtils.toYMD.
                    param["birthday"] = findViewById<TextView>(R.id.tvBirthDay).text.toString()
                })
            }
            R.id.linCity -> {
                KeyboardUtils.hideSoftInput(this)
                PickerUtils.getInstance(this).showCityPickerView(1) {
                    findViewById<TextView>(R.id.tvCity).text = it

                    //解析
                    if (!TextUtils.isEmpty(it)) {
                        // For example, "X-Y" gives province X and city Y. A string with fewer than
                        // two parts updates the label but leaves param unchanged.
                        val array = it.split("-")
                        if (array.size >= 2) {
                            param["province"] = array[0]
                            param["city"] = array[1]
                        }
                    }
                }
            }
            R.id.tvSubmit -> {

                KeyboardUtils.hideSoftInput(this)

                // Trimmed values; a field left blank is not added, so it is not sent.
                val nickName = findViewById<EditText>(R.id.tvNickname).text.toString().trim()
                val intro = findViewById<EditText>(R.id.editIntro).text.toString().trim()

                //判断是否输入了昵称
                if (!TextUtils.isEmpty(nickName)) {
                    param["nickname"] = nickName
                }

                if (!TextUtils.isEmpty(intro)) {
                    param["intro"] = intro
                }

                //优先上传头像
                if (selectList.isNotEmpty()) {
                    // updateUserInfo is not called here; it runs later through handler after the
                    // upload succeeds.
                    uploadFile(selectList[0])
                } else {
                    updateUserInfo()
                }
            }
            else -> {

            }
        }
    }

    /**
     * 更新用户信息
     */
    private fun updateUserInfo() {

        // param is never cleared, so a repeated submit sends every key set earlier in this
        // screen's life.
        HttpRequest.send(HttpManager.request().updateUserInfo(param), object : BaseObservableSubscriber<ResultBean<String>>(this@PersonalUserInfoActivity) {
            override fun onSuccess(t: ResultBean<String>) {
                // Ignores a reply that arrives after the screen has started closing.
                if (isFinishing) return
                ToastUtils.showShort(t.msg)
                if (t.isSuccess()) {
                    // Of all the sent fields, only intro is copied back into the in-memory
                    // MyApp.userBean.
                    if (!TextUtils.isEmpty(param["intro"]) && MyApp.userBean != null) {
                        MyApp.userBean?.intro = param["intro"]
                    }
                    finish()
                }
            }

            // On failure the screen stays open with param intact, so the user can submit again.
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 开始上传
     */
    private fun uploadFile(files: String) {
        // Each upload callback below dismisses this loading dialog.
        showLoading()
        //上传图片
        OssUtils.get().uploadFile(files, object : OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
            override fun onProgress(currentSize: Int?) {
            }

            override fun onSuccess(
                request: PutObjectRequest?,
                result: PutObjectResult?
            ) {
                dismissDialog()
                // Builds the avatar address from the uploaded object's key.
                param["headImg"] = "https://images.example/${request?.objectKey}"
                // Hands off to handler, which sends the profile update that now includes headImg.
                handler.sendEmptyMessage(0)
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                // On failure updateUserInfo is never called, so none of the other edits are sent
                // either.
                dismissDialog()
                ToastUtils.showShort("上传失败")
            }

        })
    }
}
