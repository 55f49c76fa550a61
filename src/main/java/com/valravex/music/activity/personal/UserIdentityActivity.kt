/*
 * Lets the user pick front and back identity-card images, uploads any newly picked local file to
 * OSS and returns both image references to the caller as one comma-joined "img" extra. initData
 * seeds the two single-entry path lists and the card1/card2 fields from the "card1"/"card2" intent
 * extras. Picking an image replaces that side's path, and the right title button starts a chain
 * where uploadFile1 always leads into uploadFile2. Only paths starting with "/storage/" are
 * uploaded; for any other path the matching card field keeps the value it already holds. After
 * each upload succeeds, the next step is posted to the main dispatcher through ioScope, which
 * onDestroy cancels.
 */
package com.valravex.music.activity.personal

import android.content.Intent
import android.view.View

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OssCallbackListener
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.ImageSelector
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.OssUtils

import kotlinx.android.synthetic.main.activity_user_identity.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class UserIdentityActivity : BaseActivity(), IClickListener {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and the scope is used only
     * to move upload continuations onto the main thread.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Each list holds at most one path, either the seeded extra or the last picked compressPath;
     * an empty list means that side has no image yet.
     */
    private val card1List = arrayListOf<String>()
    private val card2List = arrayListOf<String>()

    /**
     * Values sent back in the result: the incoming extra (empty string if absent) until an upload
     * replaces it with a CDN URL.
     */
    var card1: String? = null
    var card2: String? = null


    override fun layoutID(): Int {
        return R.layout.activity_user_identity
    }

    override fun initView() {
        MyBarUtils.setTitle(this,true,titleView)
    }

    override fun initData() {
        // A missing extra becomes "", which keeps the list empty so submit stays blocked until the
        // user picks an image.
        val card1 = intent.extras?.getString("card1") ?: ""
        val card2 = intent.extras?.getString("card2") ?: ""
        if (card1.isNotEmpty()) card1List.add(card1)
        if (card2.isNotEmpty()) card2List.add(card2)
        this.card1 = card1
        this.card2 = card2
        LogUtils.e("=====card==${card1},${card2}")
        ImageLoader.showImage(this, card1, R.drawable.icon_scsfz, imUserCard1)
        ImageLoader.showImage(this, card2, R.drawable.icon_scsfz, imUserCard2)
        // OSS setup runs before the click listeners below are attached, so no upload can start
        // before it.
        AppUtils.initOssInfo()
        imUserCard1.setOnClickListener(this)
        imUserCard2.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.imUserCard1 -> {
                ImageSelector.selectSingle(this, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // A null or empty result leaves the previous selection and preview
                        // unchanged.
                        if (result == null) return
                        if (result.isNotEmpty()) {
                            card1List.clear()
                            // The compressed file path is what gets uploaded later, and it counts
                            // as local only if it starts with "/storage/".
                            card1List.add(result[0].compressPath)
                            ImageLoader.showImage(this@UserIdentityActivity, result[0].compressPath, findViewById(R.id.imUserCard1))
                        }
                    }

                    override fun onCancel() {
                    }
                })
            }
            R.id.imUserCard2 -> {
                ImageSelector.selectSingle(this, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if (result == null) return
                        if (result.isNotEmpty()) {
                            card2List.clear()
                            card2List.add(result[0].compressPath)
                            ImageLoader.showImage(this@UserIdentityActivity, result[0].compressPath, findViewById(R.id.imUserCard2))
                        }
                    }

                    override fun onCancel() {
                    }
                })
            }
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightText -> {
                // Both sides are required; with only one picked, a toast joins the select_tip and
                // card-title strings.
                if (card1List.isNotEmpty() && card2List.isNotEmpty()) {
                    //提交审核
                    val path1 = card1List[0]
                    val path2 = card2List[0]
                    uploadFile1(path1, path2)

                } else {
                    ToastUtils.showShort(String.format("%s", AppUtils.getString(R.string.select_tip) + resources.getString(R.string.upload_user_id_card_title)))
                }
            }
        }
    }


    private fun uploadFile1(files: String, file2: String) {
        // A non-local first path skips its upload, so card1 keeps its seeded value and the chain
        // goes on with the second path.
        if (!files.startsWith("/storage/")) return uploadFile2(file2)
        showLoading()
        OssUtils.get().uploadFile(files, object : OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                dismissDialog()
                // The public URL is built from the object key that the upload request used.
                card1 = "https://cdn.example/${request?.objectKey}"
                // Continues on the main thread because uploadFile2 shows a dialog or sets the
                // result and finishes the activity.
                ioScope.launch(Dispatchers.Main) {
                    uploadFile2(file2)
                }
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                dismissDialog()
                // On failure the chain stops here; pressing submit again restarts it from the
                // first image.
                ToastUtils.showShort("上传失败")
            }

            override fun onProgress(progress: Int?) {
            }
        })
    }

    private fun uploadFile2(files: String) {
        if (!files.startsWith("/storage/")){
            val images = String.format("%s,%s", card1, card2)
            val intent = Intent()
            intent.putExtra("img", images)
            setResult(RESULT_OK, intent)
            finish()
            return
        }
        showLoading()
        OssUtils.get().uploadFile(files, object : OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                dismissDialog()
                // Only now does card2 hold the uploaded URL, so the result built below includes
                // it.
                card2 = "https://cdn.example/${request?.objectKey}"
                ioScope.launch(Dispatchers.Main) {
                    val images = String.format("%s,%s", card1, card2)
                    val intent = Intent()
                    intent.putExtra("img", images)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                dismissDialog()
                ToastUtils.showShort("上传失败")
            }

            override fun onProgress(progress: Int?) {
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling drops any continuation still queued, so setResult and finish cannot run after
        // destruction.
        ioScope.cancel()
    }
}
