/*
 * Converts each picked image URI through MediaPickerUtils.processImageUri and keeps the non-null
 * results. Then, on the main thread, it reports either those results or a cancel to the callback,
 * and clears the delegate's pending state.
 */
package com.norvino.baselib.utils

import android.net.Uri
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Processes several picked image URIs, then reports the results to the callback on the main thread.
 */
internal class MediaPickerDelegateHandleMultipleUrisClosure(
    private val limitedUris: List<Uri>,
    private val delegate: MediaPickerDelegate,
    private val compress: Boolean,
    private val callback: OnResultCallbackListener<LocalMedia>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val results = mutableListOf<LocalMedia>()
        for (uri in limitedUris) {
            // Runs on the caller's dispatcher, and a null result silently drops that URI.
            val media = MediaPickerUtils.processImageUri(delegate.activity, uri, compress)
            if (media != null) {
                results.add(media)
            }
        }
        withContext(Dispatchers.Main) {
            // No URIs, or every URI failing, is reported as a cancel rather than an empty result.
            if (results.isEmpty()) {
                callback?.onCancel()
            } else {
                callback?.onResult(results.toMutableList())
            }
            delegate.clearPending()
        }
    }
}
