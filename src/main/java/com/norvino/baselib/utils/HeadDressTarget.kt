/*
 * A Glide target that, once the bitmap arrives, sizes the ImageView to 1.4 times the bitmap
 * (100×50 becomes 140×70) and then displays the bitmap through Coil's load.
 */
package com.norvino.baselib.utils

import android.graphics.Bitmap
import android.widget.ImageView
import coil.load
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class HeadDressTarget(private val imageView: ImageView) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val params = imageView.layoutParams
        params.width = (resource.width * 1.4).toInt()
        params.height = (resource.height * 1.4).toInt()
        imageView.load(resource)
    }
}
