/*
 * Uploads local files or byte arrays to one Alibaba Cloud OSS bucket under an "android/" key
 * prefix, through a single OSS client held in a process-wide instance. initAliOss must run first
 * to build the client from STS credentials, and every upload method returns without any callback
 * while the client is null. Single uploads pass SDK progress to the caller as a whole percentage,
 * along with the completion result. uploadMultiFile drives uploadMult, which uploads the head of a
 * path list, removes it on success and recurses, and reports the collected object keys once every
 * file has succeeded.
 */
package com.norvino.baselib.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ToastUtils
import com.norvino.baselib.BaseApp
import com.norvino.baselib.callback.OssCallbackListener
import com.norvino.baselib.callback.OssMultiCallbackListener
import java.io.File

class OssUtils(private var mContext: Context) {
    /**
     * Read from the JVM system property music.ossEndpoint, falling back to the Beijing endpoint
     * when the property is absent.
     */
    private val endpoint = System.getProperty("music.ossEndpoint", "oss-cn-beijing.aliyuncs.com")
    private val bucketName = "example-img-bucket"

    /**
     * Volatile so that a client assigned by initAliOss on one thread is seen by uploads started on
     * another; each call to initAliOss replaces it with a new client.
     */
    @Volatile
    var ossClient: OSS? = null
    /**
     * Builds the client from temporary STS credentials, turning each null argument into an empty
     * string; it must be called, and called again when the credentials change, before any upload
     * can run.
     */
    fun initAliOss(
        accessKeyId: String?, accessKeySecret: String?,
        securityToken: String?
    ) {
        run {
            val credentialProvider = OSSStsTokenCredentialProvider(
                accessKeyId ?: "",
                accessKeySecret ?: "",
                securityToken ?: ""
            ) // 授权对象

            // 自定义的客户端配置
            val conf = ClientConfiguration()
            // Both timeouts are in milliseconds, so 30 * 1000 is 30 seconds.
            conf.connectionTimeout = 30 * 1000 // 连接超时
            conf.socketTimeout = 30 * 1000 // socket超时
            conf.maxConcurrentRequest = 5 // 最大并发请求数
            conf.maxErrorRetry = 2 // 失败后最大重试次数

            ossClient = OSSClient(mContext, endpoint, credentialProvider, conf)
        }
    }

    /**
     * The object key keeps only the file name from FileUtils after the "android/" prefix, so the
     * folders of the local path are not part of it.
     */
    fun uploadFile(filePath: String, callback: OssCallbackListener<PutObjectRequest?, PutObjectResult?>) {
        ossClient ?: return
        val fileName = FileUtils.getFileName(filePath)
        val put = PutObjectRequest(
            bucketName, String.format("android/%s", fileName),
            filePath
        )

        val metadata = ObjectMetadata()
        metadata.contentType = "application/octet-stream"
        // The Base64 MD5 of the file contents is sent as Content-MD5 so the service can check the
        // bytes it receives.
        metadata.contentMD5 = BinaryUtil.calculateBase64Md5(filePath)
        put.metadata = metadata
        put.progressCallback = object : OSSProgressCallback<PutObjectRequest?> {
            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                // Whole percentage truncated toward zero, e.g. 512 of 2048 bytes gives 0.25 * 100
                // = 25.
                val x = (1.0f * currentSize / totalSize * 100).toInt()
                callback?.onProgress(x)
            }
        }
        // Completion arrives asynchronously from the SDK and is relayed unchanged to the caller's
        // listener.
        ossClient?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                callback?.onSuccess(request, result)
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                callback?.onFailure(request, clientException, serviceException)
            }
        })
    }

    fun uploadFile(data: ByteArray?, callback: OssCallbackListener<PutObjectRequest?, PutObjectResult?>) {
        ossClient ?: return
        // Byte uploads have no name, so the key is built from the current time in milliseconds
        // with a .jpg suffix, e.g. android/<millis>.jpg; two uploads in the same millisecond get
        // the same key.
        val fileName = String.format("%s.jpg", System.currentTimeMillis())
        val put = PutObjectRequest(
            bucketName, String.format("android/%s", fileName),
            data
        )
        val metadata = ObjectMetadata()
        metadata.contentType = "application/octet-stream"
        metadata.contentMD5 = BinaryUtil.calculateBase64Md5(data)
        put.metadata = metadata
        put.progressCallback = object : OSSProgressCallback<PutObjectRequest?> {
            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                // 上传的数据的当前大小
                // 文件的总大小
                val x = (1.0f * currentSize / totalSize * 100).toInt()
                callback?.onProgress(x)
            }
        }
        // The caller's listener is handed straight to the SDK as the completion callback, so the
        // SDK itself calls its success and failure methods.
        ossClient?.asyncPutObject(put, callback)
    }

    /**
     * The expected count is taken before uploading starts, and uploadMult removes each finished
     * path from files, so the caller's list is emptied as uploads succeed. A null list only shows
     * a toast, and an empty list produces no callback at all.
     */
    fun uploadMultiFile(
        files: ArrayList<String>?,
        callback: OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?>
    ) {
        ossClient ?: return
        val num = files?.size ?: 0
        val resultData: MutableList<String> = ArrayList()
        if (files != null) {
            uploadMult(
                files,
                object : OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?> {
                    // Per-file name lists and counts from uploadMult are not forwarded; this
                    // listener builds its own result list instead.
                    override fun onNum(num: Int?) {}
                    override fun onProgress(num: Int?) {
                        callback.onProgress(num)
                    }

                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        // Stores the full object key, such as android/a.jpg, not just the file
                        // name.
                        resultData.add(request?.objectKey?: "")
                        // With three paths, the third success makes the size reach 3, and the
                        // caller receives onNum(3) and the three keys in upload order; after a
                        // failure this point is never reached.
                        if (resultData.size >= num) {
                            callback.onNum(resultData.size)
                            callback.onResultData(resultData)
                        }
                    }

                    override fun onResultData(data: List<String>?) {}
                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // A failure ends the chain, since uploadMult only recurses from onSuccess,
                        // so later files are not uploaded.
                        callback.onFailure(request, clientException, serviceException)
                    }
                })
        } else {
            ToastUtils.showShort("至少选中一张图片")
        }
    }

    // 依次上传列表中的第一个文件，成功后移除并继续上传剩余文件
    private fun uploadMult(
        filePaths: ArrayList<String>, resultDataListener: OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?>
    ) {
        if (filePaths.isEmpty()) {
            return
        }
        // Only the head of the list is uploaded per call; an empty path stops the chain with no
        // callback.
        val filePath = filePaths[0]
        if (TextUtils.isEmpty(filePath)) {
            return
        }
        val file = File(filePath)
        val fileName = FileUtils.getFileName(file.path)
        val put = PutObjectRequest(
            bucketName, String.format("android/%s", fileName),
            file.path
        )
        val metadata = ObjectMetadata()
        metadata.contentType = "application/octet-stream"
        metadata.contentMD5 = BinaryUtil.calculateBase64Md5(file.path)
        put.metadata = metadata
        put.progressCallback = object : OSSProgressCallback<PutObjectRequest?> {
            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                val x = (1.0f * currentSize / totalSize * 100).toInt()
                resultDataListener.onProgress(x)
            }
        }
        ossClient?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // Reports the single file name just uploaded, then onSuccess, then drops the head
                // and recurses, so uploads run strictly one after another.
                val list1: MutableList<String> = ArrayList()
                list1.add(fileName)
                resultDataListener.onResultData(list1)
                resultDataListener.onSuccess(request, result)
                filePaths.removeAt(0)
                uploadMult(filePaths, resultDataListener)
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                resultDataListener.onFailure(request, clientException, serviceException)
            }
        })
    }

    companion object {
        /**
         * 动态的存储
         */
        val dynamicBucketName = "example-bucket"
        @SuppressLint("StaticFieldLeak")
        private var instance: OssUtils? = null
        /**
         * Lazily creates the instance from the application context; it is only reached through
         * get, whose lock keeps two threads from creating separate instances.
         */
        private val sInstance: OssUtils?
            private get() {
                if (instance == null) instance = OssUtils(BaseApp.instance)
                return instance
            }

        /**
         * Synchronized on the companion, so lazy creation happens once; the non-null assertion
         * holds because the getter always assigns before returning.
         */
        @Synchronized
        fun get(): OssUtils = sInstance!!
    }
}
