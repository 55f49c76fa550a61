/*
 * Entry points for picking images or a video from the device, each forwarding to a
 * MediaPickerDelegate bound to the given activity, with results returned through the caller's
 * OnResultCallbackListener. Overloads that take a list ignore it and call the shorter overload.
 * Every call goes through delegate, which attaches the delegate to the activity before looking it
 * up.
 */
package com.norvino.baselib.utils

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

object ImageSelector {
    /**
     * 选择图片，最多 9 张，[list] 不会被使用。
     *
     * @param activity 需为 AppCompatActivity
     */
    fun select(
        activity: Activity,
        list: List<LocalMedia>,
        onCallback: OnResultCallbackListener<LocalMedia>,
    ) {
        // The limit is fixed at 9. The cast throws ClassCastException unless activity is an
        // AppCompatActivity, and this happens before any picker work starts.
        selectImg(activity as AppCompatActivity, 9, onCallback)
    }

    /**
     * 选择单张图片。
     *
     * @param activity 需为 ComponentActivity
     */
    fun selectSingle(
        activity: Activity,
        onCallback: OnResultCallbackListener<LocalMedia>,
    ) {
        // This overload takes a plain Activity, so delegate's ComponentActivity check is the only
        // type check on this path.
        delegate(activity).pickSingleImage(onCallback)
    }

    /**
     * 选择图片，[selectList] 不会被使用。
     *
     * @param activity 上下文
     * @param selectList 已选项列表
     * @param max 最大支持数量
     */
    fun selectImg(
        activity: AppCompatActivity,
        selectList: ArrayList<LocalMedia>,
        max: Int,
        onCallback: OnResultCallbackListener<LocalMedia>,
    ) {
        // Only max is forwarded. selectList never reaches the picker, so earlier selections have
        // no effect on it.
        selectImg(activity, max, onCallback)
    }

    /**
     * 选择图片。
     *
     * @param activity 上下文
     * @param max 最大支持数量
     */
    fun selectImg(
        activity: AppCompatActivity,
        max: Int,
        onCallback: OnResultCallbackListener<LocalMedia>,
    ) {
        delegate(activity).pickMultipleImages(max, onCallback)
    }

    fun selectVideo(
        activity: AppCompatActivity,
        selectList: ArrayList<LocalMedia>,
        onCallback: OnResultCallbackListener<LocalMedia>,
    ) {
        // selectList is dropped here in the same way as in the list-taking selectImg.
        selectVideo(activity, onCallback)
    }

    fun selectVideo(
        activity: AppCompatActivity,
        onCallback: OnResultCallbackListener<LocalMedia>,
    ) {
        delegate(activity).pickVideo(onCallback)
    }

    private fun delegate(activity: Activity): MediaPickerDelegate {
        // Any Activity that is not a ComponentActivity is rejected with IllegalArgumentException.
        val componentActivity = activity as? ComponentActivity
            ?: throw IllegalArgumentException("Activity must extend ComponentActivity")
        // attach must run before of, because of looks up what attach registered for this activity.
        MediaPickerDelegate.attach(componentActivity)
        // A null result from of means no delegate is registered for this activity, and the call
        // ends in IllegalStateException.
        return MediaPickerDelegate.of(componentActivity)
            ?: throw IllegalStateException("MediaPickerDelegate is not initialized")
    }


}
