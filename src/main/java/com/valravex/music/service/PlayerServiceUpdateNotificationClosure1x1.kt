/*
 * Bitmap callback that sets a halved-size image on the notification's small icon view, then
 * rebuilds and reposts the notification.
 */
package com.valravex.music.service

import android.graphics.Bitmap
import android.widget.RemoteViews

import com.blankj.utilcode.util.ImageUtils
import com.valravex.music.R

internal class PlayerServiceUpdateNotificationClosure1x1(
    private val remoteView: RemoteViews,
    private val service: PlayerService
) : (Bitmap) -> Unit {

    override fun invoke(bitmap: Bitmap) {
        remoteView.setImageViewBitmap(R.id.iv_notify_small_icon, ImageUtils.compressBySampleSize(bitmap, 2))
        service.mNotification = service.mNotificationBuilder?.build()
        // Posting again with the same NOTIFICATION_ID replaces the shown notification instead of
        // adding a second one.
        service.mNotificationManager?.notify(
            service.NOTIFICATION_ID, service.mNotification
        )
    }
}
