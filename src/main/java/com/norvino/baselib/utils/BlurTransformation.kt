/*
 * A Glide transformation that shrinks the image by the sampling factor, then runs three
 * horizontal-plus-vertical box-blur passes over its pixel array; repeated box blurs approximate a
 * Gaussian. The bitmap returned stays at the reduced size, and radius and sampling go into the
 * disk cache key.
 */
package com.norvino.baselib.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * 高斯模糊（缩小后三次均值模糊）
 */
class BlurTransformation(context: Context, private val radius: Int = 10, private val sampling: Int = 4) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Integer division with a 1 px floor: a 1000 px width with sampling 4 gives 250, and a 3
        // px width gives 1.
        val w = maxOf(1, toTransform.width / sampling)
        val h = maxOf(1, toTransform.height / sampling)
        val bitmap = Bitmap.createScaledBitmap(toTransform, w, h, true).copy(Bitmap.Config.ARGB_8888, true)
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        repeat(3) {
            boxBlur(pixels, w, h, 1, w)
            // The same routine handles columns by swapping strides: rows use step 1 and a line
            // stride of w, columns use step w and a line stride of 1.
            boxBlur(pixels, h, w, w, 1)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    // 沿一个方向的均值模糊：len 个点一行，step 为行内步长，lineStep 为行间步长
    private fun boxBlur(p: IntArray, len: Int, lines: Int, step: Int, lineStep: Int) {
        val line = IntArray(len)
        for (l in 0 until lines) {
            // Copies the line first, so each average reads unblurred neighbours rather than pixels
            // already rewritten in this pass.
            for (i in 0 until len) line[i] = p[l * lineStep + i * step]
            for (i in 0 until len) {
                var a = 0; var r = 0; var g = 0; var b = 0
                val from = maxOf(0, i - radius)
                val to = minOf(len - 1, i + radius)
                for (j in from..to) {
                    val c = line[j]
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                }
                val n = to - from + 1
                p[l * lineStep + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("BlurTransformation$radius$sampling".toByteArray())
    }
}
