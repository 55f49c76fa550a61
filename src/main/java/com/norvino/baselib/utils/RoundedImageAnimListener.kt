/*
 * Glide request listener that fades the target ImageView in over 800 ms once an image has loaded.
 * Both callbacks return false, so Glide still sets the loaded or error drawable on its target
 * itself.
 */
package com.norvino.baselib.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class RoundedImageAnimListener(private val imageView: ImageView) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable?>?,
        isFirstResource: Boolean,
    ): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable?>?,
        dataSource: DataSource?,
        isFirstResource: Boolean,
    ): Boolean {
        imageView.alpha = 0f
        // Alpha is set to zero at once, and the fade is posted so it runs after the current
        // main-thread work, during which Glide sets the drawable.
        imageView.post {
            imageView.animate()
                .alpha(1f)
                .setDuration(800)
                .start()
        }
        return false
    }
}
