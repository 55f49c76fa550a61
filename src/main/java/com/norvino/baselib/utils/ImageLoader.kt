/*
 * A singleton of Glide helpers that put images into ImageView instances, with lifecycle guards,
 * placeholders and path handling. The plain show methods route a path through one rule: a
 * non-empty string starting with "/storage/emulated/0" or "http" is loaded as is, and any other
 * non-empty string is trimmed and appended to IHttpUrl.IMAGE_URL. A null or empty path is still
 * handed to Glide, so the error drawable ends up shown. The overloads that take a Fragment or an
 * Activity skip work once the host is detached, destroyed or finishing, because Glide ties each
 * request to the lifecycle of the host it is given.
 */
package com.norvino.baselib.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.norvino.baselib.BaseApp
import com.norvino.baselib.R
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.conf.GlideApp
import com.norvino.baselib.http.IHttpUrl

/**
 * @desc 图片加载
 */
object ImageLoader {
    /**
     * Loads with the default placeholder and error drawable, bound to the given Context, with no
     * lifecycle check beyond the null guards.
     */
    fun showImage(context: Context?, path: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        // TextUtils.isEmpty also covers null, so the explicit null check here only serves to
        // smart-cast path to a non-null String inside the branch.
        if (path != null && !TextUtils.isEmpty(path)) {
            // The prefix test runs on the untrimmed string, so a path with leading spaces falls
            // through to the relative branch below.
            if (path.startsWith("/storage/emulated/0") || path.startsWith("/storage/emulated/0") || path.startsWith(
                    "http"
                )
            ) {
                // The absolute or remote path is loaded exactly as given, without trimming.
                GlideApp.with(context).load(path).placeholder(R.drawable.bg_img_def)
                    .error(R.drawable.bg_img_def).into(imageView)
            } else {
                // A relative path such as "a/b.png" becomes IHttpUrl.IMAGE_URL followed by
                // "a/b.png".
                GlideApp.with(context).load(IHttpUrl.IMAGE_URL + path?.trim())
                    .placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).into(
                        imageView
                    )
            }
        } else {
            // Here path is null or "", and Glide is still asked to load it so that the error
            // drawable replaces whatever the view showed before.
            GlideApp.with(context).load(path?.trim())
                .placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).into(imageView)
        }
    }

    /**
     * Same routing as the Context overload, but the request follows the Fragment's lifecycle.
     */
    fun showImage(
        context: Fragment?,
        path: String?,
        imageView: ImageView?
    ) {
        // A detached Fragment returns before Glide.with is reached.
        if (context == null || imageView == null || context.isDetached) return
        if (path != null && !TextUtils.isEmpty(path)) {
            if (path.startsWith("/storage/emulated/0") || path.startsWith("/storage/emulated/0") || path.startsWith(
                    "http"
                )
            ) {
                GlideApp.with(context).load(path).placeholder(R.drawable.bg_img_def)
                    .error(R.drawable.bg_img_def).into(imageView)
            } else {
                GlideApp.with(context).load(IHttpUrl.IMAGE_URL + path?.trim())
                    .placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).into(
                        imageView
                    )
            }
        } else {
            GlideApp.with(context).load(path?.trim())
                .placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).into(imageView)
        }
    }

    /**
     * Same routing again, bound to an Activity's lifecycle.
     */
    fun showImage(
        context: Activity?,
        path: String?,
        imageView: ImageView?
    ) {
        // Passing a destroyed Activity to Glide.with throws, so the method returns early instead.
        if (context == null || imageView == null || context.isDestroyed) return
        if (path != null && !TextUtils.isEmpty(path)) {
            if (path.startsWith("/storage/emulated/0") || path.startsWith("/storage/emulated/0") || path.startsWith(
                    "http"
                )
            ) {
                GlideApp.with(context).load(path).placeholder(R.drawable.bg_img_def)
                    .error(R.drawable.bg_img_def).into(imageView)
            } else {
                GlideApp.with(context).load(IHttpUrl.IMAGE_URL + path?.trim())
                    .placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).into(
                        imageView
                    )
            }
        } else {
            GlideApp.with(context).load(path?.trim())
                .placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).into(imageView)
        }
    }

    /**
     * Decodes the path as a Bitmap and hands it to HeadDressTarget rather than setting it on the
     * view directly, so the target decides what reaches the view.
     */
    fun showHeadDressImage(context: Activity?, path: String?, imageView: ImageView?) {
        if (context == null) return
        if (context.isDestroyed) return
        // When imageView is null nothing is requested, and there is no visibility change.
        if (imageView != null) {
            GlideApp.with(context)
                .asBitmap()
                .load(path)
                .into(HeadDressTarget(imageView))
        }
    }

    /**
     * The type argument is not read in this body. The Context version has no destroyed-host check.
     */
    fun showHeadDressImage(context: Context?, path: String?, type: Int, imageView: ImageView?) {
        if (context == null) return
        if (imageView != null) {
            // An empty or null path hides the view with INVISIBLE, which keeps its layout space,
            // and makes no request. Otherwise the view is made visible first, so an earlier hide
            // does not carry over.
            if (path.isNullOrEmpty()) {
                imageView.visibility = View.INVISIBLE
                return
            } else {
                imageView.visibility = View.VISIBLE
            }
            GlideApp.with(context)
                .asBitmap()
                .load(path)
                .into(HeadDressWithTypeTarget(imageView))
        }
    }

    /**
     * Activity variant of the typed head-dress load, which adds the isDestroyed guard and hands
     * the bitmap to HeadDressWithTypeActivityTarget.
     */
    fun showHeadDressImage(context: Activity?, path: String?, type: Int, imageView: ImageView?) {
        if (context == null) return
        if (context.isDestroyed) return
        if (imageView != null) {
            if (path.isNullOrEmpty()) {
                imageView.visibility = View.INVISIBLE
                return
            } else {
                imageView.visibility = View.VISIBLE
            }
            GlideApp.with(context)
                .asBitmap()
                .load(path)
                .into(HeadDressWithTypeActivityTarget(imageView))
        }
    }

    /**
     * Unlike the head-dress methods, the visibility is set before the imageView null check, using
     * safe calls, so a null view simply skips both steps.
     */
    fun showNextHeadDressImage(context: Context?, path: String?, imageView: ImageView?) {
        if (context == null) return
        // An empty path hides the view and returns before any Glide request is built.
        if (path.isNullOrEmpty()) {
            imageView?.visibility = View.INVISIBLE
            return
        } else {
            imageView?.visibility = View.VISIBLE
        }
        if (imageView != null) {
            GlideApp.with(context)
                .asBitmap()
                .load(path)
                .into(NextHeadDressTarget(imageView))
        }
    }

    /**
     * Activity overload: it returns on a destroyed host before touching visibility, then loads
     * into NextHeadDressActivityTarget.
     */
    fun showNextHeadDressImage(context: Activity?, path: String?, imageView: ImageView?) {
        if (context == null) return
        if (context.isDestroyed) return
        if (path.isNullOrEmpty()) {
            imageView?.visibility = View.INVISIBLE
            return
        } else {
            imageView?.visibility = View.VISIBLE
        }
        if (imageView != null) {
            GlideApp.with(context)
                .asBitmap()
                .load(path)
                .into(NextHeadDressActivityTarget(imageView))
        }
    }

    /**
     * Typed Context variant. type is not passed on, and the bitmap goes to
     * NextHeadDressWithTypeTarget.
     */
    fun showNextHeadDressImage(
        context: Context?,
        path: String?,
        type: Int,
        imageView: ImageView?
    ) {
        if (context == null) return
        if (path.isNullOrEmpty()) {
            imageView?.visibility = View.INVISIBLE
            return
        } else {
            imageView?.visibility = View.VISIBLE
        }
        if (imageView != null) {
            GlideApp.with(context)
                .asBitmap()
                .load(path)
                .into(NextHeadDressWithTypeTarget(imageView))
        }
    }

    /**
     * Typed Activity variant with the destroyed check, loading into
     * NextHeadDressWithTypeActivityTarget.
     */
    fun showNextHeadDressImage(
        context: Activity?,
        path: String?,
        type: Int,
        imageView: ImageView?
    ) {
        if (context == null) return
        if (context.isDestroyed) return
        if (path.isNullOrEmpty()) {
            imageView?.visibility = View.INVISIBLE
            return
        } else {
            imageView?.visibility = View.VISIBLE
        }
        if (imageView != null) {
            GlideApp.with(context)
                .asBitmap()
                .load(path)
                .into(NextHeadDressWithTypeActivityTarget(imageView))
        }
    }

    /**
     * Same path routing as the three-argument showImage, but def serves as both placeholder and
     * error drawable, and absolute paths are trimmed before loading.
     */
    fun showImage(context: Context?, path: String?, def: Int, imageView: ImageView?) {
        if (context == null || imageView == null) return
        if (path != null && !TextUtils.isEmpty(path)) {
            if (path.startsWith("/storage/emulated/0") || path.startsWith("/storage/emulated/0") || path.startsWith(
                    "http"
                )
            ) {
                GlideApp.with(context).load(path.trim())
                    .placeholder(def).error(def).into(imageView)
            } else {
                GlideApp.with(context).load(IHttpUrl.IMAGE_URL + path?.trim())
                    .placeholder(def).error(def).into(imageView)
            }
        } else {
            GlideApp.with(context).load(path?.trim()).placeholder(def).error(def)
                .into(imageView)
        }
    }

    /**
     * Fragment form of the def overload. It is skipped when the Fragment is detached.
     */
    fun showImage(
        context: Fragment?,
        path: String?,
        def: Int,
        imageView: ImageView?
    ) {
        if (context == null || imageView == null || context.isDetached) return
        if (path != null && !TextUtils.isEmpty(path)) {
            if (path.startsWith("/storage/emulated/0") || path.startsWith("/storage/emulated/0") || path.startsWith(
                    "http"
                )
            ) {
                GlideApp.with(context).load(path.trim())
                    .placeholder(def).error(def).into(imageView)
            } else {
                GlideApp.with(context).load(IHttpUrl.IMAGE_URL + path?.trim())
                    .placeholder(def).error(def).into(imageView)
            }
        } else {
            GlideApp.with(context).load(path?.trim()).placeholder(def).error(def)
                .into(imageView)
        }
    }

    /**
     * Circle-crops the image and fades it in over 800 ms, with def shown while loading. It uses
     * plain Glide, so the path routing and IMAGE_URL prefix do not apply, and no error drawable is
     * set.
     */
    fun showImageAnim2(
        context: Activity?,
        path: String?,
        def: Int,
        imageView: ImageView?
    ) {
        if (context == null || imageView == null) return
        Glide.with(context).load(path)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .transition(DrawableTransitionOptions.withCrossFade(800))
            .placeholder(def)
            .into(imageView)
    }

    /**
     * Circle-cropped load with the default placeholder and no fade. There is no destroyed-Activity
     * guard here.
     */
    fun showCircleImage(context: Activity?, path: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(path)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.drawable.bg_img_def)
            .into(imageView)
    }

    /**
     * Rounds the corners with a 20 px radius, applied to the decoded bitmap, and cross-fades over
     * 800 ms. def is only the placeholder.
     */
    fun showImageAnim3(
        context: Activity?,
        path: String?,
        def: Int,
        imageView: ImageView?
    ) {
        if (context == null || imageView == null) return
        Glide.with(context).load(path)
            .transform(RoundedCorners(20))
            .transition(DrawableTransitionOptions.withCrossFade(800))
            .placeholder(def)
            .into(imageView)
    }

    /**
     * Context version of the 20 px rounded, 800 ms fade load using the default placeholder.
     */
    fun showImageAnim(context: Context?, path: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(path)
            .transform(RoundedCorners(20))
            .transition(DrawableTransitionOptions.withCrossFade(800))
            .placeholder(R.drawable.bg_img_def)
            .into(imageView)
    }

    /**
     * Activity version of the same rounded fade load. It checks nulls only, not isDestroyed.
     */
    fun showImageAnim(context: Activity?, path: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(path)
            .transform(RoundedCorners(20))
            .transition(DrawableTransitionOptions.withCrossFade(800))
            .placeholder(R.drawable.bg_img_def)
            .into(imageView)
    }

    /**
     * Fades in over 800 ms with no shape transform, so the image keeps the view's own scaling.
     */
    fun showImageAnimWithoutRound(context: Activity?, path: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(path)
            .transition(DrawableTransitionOptions.withCrossFade(800))
            .placeholder(R.drawable.bg_img_def)
            .into(imageView)
    }

    /**
     * No transform or transition is set here. The listener receives the request events and the
     * view. Its code is not in this file.
     */
    fun showImageAnimForRounded(context: Activity?, path: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(path)
            .placeholder(R.drawable.bg_img_def)
            .listener(RoundedImageAnimListener(imageView))
            .into(imageView);
    }

    /**
     * Does the same as the Context showImageAnim: a 20 px rounded load with an 800 ms fade and the
     * default placeholder.
     */
    fun showImageAnim2(context: Context?, path: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(path)
            .transform(RoundedCorners(20))
            .transition(DrawableTransitionOptions.withCrossFade(800))
            .placeholder(R.drawable.bg_img_def)
            .into(imageView)
    }

    /**
     * Loads the resource def itself, circle-cropped, and also uses def as the placeholder, so the
     * uncropped resource can show before the cropped one fades in.
     */
    fun showImageAnim(context: Activity?, def: Int, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(def)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .transition(DrawableTransitionOptions.withCrossFade(800))
            .placeholder(def)
            .into(imageView)
    }

    /**
     * Def-placeholder load for an Activity. It checks isFinishing rather than isDestroyed.
     */
    fun showImage(context: Activity?, path: String?, def: Int, imageView: ImageView?) {
        if (context == null || imageView == null) return
        // A finishing Activity can still be alive, but its views are about to go, so no request is
        // started.
        if (context.isFinishing) return
        if (path != null && !TextUtils.isEmpty(path)) {
            if (path.startsWith("/storage/emulated/0") || path.startsWith("/storage/emulated/0") || path.startsWith(
                    "http"
                )
            ) {
                GlideApp.with(context).load(path.trim())
                    .placeholder(def).error(def).into(imageView)
            } else {
                GlideApp.with(context).load(IHttpUrl.IMAGE_URL + path?.trim())
                    .placeholder(def).error(def).into(imageView)
            }
        } else {
            GlideApp.with(context).load(path?.trim()).placeholder(def).error(def)
                .into(imageView)
        }
    }

    /**
     * Same routing as showImage, but asGif forces GIF decoding. A path that does not decode as GIF
     * lands on the error drawable.
     */
    fun showGifImage(context: Context?, path: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        if (path != null && !TextUtils.isEmpty(path)) {
            if (path.startsWith("/storage/emulated/0") || path.startsWith("/storage/emulated/0") || path.startsWith(
                    "http"
                )
            ) {
                GlideApp.with(context).asGif().load(path.trim())
                    .placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).into(imageView)
            } else {
                GlideApp.with(context).asGif().load(IHttpUrl.IMAGE_URL + path?.trim())
                    .placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).into(imageView)
            }
        } else {
            GlideApp.with(context).asGif().load(path?.trim())
                .placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).into(imageView)
        }
    }

    /**
     * Loads a drawable resource id. The Context may wrap an Activity, so that Activity is looked
     * up first.
     */
    fun showImage(context: Context?, @DrawableRes img: Int, imageView: ImageView) {
        if (context == null) return
        // getActivityByContext walks ContextWrapper layers and yields null for a non-Activity
        // Context such as the application. A null result leaves the request unchecked.
        val activity =
            ActivityUtils.getActivityByContext(
                context
            )
        // Only a resolved, destroyed Activity stops the load, because Glide.with would throw for
        // it.
        if (activity != null && activity.isDestroyed) return
        GlideApp.with(context).load(img).into(imageView)
    }

    /**
     * Fragment overload for a resource id. Detached Fragments are skipped.
     */
    fun showImage(context: Fragment?, @DrawableRes img: Int, imageView: ImageView) {
        if (context == null) return
        if (context.isDetached) return
        GlideApp.with(context).load(img).into(imageView)
    }

    /**
     * Activity overload for a resource id. Destroyed Activities are skipped.
     */
    fun showImage(context: Activity?, @DrawableRes img: Int, imageView: ImageView) {
        if (context == null) return
        if (context.isDestroyed) return
        GlideApp.with(context).load(img).into(imageView)
    }

    /**
     * Shows one frame from a video URL as a thumbnail, with the default drawable as placeholder
     * and on error.
     */
    fun loadVideoImg(context: Context?, url: String?, imageView: ImageView) {
        if (context == null) return
        // Sets CENTER on the view itself. The centerCrop below acts on the decoded bitmap, not on
        // the view's scale type.
        imageView.scaleType = ImageView.ScaleType.CENTER
        // frame takes microseconds, so 1000L * 100 = 100,000 µs asks for the frame about 0.1 s
        // into the video.
        GlideApp.with(context)
            .load(url)
            .apply(
                RequestOptions()
                    .frame(1000L * 100)
                    .centerCrop()
                    .placeholder(R.drawable.bg_img_def)
                    .error(R.drawable.bg_img_def)
            )
            .into(imageView)
    }

    /**
     * Same thumbnail load bound to an Activity. It returns early if the Activity is destroyed.
     */
    fun loadVideoImg(context: Activity?, url: String?, imageView: ImageView) {
        if (context == null) return
        if (context.isDestroyed) return
        imageView.scaleType = ImageView.ScaleType.CENTER
        GlideApp.with(context)
            .load(url)
            .apply(
                RequestOptions()
                    .frame(1000L * 100)
                    .centerCrop()
                    .placeholder(R.drawable.bg_img_def)
                    .error(R.drawable.bg_img_def)
            )
            .into(imageView)
    }

    /**
     * Thumbnail load that also passes the decoded drawable to onCallback. There is no placeholder
     * or error drawable, so a failed load only logs.
     */
    fun loadVideoImg(
        context: Activity?,
        url: String?,
        imageView: ImageView,
        onCallback: OnCallback<BitmapDrawable>
    ) {
        if (context == null) return
        if (context.isDestroyed) return
        // The request is kept in a local so the listener can be attached before into() starts it.
        val glideRequests = GlideApp.with(context)
            .load(url)
            .apply(
                RequestOptions()
                    .frame(1000L * 100)
                    .centerCrop()
            )
        // Glide calls this listener on completion, before the target is updated.
        glideRequests.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide continue with its own failure handling for the
                // target.
                LogUtils.e("===加载视频异常===$e")
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // The cast assumes the video frame arrives as a BitmapDrawable. Any other Drawable
                // type throws a ClassCastException here.
                val bitmapDrawable: BitmapDrawable = resource as BitmapDrawable
                onCallback.callback(bitmapDrawable)
                // Returning false lets Glide still set the drawable on imageView after the
                // callback has run.
                return false
            }
        }).into(imageView)
    }

    /**
     * Blurred, center-cropped background from a URL, loaded at high priority. BlurTransformation's
     * settings live in its own class.
     */
    fun showBlur(url: String?, imageView: ImageView) {
        val options = RequestOptions()
            .centerCrop()
            .priority(Priority.HIGH)
            .transform(BlurTransformation(BaseApp.getInstance()))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        // The request is bound to the application instance, so it is not cancelled with any
        // Activity or Fragment and can outlive the screen that started it.
        GlideApp.with(BaseApp.getInstance()).load(url).apply(options).into(imageView)
    }

    /**
     * Same blur pipeline for a resource id. A null id is passed straight to load().
     */
    fun showBlur(id: Int?, imageView: ImageView) {
        val options = RequestOptions()
            .centerCrop()
            .priority(Priority.HIGH)
            .transform(BlurTransformation(BaseApp.getInstance()))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        // DiskCacheStrategy.RESOURCE caches only the blurred, transformed result, not the source
        // image.
        GlideApp.with(BaseApp.getInstance()).load(id).apply(options).into(imageView)
    }
}
