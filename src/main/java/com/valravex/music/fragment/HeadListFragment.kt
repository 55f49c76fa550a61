/*
 * Shows dress items the user can pick, either one horizontal list of head dresses or two
 * horizontal lists of backgrounds, depending on the "type" argument. newInstance stores that
 * argument, onCreate copies it into param1, initView looks up the views, and initData builds all
 * three adapters and then requests only the lists that this mode shows. Each row shows a tick when
 * its image equals the one stored on MyApp.userBean, or when its position equals the matching
 * select index. uploadFile puts the uploaded image's address into dressParam and then continues on
 * the main thread, while updateUserInfo sends the map param.
 */
package com.valravex.music.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.bean.DressBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OssCallbackListener
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.OssUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 *    desc   : 装饰
 */
class HeadListFragment : NewBaseFragment(), IClickListener {

    /**
     * These view references are null until initView runs, which is why every use in initData goes
     * through a safe call.
     */
    var rvHeadList: RecyclerView? = null
    var rvMyBgList: RecyclerView? = null
    var rvPersonalBgList: RecyclerView? = null
    var ll_type: LinearLayout? = null
    /**
     * Holds the "type" argument read in onCreate. It stays null if the fragment was built without
     * arguments, and that case falls into the background mode in initData.
     */
    private var param1: String? = null
    val headList = ArrayList<DressBean>()
    /**
     * Sent unchanged by updateUserInfo, so callers must fill it before calling that method.
     */
    val param = HashMap<String, String>()
    /**
     * Only the "img" key is written here, and uploadFile clears it before every upload.
     */
    val dressParam = HashMap<String, String>()
    val myHomeList = ArrayList<DressBean>()
    val personalList = ArrayList<DressBean>()
    /**
     * These adapters are lateinit and assigned only in initData, so reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var headAdapter: BaseRecyclerAdapter<DressBean>
    lateinit var myHomeAdapter: BaseRecyclerAdapter<DressBean>
    lateinit var personalAdapter: BaseRecyclerAdapter<DressBean>
    /**
     * A value of -1 matches no adapter position, so before any pick the tick appears only where an
     * item's image equals the user's stored value.
     */
    var selectHead = -1
    var selectMyHome = -1
    var selectPersonal = -1
    /**
     * SupervisorJob keeps one failed child from cancelling the others. uploadFile launches on this
     * scope with Dispatchers.Main, so its block runs on the main thread even though the scope's
     * default is IO.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            HeadListFragment().apply {
                // The value is stored under "type", the same key onCreate reads back.
                arguments = Bundle().apply {
                    putString("type", param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments is null the let block is skipped and param1 stays null.
        arguments?.let {
            param1 = it.getString("type")
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_base
    }

    override fun initView(view: View) {
        rvHeadList = view.findViewById(R.id.rvHeadList)
        rvMyBgList = view.findViewById(R.id.rvMyBgList)
        rvPersonalBgList = view.findViewById(R.id.rvPersonalBgList)
        ll_type = view.findViewById(R.id.ll_type)
    }

    /**
     * Required by IClickListener but does nothing here.
     */
    override fun onClickView(view: View?) {

    }

    /**
     * initView must have run first, otherwise the list views are null and the safe calls below set
     * nothing and attach no adapter.
     */
    override fun initData() {
        // Each list scrolls on its own horizontal axis and does not pass nested scrolling to a
        // parent.
        rvHeadList?.isNestedScrollingEnabled = false
        rvHeadList?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvMyBgList?.isNestedScrollingEnabled = false
        rvMyBgList?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvPersonalBgList?.isNestedScrollingEnabled = false
        rvPersonalBgList?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        headAdapter = BaseRecyclerAdapter(
            headList,
            R.layout.view_personalized_head,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    viewHolder.apply {
                        val ivHead = getCurrentView(R.id.ivHead) as ImageView
                        val imgSelect = getCurrentView(R.id.imgSelect) as RoundedImageView
                        val tvName = getCurrentView(R.id.tvName) as TextView
                        val tvPayType = getCurrentView(R.id.tvPayType) as TextView
                        // Both the binding and the selection check read headList by adapter
                        // position, so the list must not change without the adapter being told.
                        val bean = headList[position]
                        LogUtils.e("===头像挂件==" + bean.img)
                        ImageLoader.showHeadDressImage(
                            this@HeadListFragment.context,
                            bean.img,
                            2,
                            ivHead
                        )
                        // Uses nameZw when isZw is true and falls back to name and then to an
                        // empty string. The same fallback is used for the level name below.
                        if (AppUtils.isZw()) {
                            tvName?.setText(bean.nameZw ?: bean.name ?: "")
                        } else {
                            tvName?.setText(bean.name ?: "")
                        }
                        // Kotlin == compares strings by value and treats two nulls as equal. An
                        // item matching the user's current head dress shows the tick whatever
                        // selectHead holds.
                        if (bean.img == MyApp.userBean?.headImgDress) {
                            imgSelect.visibility = View.VISIBLE
                        } else {
                            if (position == selectHead) {
                                imgSelect.visibility = View.VISIBLE
                            } else {
                                imgSelect.visibility = View.GONE
                            }
                        }
                        // vipType "0" and "1" map to fixed strings and "2" shows the level name.
                        // Any other value, including null, sets no text, so a recycled view keeps
                        // its earlier label.
                        when (headList[position].vipType) {
                            "0" -> {
                                tvPayType.setText(AppUtils.getString(R.string.tips_pay_type))
                            }

                            "1" -> {
                                tvPayType.setText(AppUtils.getString(R.string.tips_vip_type))
                            }

                            "2" -> {
                                if (AppUtils.isZw()) {
                                    tvPayType.setText(
                                        headList[position].viplevelNameZw ?: headList[position].viplevelName ?: ""
                                    )
                                } else {
                                    tvPayType.setText(headList[position].viplevelName ?: "")
                                }
                            }

                        }
                        // The click handler is created per binding with the fragment and this
                        // position.
                        setOnClickListener(
                            R.id.linContent,
                            HeadListFragmentInitDataOnItemViewBindingClosure1x2(this@HeadListFragment, position)
                        )
                    }
                }
            }
        )
        rvHeadList?.adapter = headAdapter
        // Adds one entry before any data is loaded. The binding below treats position 0 as a fixed
        // "custom" tile, so loaded items occupy index 1 onward.
        myHomeList.add(DressBean())
        myHomeAdapter = BaseRecyclerAdapter(
            myHomeList,
            R.layout.view_personalized_my_home,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    viewHolder.apply {
                        val tvName = getCurrentView(R.id.tvName) as TextView
                        val tvPayType = getCurrentView(R.id.tvPayType) as TextView
                        val imgSelect = getCurrentView(R.id.imgSelect) as RoundedImageView
                        val ivBg = getCurrentView(R.id.ivBg) as RoundedImageView

                        // Position 0 always shows the custom label and icon and never reads its
                        // bean's name or vipType.
                        if (position == 0) {
                            tvName.setText(AppUtils.getString(R.string.tips_custom))
                            tvPayType.setText(AppUtils.getString(R.string.tips_vip_use))
                            // context!! throws if the fragment is not attached when the row is
                            // bound.
                            ImageLoader.showImage(this@HeadListFragment.context!!, R.drawable.icon_xjgd, ivBg)
                        } else {
                            ImageLoader.showImage(
                                this@HeadListFragment.context!!,
                                myHomeList[position].img,
                                ivBg
                            )
                            if (AppUtils.isZw()) {
                                tvName?.setText(myHomeList[position].nameZw ?: myHomeList[position].name ?: "")
                            } else {
                                tvName?.setText(myHomeList[position].name ?: "")
                            }

                            when (myHomeList[position].vipType) {
                                "0" -> {
                                    tvPayType.setText(AppUtils.getString(R.string.tips_pay_type))
                                }

                                "1" -> {
                                    tvPayType.setText(AppUtils.getString(R.string.tips_vip_type))
                                }

                                "2" -> {
                                    if (AppUtils.isZw()) {
                                        tvPayType.setText(
                                            myHomeList[position].viplevelNameZw
                                                ?: myHomeList[position].viplevelName ?: ""
                                        )
                                    } else {
                                        tvPayType.setText(myHomeList[position].viplevelName ?: "")
                                    }
                                }

                            }
                        }
                        // The empty check stops an item with no image from matching an unset
                        // homeBackground. Example: if item 3's img equals homeBackground and
                        // selectMyHome is 2, both rows 2 and 3 show the tick.
                        if (!TextUtils.isEmpty(myHomeList[position].img) && myHomeList[position].img == MyApp.userBean?.homeBackground) {
                            imgSelect.visibility = View.VISIBLE
                        } else {
                            if (position == selectMyHome) {
                                imgSelect.visibility = View.VISIBLE
                            } else {
                                imgSelect.visibility = View.GONE
                            }
                        }
                        // The click handler is built from this position and the fragment.
                        setOnClickListener(
                            R.id.linContent,
                            HeadListFragmentInitDataOnItemViewBindingClosure2x1(position, this@HeadListFragment)
                        )
                    }

                }
            }
        )
        rvMyBgList?.adapter = myHomeAdapter
        // This is the same custom-tile entry as in myHomeList, kept at position 0 of personalList.
        personalList.add(DressBean())
        personalAdapter = BaseRecyclerAdapter(
            personalList,
            R.layout.view_personalized_my_home,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    viewHolder.apply {
                        val tvName = getCurrentView(R.id.tvName) as TextView
                        val tvPayType = getCurrentView(R.id.tvPayType) as TextView
                        val imgSelect = getCurrentView(R.id.imgSelect) as RoundedImageView
                        val ivBg = getCurrentView(R.id.ivBg) as RoundedImageView

                        if (position == 0) {
                            tvName.setText(AppUtils.getString(R.string.tips_custom))
                            tvPayType.setText(AppUtils.getString(R.string.tips_vip_use))
                            ImageLoader.showImage(this@HeadListFragment.context!!, R.drawable.icon_xjgd, ivBg)
                        } else {
                            ImageLoader.showImage(
                                this@HeadListFragment.context!!,
                                personalList[position].img,
                                ivBg
                            )
                            if (AppUtils.isZw()) {
                                tvName?.setText(personalList[position].nameZw ?: personalList[position].name ?: "")
                            } else {
                                tvName?.setText(personalList[position].name ?: "")
                            }
                            when (personalList[position].vipType) {
                                "0" -> {
                                    tvPayType.setText(AppUtils.getString(R.string.tips_pay_type))
                                }

                                "1" -> {
                                    tvPayType.setText(AppUtils.getString(R.string.tips_vip_type))
                                }

                                "2" -> {
                                    if (AppUtils.isZw()) {
                                        tvPayType.setText(
                                            personalList[position].viplevelNameZw ?: personalList[position].viplevelName
                                            ?: ""
                                        )
                                    } else {
                                        tvPayType.setText(
                                            personalList[position].viplevelName ?: ""
                                        )
                                    }
                                }

                            }
                        }
                        // Same rule as the other background list, but compared with
                        // personalBackground and selectPersonal.
                        if (!TextUtils.isEmpty(personalList[position].img) && personalList[position].img == MyApp.userBean?.personalBackground) {
                            imgSelect.visibility = View.VISIBLE
                        } else {
                            if (position == selectPersonal) {
                                imgSelect.visibility = View.VISIBLE
                            } else {
                                imgSelect.visibility = View.GONE
                            }
                        }
                        setOnClickListener(
                            R.id.linContent,
                            HeadListFragmentInitDataOnItemViewBindingClosure3x1(position, this@HeadListFragment)
                        )
                    }

                }
            }
        )
        rvPersonalBgList?.adapter = personalAdapter
        // TextUtils.equals treats null safely, so a missing argument selects the background
        // branch.
        if (TextUtils.equals(param1, "1")) {
            rvHeadList?.visibility = View.VISIBLE
            ll_type?.visibility = View.GONE
            // In head mode only type "0" is requested and ll_type is hidden.
            dressList("0")
        } else {
            rvHeadList?.visibility = View.GONE
            ll_type?.visibility = View.VISIBLE
            // In background mode both lists are loaded, using types "1" and "2" in two independent
            // requests.
            dressList("1")
            dressList("2")
        }
    }

    /**
     * The response goes to a handler built with the same type, so one handler class can serve each
     * list.
     */
    private fun dressList(type: String) {
        HttpRequest.send(
            HttpManager.request().dressList(type, "1", "20"),
            HeadListFragmentDressListClosure(type, this)
        )

    }

    /**
     * 更新个人信息
     */
    fun updateUserInfo() {
        // activity!! throws NullPointerException if this is called while the fragment is not
        // attached.
        HttpRequest.send(
            HttpManager.request().updateUserInfo(param),
            HeadListFragmentUpdateUserInfoClosure(activity!!)
        )
    }

    /**
     * 上传文件
     * @param path 文件路径
     */
    fun uploadFile(type: Int, path: String) {
        // Clearing the key first means a failed upload leaves no image address from an earlier
        // upload.
        dressParam.remove("img")
        // The failure path closes this loading indicator through dismissDialog.
        showLoading()
        OssUtils.get().uploadFile(path, object :
            OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
            // Progress updates are ignored.
            override fun onProgress(progress: Int?) {

            }

            override fun onSuccess(susRequest: PutObjectRequest?, susResult: PutObjectResult?) {
                // The address is a fixed prefix joined with the object key. If susRequest is null,
                // string concatenation inserts the text "null".
                dressParam["img"] = "https://oss.example/" + susRequest?.objectKey
                // Work after the upload continues in a handler built with the upload type and
                // request.
                ioScope.launch(
                    Dispatchers.Main,
                    block = HeadListFragmentUploadFileOnSuccessClosure1x1(
                        this@HeadListFragment, type, susRequest
                    )
                )
            }

            // A client-side error and a service error arrive as separate parameters, and either
            // one may be null.
            override fun onFailure(
                faRequest: PutObjectRequest?,
                faException: ClientException?,
                faException2: ServiceException?
            ) {
                // Only the loading indicator is closed, so "img" stays absent from dressParam.
                dismissDialog()

            }

        })

    }
}
