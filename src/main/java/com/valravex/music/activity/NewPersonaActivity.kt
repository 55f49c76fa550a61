/*
 * Shows a horizontal list of background skins and applies the one the user taps as their home
 * background. Index 0 of the list is always a locally added placeholder for a custom image, and
 * server items follow from index 1. Tapping the placeholder lets a VIP user pick a photo. That
 * photo is uploaded to OSS and the resulting URL is sent to the server. Tapping any other item
 * sends its image straight to the server once the usability and VIP checks pass; otherwise a
 * dialog offers VipPaymentActivity. Any successful update closes the screen.
 */
package com.valravex.music.activity

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.personal.VipPaymentActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.DressBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.BaseApp
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.callback.OssCallbackListener
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.ImageSelector
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.OssUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 个性装扮
 */
class NewPersonaActivity : BaseActivity(), IClickListener {
    var mtitleView: TitleView? = null
    var btnBack: RelativeLayout? = null
    var rvMyBgList: RecyclerView? = null
    /**
     * Shared by the adapter and dressList. Its first element is always an empty DressBean that
     * stands for the custom-upload entry, so real skins sit at positions 1 and up.
     */
    private val myHomeList = ArrayList<DressBean>()
    var myHomeAdapter: BaseRecyclerAdapter<DressBean>? = null
    /**
     * Holds the position last applied, with -1 before any pick. It is written on tap, and binding
     * keeps imgSelect hidden for every row.
     */
    var selectMyHome = -1

    override fun layoutID(): Int = R.layout.activity_private_persona

    override fun initView() {
        mtitleView = findViewById(R.id.mtitleView)
        MyBarUtils.setTitle(this, true, mtitleView!!)

        btnBack = findViewById(R.id.btnBack)
        rvMyBgList = findViewById(R.id.rvMyBgList)

        // Clicks on btnBack go to onClickView, because this activity implements IClickListener.
        btnBack?.setOnClickListener(this)
    }

    override fun initData() {
        // Runs before the list is built, so OSS details are set up before any upload that
        // uploadFile can start.
        AppUtils.initOssInfo()
        rvMyBgList?.isNestedScrollingEnabled = false
        rvMyBgList?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The placeholder is added before the adapter exists, so the custom entry shows even
        // before dressList returns or if it fails.
        myHomeList.add(DressBean())
        myHomeAdapter = BaseRecyclerAdapter<DressBean>(
            myHomeList,
            R.layout.view_personalized_my_home,
            object : OnBindViewListener {
                // Position 0 always shows the fixed custom strings and a bundled drawable, so the
                // bean's own img is never displayed for that row. Every other row is filled from
                // server fields.
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)!!
                    val tvDesc = viewHolder.getCurrentView<TextView>(R.id.tvDesc)!!
                    val imgSelect = viewHolder.getCurrentView<RoundedImageView>(R.id.imgSelect)!!
                    val imgBg = viewHolder.getCurrentView<RoundedImageView>(R.id.imgBg)!!
                    val bean = myHomeList[position]
                    if (position == 0) {
                        tvName.text = AppUtils.getString(R.string.tips_custom)
                        tvDesc.text = AppUtils.getString(R.string.tips_vip_use)
                        ImageLoader.showImage(this@NewPersonaActivity, R.drawable.icon_xjgd, imgBg)
                    } else {
                        ImageLoader.showImage(
                            this@NewPersonaActivity,
                            bean.img,
                            imgBg
                        )
                        // Name fallback works as follows. In Zw mode, nameZw is used, then name,
                        // then an empty string. In En mode, nameEn is used if non-empty, else
                        // name, which may be null. Otherwise name is used, or an empty string.
                        if (AppUtils.isZw) {
                            tvName.text = if (bean.nameZw != null) bean.nameZw
                            else if (bean.name != null) bean.name else ""
                        } else if (AppUtils.isEn) {
                            tvName.text = if (!TextUtils.isEmpty(bean.nameEn)) bean.nameEn else bean.name
                        } else {
                            tvName.text = if (bean.name != null) bean.name else ""
                        }
                        // "0" shows the pay text and "1" the VIP text. "2" shows the level name,
                        // with the same Zw fallback as the title. Any other value sets no text
                        // here.
                        when (bean.vipType) {
                            "0" -> tvDesc.text = AppUtils.getString(R.string.tips_pay_type)
                            "1" -> tvDesc.text = AppUtils.getString(R.string.tips_vip_type)
                            "2" -> {
                                if (AppUtils.isZw) {
                                    tvDesc.text = if (bean.viplevelNameZw != null) bean.viplevelNameZw
                                    else if (bean.viplevelName != null) bean.viplevelName else ""
                                } else {
                                    tvDesc.text = if (bean.viplevelName != null) bean.viplevelName else ""
                                }
                            }
                        }
                    }
                    imgSelect.visibility = View.GONE
                    // The listener is rebuilt on every bind and captures this row's position and
                    // bean.
                    viewHolder.setOnClickListener(R.id.linContent, object : IClickListener {
                        override fun onClickView(view: View?) {
                            if (position == 0) {
                                // Only vip == 1 may pick a custom image. A null user bean does not
                                // equal 1, so it falls to the upgrade dialog.
                                if (MyApp.getUserBean()?.vip == 1) {
                                    ImageSelector.selectSingle(
                                        this@NewPersonaActivity,
                                        object : OnResultCallbackListener<LocalMedia> {
                                            override fun onResult(result: List<LocalMedia>?) {
                                                if (result == null) return
                                                // Only the first chosen item's compressed path is
                                                // used. An empty or null result does nothing.
                                                if (!result.isEmpty()) {
                                                    uploadFile(1, result[0].compressPath)
                                                    // bean.img is set right away, but row 0 still
                                                    // renders the bundled drawable, so the list looks
                                                    // the same afterwards.
                                                    bean.img = result[0].compressPath
                                                    myHomeAdapter?.notifyDataSetChanged()
                                                }
                                            }

                                            override fun onCancel() {
                                            }

                                        })
                                } else {
                                    CustomDialog.showBaseView(
                                        this@NewPersonaActivity,
                                        String.format(
                                            AppUtils.getString(R.string.alert_change_bg),
                                            "VIP"
                                        ),
                                        object : OnCallback<Int?> {
                                            override fun callback(t: Int?) {
                                                // The dialog reports 1 when the user agrees; only
                                                // that value opens payment.
                                                if (t == 1) {
                                                    startActivity(VipPaymentActivity::class.java)
                                                }
                                            }

                                        })
                                }
                            } else {
                                // isUse == 1 marks an item the user may apply. Even then, a
                                // non-VIP user is blocked unless vipType is "0". For example,
                                // vipType "1" with vip 0 shows the dialog, while vipType "0" with
                                // vip 0 is applied.
                                if (bean.isUse == 1) {
                                    if (MyApp.getUserBean()?.vip != 1 && bean.vipType != "0") {
                                        CustomDialog.showBaseView(
                                            this@NewPersonaActivity,
                                            String.format(
                                                AppUtils.getString(R.string.alert_change_bg),
                                                "VIP"
                                            ),
                                            object : OnCallback<Int?> {
                                                override fun callback(t: Int?) {
                                                    if (t == 1) {
                                                        startActivity(VipPaymentActivity::class.java)
                                                    }
                                                }

                                            })
                                        // Returning here keeps selectMyHome and the server update
                                        // from running for a blocked item.
                                        return
                                    }
                                    selectMyHome = position
                                    myHomeAdapter?.notifyDataSetChanged()
                                    // updateUserInfo unwraps img with !!, so an item with a null
                                    // img throws here.
                                    updateUserInfo(bean.img)
                                } else {
                                    // For items the user may not apply, the dialog names the
                                    // needed tier. It is "VIP" by default, or the level name for
                                    // vipType "2", using the same Zw fallback as in binding.
                                    var name = "VIP"
                                    if (bean.vipType == "2") {
                                        if (AppUtils.isZw) {
                                            name = if (bean.viplevelNameZw != null) bean.viplevelNameZw
                                            else if (bean.viplevelName != null) bean.viplevelName else ""
                                        } else {
                                            name = if (bean.viplevelName != null) bean.viplevelName else ""
                                        }
                                    }
                                    CustomDialog.showBaseView(
                                        this@NewPersonaActivity,
                                        String.format(
                                            AppUtils.getString(R.string.alert_change_bg),
                                            name
                                        ),
                                        object : OnCallback<Int?> {
                                            override fun callback(t: Int?) {
                                                if (t == 1) {
                                                    startActivity(VipPaymentActivity::class.java)
                                                }
                                            }

                                        })
                                }
                            }
                        }
                    })
                }
            })
        rvMyBgList?.adapter = myHomeAdapter

        dressList()
    }

    //上传文件到OSS
    fun uploadFile(type: Int, path: String) {
        // The loading dialog opened here is closed in both the success and the failure callbacks.
        showLoading()
        OssUtils.get().uploadFile(path, object :
            OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // The OSS success callback is switched to the main dispatcher before touching UI.
                // If getIoScope returns null, nothing runs and the loading dialog stays open.
                BaseApp.getIoScope()?.launch(Dispatchers.Main) {
                    dismissDialog()
                    // The stored URL is the media host prefix joined with the upload's object key,
                    // and that URL is what the server records.
                    updateUserInfo("https://media.example/" + request?.objectKey)
                }
            }

            override fun onProgress(currentProgress: Int?) {
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // On failure the dialog is closed with no message, and the picked image is not
                // sent to the server.
                dismissDialog()
            }

        })
    }

    /**
     * Sends the chosen image URL to the server. The reply's msg is always toasted, and the screen
     * finishes only when isSuccess is true, so a rejected update leaves the user on the list.
     */
    fun updateUserInfo(img: String?) {
        HttpRequest.send(
            HttpManager.request().updatebgimage(img!!),
            object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    ToastUtils.showShort(t.msg)
                    if (t.isSuccess) {
                        finish()
                    }
                }

                override fun onFailed(reason: String?) {
                    ToastUtils.showShort(reason)
                }

            })
    }

    /**
     * 获取我的皮肤信息
     */
    private fun dressList() {
        // Uses fixed arguments, and each success replaces the whole list rather than appending to
        // it.
        HttpRequest.send(
            HttpManager.request().dressList(
                "1",
                "1", "20"
            ),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<DressBean>>>>() {
                override fun onSuccess(resultBean: ResultBean<BaseBean<List<DressBean>>>) {
                    if (resultBean.isSuccess) {
                        resultBean.data?.let {
                            // If data or its list is null, the current list, including the
                            // placeholder, stays as it is.
                            it.list?.let { it1 ->
                                myHomeList.clear()
                                // The placeholder is re-added first so that position 0 keeps
                                // meaning the custom entry in binding and click handling.
                                myHomeList.add(DressBean())
                                myHomeList.addAll(it1)
                                myHomeAdapter?.notifyDataSetChanged()
                            }
                        }
                    } else {
                        // A reply without success leaves the list unchanged and only shows the
                        // server message.
                        ToastUtils.showShort(resultBean.msg)
                    }
                }

                override fun onFailed(reason: String?) {
                    ToastUtils.showShort(reason)
                }
            })
    }

    override fun onClickView(view: View?) {
        // Only btnBack is handled; any other view id, or a null view, is ignored.
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }
}
