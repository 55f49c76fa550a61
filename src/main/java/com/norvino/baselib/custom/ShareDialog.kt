/*
 * Shares links, plain text or images to four social platforms through the Umeng share library.
 * Each public entry point first stores its arguments in the object's shared fields. It then either
 * posts at once to a platform picked by a numeric code, or opens a share board whose click
 * listener later reads those fields. The fields hold whatever the latest call stored when the
 * click arrives, so a second call before a click replaces the earlier values. Every post reports
 * to one callback, which only logs errors.
 */
package com.norvino.baselib.custom

import android.app.Activity
import android.graphics.Bitmap
import com.blankj.utilcode.util.LogUtils
import com.norvino.baselib.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.ShareBoardlistener

object ShareDialog {
    private var mTitle: String? = null
    private var mContent: String? = null
    private var mUrl: String? = null
    /**
     * Set only by the bitmap overload of showShare; share() uses it in preference to mUrl whenever
     * it is non-null.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Every public entry point assigns this before any ShareAction is built, so the private
     * helpers rely on that order; reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: Activity
    /**
     * 图片分享
     */
    private fun share(shareMedia: SHARE_MEDIA) {

        // A stored bitmap wins; otherwise the image is built from mUrl.
        val image = if (mBitmap !== null) UMImage(mActivity, mBitmap) else UMImage(mActivity, mUrl)
       ShareAction(mActivity).setPlatform(shareMedia).setCallback(umShareListener)
               .withText(mContent)
               .withMedia(image)
               .share()
    }
    /**
     * 文字分享
     */
    private fun shareText(shareMedia: SHARE_MEDIA) {
        // withSubject receives mContent as well, so the subject and the body carry the same text.
        ShareAction(mActivity).setPlatform(shareMedia)
                .setCallback(umShareListener)
                .withText(mContent)
                .withSubject(mContent)
                .share()
    }
    /**
     * 链接分享
     */
    private fun shareWeb(shareMedia: SHARE_MEDIA, img: String?) {
        // The link target comes from mUrl, with mTitle and mContent as its card title and
        // description.
        val web = UMWeb(mUrl)
        web.setTitle(mTitle)
        web.setDescription(mContent)
        web.setThumb(UMImage(mActivity, img))//网络图

        ShareAction(mActivity).setPlatform(shareMedia)
                .setCallback(umShareListener)
                .withText(mContent)//文字描述
                .withMedia(web)
                .share()
    }
    /**
     * Takes a drawable resource id instead of an image address; a null id falls back to
     * bg_img_def.
     */
    private fun shareWeb(shareMedia: SHARE_MEDIA, img: Int?) {
        val web = UMWeb(mUrl)
        web.setTitle(mTitle)
        web.setDescription(mContent)
        web.setThumb(UMImage(mActivity, img?: R.drawable.bg_img_def))//本地资源图

        ShareAction(mActivity).setPlatform(shareMedia)
                .setCallback(umShareListener)
                .withText(mContent)//文字描述
                .withMedia(web)
                .share()
    }

    fun showShare(activity: Activity, type: Int, title: String?, content: String?, img: String?, url: String) {
        mTitle = title
        mContent = content
        mUrl = url //如果返回为空 会奔溃
        mActivity = activity
        // Maps the type code to a platform and posts at once, with no board: 1 gives WEIXIN, 2
        // WEIXIN_CIRCLE, 3 QQ, 4 QZONE, and any other value, for example 0 or 7, falls back to
        // WEIXIN.
        shareWeb(when(type){
            1-> SHARE_MEDIA.WEIXIN
            2-> SHARE_MEDIA.WEIXIN_CIRCLE
            3-> SHARE_MEDIA.QQ
            4-> SHARE_MEDIA.QZONE
            else-> SHARE_MEDIA.WEIXIN
        },img)

    }
    fun showShare(activity: Activity, type: Int, title: String?, content: String?, img: Int?, url: String) {
        mTitle = title
        mContent = content
        mUrl = url //如果返回为空 会奔溃
        mActivity = activity
        // Same mapping as the String overload, but the thumbnail comes from a local resource.
        shareWeb(when(type){
            1-> SHARE_MEDIA.WEIXIN
            2-> SHARE_MEDIA.WEIXIN_CIRCLE
            3-> SHARE_MEDIA.QQ
            4-> SHARE_MEDIA.QZONE
            else-> SHARE_MEDIA.WEIXIN
        },img)

    }
    /**
     * The share happens only when the user picks a platform on the board; shareBoardWeblistener
     * then posts a link built from the fields stored here.
     */
    fun showShare(activity: Activity, id: String?, title: String, content: String, url: String) {
        mTitle = title
        mContent = content
        mUrl = url //如果返回为空 会奔溃
        mActivity = activity
        ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(shareBoardWeblistener)
                .open()
    }

    /**
     * Sets only mContent, because the text listener reads nothing else.
     */
    fun showShareText(activity: Activity, content: String) {
        mContent = content
        mActivity = activity
        ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(shareBoardTextlistener)
                .open()
    }

    /**
     * Stores the bitmap, which may be null; in that case share() builds the image from mUrl
     * instead.
     */
    fun showShare(activity: Activity, bitmap: Bitmap?) {
        mBitmap = bitmap
        mActivity = activity
        ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(shareBoardlistener)
                .open()
    }

    /**
     * Maps each clicked platform to the same constant; any other platform matches no branch, so
     * nothing is shared.
     */
    private val shareBoardlistener: ShareBoardlistener = ShareBoardlistener { snsPlatform, share_media ->
        when (share_media) {
            SHARE_MEDIA.WEIXIN -> share(SHARE_MEDIA.WEIXIN)
            SHARE_MEDIA.WEIXIN_CIRCLE -> share(SHARE_MEDIA.WEIXIN_CIRCLE)
            SHARE_MEDIA.QQ -> share(SHARE_MEDIA.QQ)
            SHARE_MEDIA.QZONE -> share(SHARE_MEDIA.QZONE)
        }
    }
    private val shareBoardTextlistener: ShareBoardlistener = ShareBoardlistener { snsPlatform, share_media ->
        when (share_media) {
            SHARE_MEDIA.WEIXIN -> shareText(SHARE_MEDIA.WEIXIN)
            SHARE_MEDIA.WEIXIN_CIRCLE -> shareText(SHARE_MEDIA.WEIXIN_CIRCLE)
            SHARE_MEDIA.QQ -> shareText(SHARE_MEDIA.QQ)
            SHARE_MEDIA.QZONE -> shareText(SHARE_MEDIA.QZONE)
        }
    }
    private val shareBoardWeblistener: ShareBoardlistener = ShareBoardlistener { snsPlatform, share_media ->
        when (share_media) {
            // The String literal selects the String overload of shareWeb.
            SHARE_MEDIA.WEIXIN -> shareWeb(SHARE_MEDIA.WEIXIN, "")
            SHARE_MEDIA.WEIXIN_CIRCLE -> shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE, "")
            SHARE_MEDIA.QQ -> shareWeb(SHARE_MEDIA.QQ, "")
            SHARE_MEDIA.QZONE -> shareWeb(SHARE_MEDIA.QZONE, "")
        }
    }
    /**
     * One callback is shared by every post; start, success and cancel are ignored, and only
     * onError acts, logging the throwable.
     */
    private val umShareListener: UMShareListener = object :
            UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
        }

        override fun onResult(platform: SHARE_MEDIA) {
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable?) {
            LogUtils.e("分享出错" + t)
        }

        override fun onCancel(platform: SHARE_MEDIA) {
        }
    }
}
