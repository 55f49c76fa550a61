/*
 * Reports one picked media item to a result listener as a one-element list, or as a cancel when
 * the item is null, then calls clearPending on the delegate.
 */
package com.norvino.baselib.utils

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlinx.coroutines.CoroutineScope

/**
 * Handles [OnResultCallbackListener]'s response when processing a single URI and delivering it to the callback.
 */
internal class MediaPickerDelegateHandleSingleUriClosure1x1(
    private val media: LocalMedia?,
    private val callback: OnResultCallbackListener<LocalMedia>?,
    private val delegate: MediaPickerDelegate,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (media == null) {
            callback?.onCancel()
        } else {
            callback?.onResult(mutableListOf(media))
        }
        // Runs in both branches, and also when callback is null.
        delegate.clearPending()
    }

}
