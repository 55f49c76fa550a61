/*
 * Coroutine block run after a background image upload. It dismisses the progress dialog, then
 * stores the uploaded object's address under homeBackground when type is 1 and under
 * personalBackground otherwise. Finally it calls updateUserInfo.
 */
package com.valravex.music.fragment

import com.alibaba.sdk.android.oss.model.PutObjectRequest
import kotlinx.coroutines.CoroutineScope

class HeadListFragmentUploadFileOnSuccessClosure1x1(
    private val fragment: HeadListFragment,
    private val type: Int,
    private val result: PutObjectRequest?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.dismissDialog()
        // The address is a fixed base prefix followed by the uploaded object's key.
        if (type == 1) fragment.param["homeBackground"] = "https://files.example/" + result?.objectKey
        else fragment.param["personalBackground"] = "https://files.example/" + result?.objectKey
        fragment.updateUserInfo()
    }
}
