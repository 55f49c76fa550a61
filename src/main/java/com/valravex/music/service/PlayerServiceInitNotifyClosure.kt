/*
 * Bitmap callback that sets a downscaled copy of the image on the notification layout's small icon
 * view.
 */
package com.valravex.music.service

import android.graphics.Bitmap
import android.widget.RemoteViews

import com.blankj.utilcode.util.ImageUtils
import com.valravex.music.R

internal class PlayerServiceInitNotifyClosure(
    private val remoteView: RemoteViews
) : (Bitmap) -> Unit {

    override fun invoke(bitmap: Bitmap) {
        // A sample size of 2 halves each side, so a 400x400 bitmap becomes 200x200.
        remoteView.setImageViewBitmap(R.id.iv_notify_small_icon, ImageUtils.compressBySampleSize(bitmap, 2))
    }
}
