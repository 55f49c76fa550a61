/*
 * A suspend block that, when run in a coroutine, passes the given file paths to the activity's
 * uploadFile.
 */
package com.valravex.music.activity.home

import kotlinx.coroutines.CoroutineScope

internal class PublishDynamicActivityUploadVideoImgFileOnSuccessClosure1x1(
    private val activity: PublishDynamicActivity,
    private val files: ArrayList<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.uploadFile(files)
    }
}
