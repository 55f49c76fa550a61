/*
 * Lists the .lrc lyric files in the app's local lyrics directory, lets a logged-in user upload
 * one, and then registers it with the server. initView fills the shared param map from the musicId
 * and singerId extras. initData builds the list, scans the directory on an IO coroutine and wires
 * pull-to-refresh to the same scan. A confirmed upload sends the file through OssUtils, writes its
 * object URL into param, and only then does saveLrc post the whole map. ioScope is cancelled in
 * onDestroy, so coroutines that are scanning or posting upload results are cancelled with it.
 */
package com.valravex.music.activity.music

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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
import com.norvino.baselib.utils.FileUtils
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.OssUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 当前手机内的文件处理
 * */
class FilePreviewActivity : BaseActivity() ,IClickListener{

    /**
     * Backing list of the adapter; getLocalFiles replaces its contents only on the main thread.
     */
    val fileList = arrayListOf<File>()
    var fileAdapter: BaseRecyclerAdapter<File>? = null
    /**
     * Empty until initData sets it, so getLocalFiles must not run before initData.
     */
    private var localLry = ""
    /**
     * Request body for saveLrc: holds musicId and singerId from the start, then lrc and lrcZw
     * after an upload, and a later upload overwrites those two keys.
     */
    val param = hashMapOf<String,String>()

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the other children of this
     * scope.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun layoutID(): Int = R.layout.activity_file_preview

    override fun initView() {
        val titleView = findViewById<TitleView>(R.id.titleView)
        MyBarUtils.setTitleCL(this,true,titleView)
        val singerId = intent.extras?.getString("singerId")
        val musicId = intent.extras?.getString("musicId")
        // Missing extras are stored as empty strings, so param never holds null values.
        param["musicId"] = musicId ?: ""
        param["singerId"] = singerId ?: ""
    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<RecyclerView>(R.id.rvFiles).layoutManager = LinearLayoutManager(this)
        fileAdapter = BaseRecyclerAdapter(fileList,R.layout.view_file_preview_list,object :
            OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvName = viewHolder.getCurrentView(R.id.tvFileName) as TextView
                val uploadBtn = viewHolder.getCurrentView(R.id.tvUpload) as TextView
                tvName.text = FileUtils.getFileName(fileList[position].path)
                uploadBtn.setOnClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        if (AppUtils.isLogin2Jump()){
                            // The confirmation text inserts the file name shown in this row.
                            CustomDialog.showBaseView(this@FilePreviewActivity,String.format(AppUtils.getString(R.string.alert_upload_file),tvName?.text.toString()),object :
                                OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    // Only a callback value of 1 starts the upload; any other
                                    // value does nothing.
                                    if (t == 1){
                                        //上传
                                        val path1 = fileList[position].path
                                        // The path is read from fileList when the user confirms,
                                        // not when the row was bound, so it comes from whatever
                                        // list is current at that position.
                                        uploadFile(path1)
                                    }
                                }

                            })
                        }
                    }
                })
            }
        })
        findViewById<RecyclerView>(R.id.rvFiles).adapter = fileAdapter
        localLry = FileUtils.getLocalLrcDir()
        // Shows the path from "Android" onward, so a path like .../Android/data/app/lrc appears as
        // Android/data/app/lrc.
        val path = localLry.substring(
            localLry.indexOf("Android"),
            localLry.length
        )
        findViewById<TextView>(R.id.tvIntro).text = String.format(AppUtils.getString(R.string.tips_upload_path_alert),path)
        //refresh
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { getLocalFiles() }
        // Initial scan; pull-to-refresh calls the same method.
        getLocalFiles()
        AppUtils.initOssInfo()
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    /**
     * Builds a fresh list off the main thread, then swaps it in and ends the refresh animation on
     * the main thread.
     */
    private fun getLocalFiles(){
        ioScope.launch(Dispatchers.IO) {
            val nowFile = File(localLry)
            val newList = arrayListOf<File>()
            val exists = nowFile.exists()
            if (exists) {
                val files = nowFile.listFiles()
                // listFiles gives null when the path is not a readable directory, and the safe
                // call then leaves newList empty; only regular files whose suffix is exactly "lrc"
                // are kept.
                files?.forEach { file ->
                    if (file.isFile && FileUtils.getSuffixName(file.path) == "lrc") {
                        newList.add(file)
                    }
                }
            }
            withContext(Dispatchers.Main){
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                // When the directory is missing, the old list stays on screen but the refresh
                // indicator is still finished.
                if (exists) {
                    fileList.clear()
                    fileList.addAll(newList)
                }
                fileAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows a loading dialog that both the success and the failure callback dismiss.
     */
    fun uploadFile(files:String) {
        showLoading()
        OssUtils.get().uploadFile(files,object :
            OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(
                request: PutObjectRequest?,
                result: PutObjectResult?
            ) {
                // The upload result is handled on the main thread, because it dismisses a dialog
                // and starts a request that shows toasts.
                ioScope.launch(Dispatchers.Main){
                    dismissDialog()
                    param["lrc"] = "https://lrc-files.example/" + request?.objectKey
                    param["lrcZw"] = "https://lrc-files.example/" + request?.objectKey
                    // Runs only after a successful upload, so the posted map already contains the
                    // new lrc and lrcZw URLs.
                    saveLrc()
                }
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                ioScope.launch(Dispatchers.Main){
                    dismissDialog()
                    ToastUtils.showShort(AppUtils.getString(R.string.alert_upload_fail))
                }
            }

            // Progress is ignored; the loading dialog stays until success or failure.
            override fun onProgress(progress: Int?) {
            }

        })
    }

    fun saveLrc(){
        // isSuccess separates a server-side rejection, whose msg is shown, from a transport
        // failure reported through onFailed.
        HttpRequest.send(HttpManager.request().uploadLrc(param),object :BaseObservableSubscriber<ResultBean<String>>(this@FilePreviewActivity){
            override fun onSuccess(baseResp: ResultBean<String>) {
                if (baseResp.isSuccess){
                    ToastUtils.showShort(AppUtils.getString(R.string.alert_upload_file_success))
                }else{
                    ToastUtils.showShort(baseResp.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

        })
    }


    /**
     * Handles the back button, which initData registers with this activity as its listener.
     */
    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack -> {
                finish()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels running scans and pending main-thread updates from upload callbacks, so none of
        // them touch the views after destroy.
        ioScope.cancel()
    }

}
