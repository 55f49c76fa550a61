/*
 * Runs after a background image upload finishes. It closes the progress dialog and saves the
 * custom dress. It then writes the uploaded object's address into the activity's param map and
 * sends the user-info update, which reads that map.
 */
package com.valravex.music.activity.personal

import com.alibaba.sdk.android.oss.model.PutObjectRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Stores the uploaded background's address in the request parameters and saves the user info.
 */
internal class PersonalizedActivityUploadFileOnSuccessClosure1x1(
    private val activity: PersonalizedActivity,
    private val type: Int,
    private val request: PutObjectRequest?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.dismissDialog()
        activity.saveCustomDress()
        val map: MutableMap<String, String> = activity.param as MutableMap<String, String>
        // Type 1 sets homeBackground and any other value sets personalBackground. A null request
        // appends the text "null" after the host prefix.
        if (type == 1) {
            map["homeBackground"] = "https://cdn.example/" + request?.objectKey
        } else {
            map["personalBackground"] = "https://cdn.example/" + request?.objectKey
        }
        activity.updateUserInfo()
    }
}
