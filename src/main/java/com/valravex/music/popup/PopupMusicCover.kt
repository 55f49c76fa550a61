/*
 * Builds a share card for a Music item inside a popup that is as wide as the screen and 70% of its
 * height. updateMusicInfo or updateMvInfo starts a server request for share data. Only the
 * request's success callback fills the card's views and shows the popup; a failed request just
 * shows a toast. The save button renders the clInfo layout to a PNG in the image cache on an IO
 * coroutine, then copies it into the album. A loading dialog covers both the request and the save.
 */
package com.valravex.music.popup

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.drawToBitmap
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils.dp2px
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.valravex.music.R
import com.valravex.music.bean.Music
import com.valravex.music.bean.ObjBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.utils.FileUtil
import com.valravex.music.utils.ToastUtils
import com.blankj.utilcode.util.ImageUtils
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.FileUtils
import com.norvino.baselib.utils.ImageLoader
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import razerdp.basepopup.BasePopupWindow

/**
 * 描述：音乐信息封面
 */
class PopupMusicCover(context: Context) : BasePopupWindow(
    context,
    ScreenUtils.getScreenWidth(),
    (ScreenUtils.getScreenHeight() * 0.7).toInt()
) {
    /**
     * Must come first, because the view lookups in init() need the inflated layout.
     */
    init { setContentView(onCreateContentView()) }
    /**
     * These initializers run after the first init block but before the second, so init() assigns
     * the views afterwards and its results are not overwritten with null.
     */
    private var clInfo: QMUIConstraintLayout? = null
    private var imgBg: ImageView? = null
    private var imgCover: QMUIRadiusImageView2? = null
    private var imgSingerHead: QMUIRadiusImageView2? = null
    private var tvSingerName: TextView? = null
    private var tvMusicName: TextView? = null
    private var imgQRCode: QMUIRadiusImageView2? = null
    /**
     * SupervisorJob keeps the scope usable after one launched save fails, so later taps can still
     * start new saves.
     */
    var ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_music_cover)
    }

    init {
        setBackPressEnable(true)
        setPopupGravity(Gravity.CENTER)
        init()

    }

    /**
     * 设置音乐信息
     */
    fun updateMusicInfo(music: Music?) {
        // A null music or id sends an empty id. The type argument, "0" here and "2" in
        // updateMvInfo, also selects the cover layout in getShareObjData.
        getShareObjData(music?.id?.toString() ?: "", "pages/musicDetail/musicDetail", "0")
    }

    fun updateMvInfo(music: Music?) {
        getShareObjData(music?.id?.toString() ?: "", "pages/mvDetail/mvDetail", "2")
    }

    private fun init() {
        clInfo = findViewById(R.id.clInfo)
        imgBg = findViewById(R.id.imgBg)
        imgCover = findViewById(R.id.imgCover)
        imgSingerHead = findViewById(R.id.imgSingerHead)
        imgQRCode = findViewById(R.id.imgQRCode)
        tvSingerName = findViewById(R.id.tvSingerName)
        tvMusicName = findViewById(R.id.tvMusicName)
        // Each tap starts its own save with its own loading dialog, so repeated taps produce
        // separate files.
        findViewById<QMUILinearLayout>(R.id.btnSave).setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                val loadingDialog = CustomDialog.showLoading(context)
                loadingDialog.show()
                ioScope.launch {
                    // Captures clInfo as it is drawn at tap time, including whatever images Glide
                    // has loaded by then.
                    val bitmap = clInfo?.drawToBitmap()
                    // The millisecond timestamp gives each save a distinct file name in the image
                    // cache directory.
                    val file = File(FileUtils.getImgCacheDir() + System.currentTimeMillis() + ".png")
                    ImageUtils.save(bitmap, file, android.graphics.Bitmap.CompressFormat.PNG)
                    // Waits one second after writing the file before copying it to the album.
                    delay(1000)
                    // The returned flag is only logged; the success toast below is shown whatever
                    // its value.
                    val flag = FileUtil.saveImgFileToAlbum(context, file.absolutePath)
                    LogUtils.e("===是否保存成功===$flag")
                    // Dismissing the dialog and showing the toast are UI calls, so they switch
                    // back to the main thread.
                    withContext(Dispatchers.Main) {
                        loadingDialog.dismiss()
                        ToastUtils.showShort("保存成功")
                    }
                }
            }
        })
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.update_app_window_in)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.update_app_window_out)
    }

    private fun getShareObjData(id: String, page: String, type: String) {
        val loadingDialog = CustomDialog.showLoading(context)
        loadingDialog.show()
        HttpRequest.send(HttpManager.request().getShareObjData(id, page, type),
            object : BaseObservableSubscriber<ResultBean<ObjBean>>() {
                override fun onSuccess(bean: ResultBean<ObjBean>) {
                    if (bean.isSuccess) {
                        // For type "2" the cover gets new params: width 0, stretched between
                        // clInfo's start and end, 120dp tall, with 20dp margins at start, top and
                        // end. On a clInfo 360dp wide that gives a 320dp by 120dp cover. Because a
                        // fresh params object is set, any other constraints from the layout are
                        // dropped. Nothing restores them for a later type "0" call on the same
                        // popup.
                        if (type == "2") {
                            val params = ConstraintLayout.LayoutParams(0, dp2px(120f))
                            val dp = dp2px(20f)
                            params.setMargins(dp, dp, dp, 0)
                            params.startToStart = R.id.clInfo
                            params.endToEnd = R.id.clInfo
                            params.topToTop = R.id.clInfo
                            imgCover?.layoutParams = params
                        }
                        bean.data?.run {
                            imgBg?.let {
                                // Null image URLs are passed as empty strings, both to the blur
                                // loader and to each Glide load below.
                                ImageLoader.showBlur(coverImage ?: "", it)
                            }
                            // Each Glide load center-crops first and then rounds the corners: 5dp
                            // for the cover and the applet image, 30dp for the singer head.
                            Glide.with(context)
                                .load(coverImage ?: "")
                                .transform(
                                    CenterCrop(),
                                    RoundedCorners(dp2px(5f))
                                )
                                .into(imgCover!!)
                            Glide.with(context)
                                .load(singerImage ?: "")
                                .transform(
                                    CenterCrop(),
                                    RoundedCorners(dp2px(30f))
                                )
                                .into(imgSingerHead!!)
                            Glide.with(context)
                                .load(appletImage ?: "")
                                .transform(
                                    CenterCrop(),
                                    RoundedCorners(dp2px(5f))
                                )
                                .into(imgQRCode!!)
                            // Prefers singerNameZw, then singerName, then empty text.
                            tvSingerName?.text = singerNameZw ?: singerName ?: ""
                            // Picks the music name by language. The Zw branch falls back from
                            // nameZw to name. The En branch uses name when nameEn is null or
                            // empty. Any other case uses name.
                            if (AppUtils.isZw()) {
                                tvMusicName?.text = nameZw ?: name ?: ""
                            } else if (AppUtils.isEn()) {
                                tvMusicName?.text = if (TextUtils.isEmpty(nameEn)) name else nameEn
                            } else {
                                tvMusicName?.text = name ?: ""
                            }
                        }
                    }
                    // Also runs when isSuccess is false; the popup then shows its views as they
                    // were before this request.
                    loadingDialog.dismiss()
                    showPopupWindow()
                }

                override fun onFailed(error: String?) {
                    // A null error shows an empty toast, and the popup is not shown on this path.
                    ToastUtils.showShort(error ?: "")
                    loadingDialog.dismiss()
                }
            })
    }
}
