/*
 * Fetches share data for an album or an official sheet and lays it out as a poster: blurred
 * background, cover, singer avatar, QR image, localized title and a two-column numbered track
 * list. The popup is sized to the full screen width and 70% of the screen height. Callers
 * construct it, then call updateAlbumInfo or updateOfficialSheetInfo. The popup is shown from the
 * request's success callback. The save button renders clRoot to a PNG on an IO coroutine, writes
 * it to the image cache and then to the album, and reports back on the main thread.
 */
package com.valravex.music.popup

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.valravex.music.R
import com.valravex.music.bean.Music
import com.valravex.music.bean.ObjBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.ShareItemBean
import com.valravex.music.bean.SheetBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.utils.FileUtil
import com.valravex.music.utils.ToastUtils
import com.blankj.utilcode.util.ImageUtils
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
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
 * The height is truncated to an Int; a 2400 px screen gives a popup 1680 px tall.
 */
class PopupAlbumCover(context: Context) : BasePopupWindow(
    context,
    ScreenUtils.getScreenWidth(),
    (ScreenUtils.getScreenHeight() * 0.7).toInt()
) {
    /**
     * This block must run first so the layout is inflated before init() calls findViewById. The
     * null property initializers below run between the two init blocks, so lookups done here would
     * be overwritten.
     */
    init { setContentView(onCreateContentView()) }
    private var btnSave: QMUILinearLayout? = null
    var clRoot: QMUIConstraintLayout? = null
    var imgBg: ImageView? = null
    var imgCover: QMUIRadiusImageView2? = null
    var imgSingerHead: QMUIRadiusImageView2? = null
    var tvSingerName: TextView? = null
    var imgQRCode: QMUIRadiusImageView2? = null
    var tvMusicName: TextView? = null
    var rvList: RecyclerView? = null
    /**
     * Because of the SupervisorJob, a failing save coroutine does not cancel other coroutines
     * launched in this scope.
     */
    var ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        setBackPressEnable(true)
        popupGravity = Gravity.CENTER
        init()
    }

    /**
     * A null music or id sends an empty id; objType "1" takes the non-official branch in
     * onSuccess.
     */
    fun updateAlbumInfo(music: Music?) {
        getShareObjData(music?.id?.toString() ?: "", "pages/albumDetail/albumDetail", "1")
    }

    /**
     * objType "3" makes onSuccess show the app logo and app name in place of singer data.
     */
    fun updateOfficialSheetInfo(sheetBean: SheetBean?) {
        getShareObjData(
            sheetBean?.id ?: "",
            "pages/officialSong/officialSongDetail",
            "3"
        )
    }

    private fun init() {
        clRoot = findViewById(R.id.clRoot)
        imgBg = findViewById(R.id.imgBg)
        imgCover = findViewById(R.id.imgCover)
        imgSingerHead = findViewById(R.id.imgSingerHead)
        imgQRCode = findViewById(R.id.imgQRCode)
        tvSingerName = findViewById(R.id.tvSingerName)
        tvMusicName = findViewById(R.id.tvMusicName)
        rvList = findViewById(R.id.rvList)
        btnSave = findViewById(R.id.btnSave)
        // The loading dialog opens on the click thread, and it is dismissed only inside the
        // coroutine's main-thread block.
        btnSave?.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                val dialog = CustomDialog.showLoading(context)
                dialog.show()
                ioScope.launch {
                    // drawToBitmap needs clRoot to be laid out, so saving assumes the popup has
                    // already been shown.
                    val bitmap: Bitmap? = clRoot?.drawToBitmap()
                    // The file name is the current millisecond timestamp plus ".png", so repeated
                    // saves produce separate files.
                    val file = File(FileUtils.getImgCacheDir() + System.currentTimeMillis() + ".png")
                    ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG)
                    delay(1000)
                    // Only the boolean from the album save is logged; the toast below is shown
                    // whatever it returns.
                    LogUtils.e("===是否保存成功===" + FileUtil.saveImgFileToAlbum(context, file.absolutePath))
                    // Dismissing the dialog and showing a toast touch UI, so they run on
                    // Dispatchers.Main.
                    withContext(Dispatchers.Main) {
                        dialog.dismiss()
                        ToastUtils.showShort("保存成功")
                    }
                }
            }
        })
    }

    /**
     * The enter animation is loaded from a resource each time the base popup asks for one.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.update_app_window_in)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.update_app_window_out)
    }

    /**
     * This is called from the first init block, before the view fields are assigned.
     */
    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_album_cover)
    }

    /**
     * 获取分享对象数据
     */
    private fun getShareObjData(id: String, page: String, objType: String) {
        // Both the failure and success callbacks dismiss this dialog, so it cannot stay open after
        // the request ends.
        val dialog = CustomDialog.showLoading(context)
        dialog.show()
        HttpRequest.send(
            HttpManager.request().getShareObjData(id, page, objType),
            object : BaseObservableSubscriber<ResultBean<ObjBean>>() {
                // On failure, the popup is never shown; a null message produces an empty toast.
                override fun onFailed(errorMsg: String?) {
                    ToastUtils.showShort(errorMsg ?: "")
                    dialog.dismiss()
                }

                // showPopupWindow runs at the end even when isSuccess is false or data is null, so
                // the popup can open with unfilled views.
                override fun onSuccess(requestBean: ResultBean<ObjBean>) {
                    if (requestBean.isSuccess) {
                        // When data is null, all binding is skipped and the views keep whatever
                        // they already held.
                        requestBean.data?.let { data ->
                            if (objType == "3") {
                                //官方歌单
                                Glide.with(context)
                                    .load(R.mipmap.logo)
                                    .transform(
                                        CenterCrop(),
                                        RoundedCorners(SizeUtils.dp2px(30f))
                                    )
                                    .into(imgSingerHead!!)
                                // For official sheets, the app name replaces the singer name.
                                tvSingerName?.text = AppUtils.getString(R.string.app_name)
                            } else {
                                Glide.with(context)
                                    .load(data.singerImage ?: "")
                                    .transform(
                                        CenterCrop(),
                                        RoundedCorners(SizeUtils.dp2px(30f))
                                    )
                                    .into(imgSingerHead!!)
                                // When isZw is true, the name falls back from singerNameZw to
                                // singerName and then to an empty string.
                                if (AppUtils.isZw()) {
                                    tvSingerName?.text = data.singerNameZw ?: data.singerName ?: ""
                                } else {
                                    tvSingerName?.text = data.singerName ?: ""
                                }
                            }

                            // The background uses the same coverImage as the cover, passed through
                            // ImageLoader's blur.
                            imgBg?.let {
                                ImageLoader.showBlur(data.coverImage ?: "", it)
                            }
                            // The cover and QR image use 5 dp corners, while the singer avatar
                            // above uses 30 dp.
                            Glide.with(context)
                                .load(data.coverImage ?: "")
                                .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(5f)))
                                .into(imgCover!!)
                            Glide.with(context)
                                .load(data.appletImage ?: "")
                                .transform(
                                    CenterCrop(),
                                    RoundedCorners(SizeUtils.dp2px(5f))
                                )
                                .into(imgQRCode!!)

                            // The title is chosen by locale. isZw tries nameZw, then name, then
                            // "". isEn uses nameEn unless it is empty, otherwise name, which may
                            // be null. Every other locale uses name or "".
                            if (AppUtils.isZw()) {
                                tvMusicName?.text = data.nameZw ?: data.name ?: ""
                            } else if (AppUtils.isEn()) {
                                tvMusicName?.text =
                                    if (!TextUtils.isEmpty(data.nameEn)) {
                                        data.nameEn
                                    } else {
                                        data.name
                                    }
                            } else {
                                tvMusicName?.text = data.name ?: ""
                            }
                            val list: ArrayList<ShareItemBean> = ArrayList()
                            data.list?.let {
                                // requireNoNulls throws IllegalArgumentException if any element of
                                // data.list is null, which aborts the binding.
                                list.addAll(it.requireNoNulls())
                            }
                            // With two columns, items fill left to right; four tracks take two
                            // rows.
                            rvList?.layoutManager = GridLayoutManager(context, 2)
                            val adapter: BaseRecyclerAdapter<ShareItemBean> =
                                BaseRecyclerAdapter<ShareItemBean>(
                                    list,
                                    R.layout.view_single_name,
                                    object : OnBindViewListener {
                                        override fun onItemViewBinding(
                                            viewHolder: BaseViewHolder,
                                            position: Int
                                        ) {
                                            val tvItemName =
                                                viewHolder.getCurrentView<TextView>(R.id.tvItemName)
                                            // The adapter and this lookup share the same captured
                                            // list, so positions match its order.
                                            val bean: ShareItemBean = list.get(position)
                                            // Track names use the same isZw fallback as the singer
                                            // name, but English has no separate field here.
                                            val musicName: String = if (AppUtils.isZw()) {
                                                bean.musicNameZw ?: bean.musicName ?: ""
                                            } else {
                                                bean.musicName ?: ""
                                            }
                                            // order and name are joined by a dot; order 3 and
                                            // "Song" give "3.Song", and a null order prints
                                            // "null.Song".
                                            val str: String = String.format(
                                                "%s.%s",
                                                bean.order,
                                                musicName
                                            )
                                            tvItemName.text = str
                                        }
                                    }
                                )
                            // A new adapter and layout manager are set on every successful fetch,
                            // replacing any earlier list.
                            rvList?.adapter = adapter
                        }
                    }
                    dialog.dismiss()
                    showPopupWindow()
                }
            })
    }

}
