/*
 * Lets one ComponentActivity pick a single image, several images or a video, or take a camera
 * photo, and hands the result back as a LocalMedia list through an OnResultCallbackListener. Each
 * public pick call stores its callback and options in the pending fields and then starts a picker
 * or the camera. The launcher callbacks read those fields, process the returned URIs on
 * BaseApp.ioScope, and deliver the result on the main thread. A static WeakHashMap keeps one
 * delegate per activity; attach must run while the activity is being created, because the
 * launchers are registered in field initializers.
 */
package com.norvino.baselib.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norvino.baselib.BaseApp
import java.io.File
import java.util.ArrayList
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 跟随 Activity 生命周期，创建时注册 Launcher。
 */
class MediaPickerDelegate private constructor(internal val activity: ComponentActivity) :
    DefaultLifecycleObserver {

    /**
     * State shared between a pick call and the launcher result. A new pick overwrites it, so only
     * one request can be in flight at a time.
     */
    private var pendingCallback: OnResultCallbackListener<LocalMedia>? = null
    /**
     * Read only by handleMultipleUris to trim the selection.
     */
    private var pendingMaxCount = 1
    private var pendingCompress = true
    private var pendingIsVideo = false
    /**
     * Set by startCameraCapture and read back when TakePicture reports success.
     */
    private var cameraOutputUri: Uri? = null

    /**
     * Any result other than RESULT_OK counts as a cancel. For images, clipData (set when several
     * items are chosen) takes priority over the single data URI. For example, three picked photos
     * give a list of three URIs.
     */
    private val pickMediaLauncher =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                pendingCallback?.onCancel()
                clearPending()
                return@registerForActivityResult
            }
            val data = result.data
            if (pendingIsVideo) {
                handleVideoUri(data?.data)
            } else {
                val clipData = data?.clipData
                if (clipData != null) {
                    val uris = ArrayList<Uri>().apply {
                        for (i in 0 until clipData.itemCount) {
                            add(clipData.getItemAt(i).uri)
                        }
                    }
                    handleMultipleUris(uris, pendingCompress)
                } else {
                    handleSingleUri(data?.data, pendingCompress)
                }
            }
        }

    /**
     * TakePicture writes the photo to the URI passed at launch and reports only success or
     * failure, which is why that URI is kept in cameraOutputUri.
     */
    private val takePictureLauncher =
        activity.registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) {
                val uri = cameraOutputUri
                if (uri != null) {
                    handleCameraPhoto(uri)
                }
            } else {
                pendingCallback?.onCancel()
                clearPending()
            }
        }

    /**
     * The chooser dialog leads to a one-image picker or to the camera, so pendingMaxCount keeps
     * its default of 1.
     */
    fun pickSingleImage(callback: OnResultCallbackListener<LocalMedia>) {
        pendingCallback = callback
        pendingCompress = true
        showImageSourceDialog()
    }

    fun pickMultipleImages(max: Int, callback: OnResultCallbackListener<LocalMedia>) {
        pendingCallback = callback
        // A max of 0 or less becomes 1, and createImagePickerIntent then builds a single-select
        // intent.
        pendingMaxCount = max.coerceAtLeast(1)
        pendingCompress = true
        launchImagePicker(pendingMaxCount)
    }

    fun pickVideo(callback: OnResultCallbackListener<LocalMedia>) {
        pendingCallback = callback
        pendingCompress = false
        pendingIsVideo = true
        pickMediaLauncher.launch(createVideoPickerIntent())
    }

    /**
     * Item index 0 opens the gallery and index 1 opens the camera. Dismissing the dialog is
     * reported as a cancel.
     */
    private fun showImageSourceDialog() {
        AlertDialog.Builder(activity)
            .setItems(arrayOf("从相册选择", "拍照")) { _, which ->
                when (which) {
                    0 -> launchImagePicker(1)
                    1 -> launchCamera()
                }
            }
            .setOnCancelListener {
                pendingCallback?.onCancel()
                clearPending()
            }
            .show()
    }

    private fun launchImagePicker(maxCount: Int) {
        pickMediaLauncher.launch(createImagePickerIntent(maxCount))
    }

    private fun createImagePickerIntent(maxCount: Int): Intent {
        // From API 33 the system photo picker is used. The max extra is added only when more than
        // one image is allowed, for example 9 gives EXTRA_PICK_IMAGES_MAX = 9. Older devices fall
        // back to ACTION_OPEN_DOCUMENT, where EXTRA_ALLOW_MULTIPLE has no count limit.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                type = "image/*"
                if (maxCount > 1) {
                    putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxCount)
                }
            }
        } else {
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
                if (maxCount > 1) {
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
            }
        }
    }

    private fun createVideoPickerIntent(): Intent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                type = "video/*"
            }
        } else {
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "video/*"
            }
        }
    }

    private fun launchCamera() {
        // Without camera permission, the code requests it and returns. Capture then starts from
        // onGranted, and a denial is treated as a cancel.
        if (!PermissionUtils.isPermission(activity, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermission(
                object : com.blankj.utilcode.util.PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        startCameraCapture()
                    }

                    override fun onDenied(
                        permissionsDeniedForever: MutableList<String>,
                        permissionsDenied: MutableList<String>,
                    ) {
                        pendingCallback?.onCancel()
                        clearPending()
                    }
                },
                Manifest.permission.CAMERA,
            )
            return
        }
        startCameraCapture()
    }

    private fun startCameraCapture() {
        // The timestamp gives each capture its own file in the image cache directory. The
        // authority must match a FileProvider declared for that directory, or getUriForFile
        // throws.
        val file = File(FileUtils.getImgCacheDir(), "camera_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.fileprovider",
            file,
        )
        cameraOutputUri = uri
        takePictureLauncher.launch(uri)
    }

    private fun handleSingleUri(uri: Uri?, compress: Boolean) {
        if (uri == null) {
            pendingCallback?.onCancel()
            clearPending()
            return
        }
        // The callback is captured before the coroutine starts because the pending fields may be
        // cleared or replaced before it finishes.
        val callback = pendingCallback
        BaseApp.ioScope.launch {
            val media = MediaPickerUtils.processImageUri(activity, uri, compress)
            // The processed media, the captured callback and this delegate are passed to a block
            // that runs on the main dispatcher.
            withContext(
                Dispatchers.Main,
                MediaPickerDelegateHandleSingleUriClosure1x1(media, callback, this@MediaPickerDelegate),
            )
        }
    }

    private fun handleMultipleUris(uris: List<Uri>, compress: Boolean) {
        if (uris.isEmpty()) {
            pendingCallback?.onCancel()
            clearPending()
            return
        }
        val callback = pendingCallback
        // Handles pickers that do not enforce the count. For example, 12 URIs with a max of 9 keep
        // the first 9.
        val limited = if (uris.size > pendingMaxCount) uris.take(pendingMaxCount) else uris
        BaseApp.ioScope.launch(
            block = MediaPickerDelegateHandleMultipleUrisClosure(limited, this, compress, callback),
        )
    }

    private fun handleCameraPhoto(uri: Uri) {
        val callback = pendingCallback
        BaseApp.ioScope.launch {
            // Camera photos are always processed with compression. A null result is reported as a
            // cancel, and the pending state is cleared on the main thread after delivery.
            val media = MediaPickerUtils.processImageUri(activity, uri, compress = true)
            withContext(Dispatchers.Main) {
                if (media == null) {
                    callback?.onCancel()
                } else {
                    callback?.onResult(mutableListOf(media))
                }
                clearPending()
            }
        }
    }

    private fun handleVideoUri(uri: Uri?) {
        if (uri == null) {
            pendingCallback?.onCancel()
            clearPending()
            return
        }
        val callback = pendingCallback
        BaseApp.ioScope.launch {
            val media = MediaPickerUtils.processVideoUri(activity, uri)
            withContext(
                Dispatchers.Main,
                MediaPickerDelegateHandleVideoUriClosure1x1(media, callback, this@MediaPickerDelegate),
            )
        }
    }

    /**
     * Restores each field to its initial value, ready for the next request.
     */
    internal fun clearPending() {
        pendingCallback = null
        pendingMaxCount = 1
        pendingCompress = true
        pendingIsVideo = false
        cameraOutputUri = null
    }

    /**
     * Drops this activity's entry so that of returns null from now on.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        delegates.remove(activity)
    }

    companion object {
        /**
         * Weak keys let an activity be collected even if onDestroy never removes its entry.
         */
        private val delegates = WeakHashMap<ComponentActivity, MediaPickerDelegate>()

        fun attach(activity: ComponentActivity) {
            // A repeated attach is a no-op, so the launchers are registered only once per
            // activity.
            if (delegates.containsKey(activity)) return
            val delegate = MediaPickerDelegate(activity)
            delegates[activity] = delegate
            activity.lifecycle.addObserver(delegate)
        }

        /**
         * Returns null when attach was never called or the activity has been destroyed.
         */
        fun of(activity: ComponentActivity): MediaPickerDelegate? = delegates[activity]
    }
}
