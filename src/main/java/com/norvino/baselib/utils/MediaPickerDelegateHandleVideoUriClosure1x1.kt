/*
 * Reports one picked video to the callback as a single-item list, or as a cancel when it is null,
 * then clears the delegate's pending state.
 */
package com.norvino.baselib.utils

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlinx.coroutines.CoroutineScope

/**
 * Handles [OnResultCallbackListener]'s response for a video selection
 */
internal class MediaPickerDelegateHandleVideoUriClosure1x1(
    private val media: LocalMedia?,
    private val callback: OnResultCallbackListener<LocalMedia>?,
    private val delegate: MediaPickerDelegate
) : suspend (CoroutineScope) -> Unit {
    /**
     * There is no dispatcher switch here, so the callback runs on the invoking coroutine's thread.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (media == null) {
            callback?.onCancel()
        } else {
            callback?.onResult(mutableListOf(media))
        }
        delegate.clearPending()
    }
}
