/*
 * Runs once files are uploaded: it closes the progress dialog and joins the returned names plus
 * existing remote pictures into one comma-separated list. It stores that list in the activity's
 * param map under keys picked by code and type, then sends handler message 1.
 */
package com.valravex.music.activity.home

import kotlinx.coroutines.CoroutineScope

internal class PublishDynamicActivityUploadFileOnResultDataClosure2x1(
    private val activity: PublishDynamicActivity,
    private val data: List<String>?,
    private val httpPics: ArrayList<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.dismissUploadProgressDialog()
        val files = arrayListOf<String>()
        // Each returned name gets a fixed address prefix; a null list adds nothing.
        data?.forEach {
            files.add("https://files.example/" + it)
        }
        if (httpPics.isNotEmpty()) {
            files.addAll(httpPics)
        }
        when (activity.code) {
            2, 3 -> {
                if (activity.type == 1) {
                    activity.param["videoCover"] = activity.videoCover.toString()
                    activity.param["video"] = files.joinToString(",")
                } else {
                    activity.param["images"] = files.joinToString(",")
                }
            }
            else -> {
                if (activity.type == 1) {
                    // The cover comes first, so cover c and files a,b give "c,a,b".
                    activity.param["file"] = String.format("%s,%s", activity.videoCover, files.joinToString(","))
                    // For example, a duration of 65400 gives "65".
                    activity.param["time"] = (activity.videoDuration / 1000).toInt().toString()
                } else {
                    activity.param["file"] = files.joinToString(",")
                }
            }
        }
        activity.handler.sendEmptyMessage(1)
    }
}
