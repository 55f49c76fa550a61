/*
 * A title bar that reads its text, colors, sizes, icons and show flags from XML attributes,
 * inflates a fixed bar layout and adds it as this view's only child. Every constructor calls
 * setup, which assigns all the lateinit view fields, so the public methods below rely on it having
 * run. The radius, oval and accessor methods then act on the views that setup found.
 */
package com.norvino.baselib.custom

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.R

class TitleView : RelativeLayout {


    lateinit var rlTitleRoot: RelativeLayout
    lateinit var tvTitle: TextView
    lateinit var imgBack: ImageView
    lateinit var btnBack: RelativeLayout
    lateinit var btnpersona: LinearLayout
    lateinit var btnRightImg: RelativeLayout
    lateinit var imgRight: RoundedImageView
    lateinit var btnRightText: RelativeLayout
    lateinit var tvRightText: TextView

    constructor(context: Context) : super(context) {
        setup(null)
    }

    val defColor = Color.parseColor("#333333")
    val defSize: Float = 17f


    val rightColor = Color.parseColor("#666666")
    val rightSize: Float = 14f

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?) {
        // With null attrs, as from the one-argument constructor, no XML values are found and every
        // read below takes its default.
        val styleable = context.obtainStyledAttributes(attrs, R.styleable.TitleView)

        val title = styleable.getString(R.styleable.TitleView_title)
        val titleColor = styleable.getColor(R.styleable.TitleView_titleColor, defColor)
        val titleSize = styleable.getDimension(R.styleable.TitleView_titleSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defSize, resources.displayMetrics))


        val rightText = styleable.getString(R.styleable.TitleView_rightText)
        // This local shadows the field, so the field is referenced through this as the fallback
        // color.
        val rightColor = styleable.getColor(R.styleable.TitleView_rightTextColor, this.rightColor)
        val rightSize = styleable.getDimension(R.styleable.TitleView_rightTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.rightSize, resources.displayMetrics))

        val rightImg = styleable.getDrawable(R.styleable.TitleView_rightImg)
        val backImg = styleable.getDrawable(R.styleable.TitleView_backImg)
        // Only the exact value 1 shows a section and any other value hides it with GONE. By
        // default the three right-side sections are hidden and the back button is shown.
        val isShowRightText = styleable.getInt(R.styleable.TitleView_isShowRightText, 0)
        val isShowRightImgText = styleable.getInt(R.styleable.TitleView_isShowRightImgText, 0)
        val isShowRightImgView = styleable.getInt(R.styleable.TitleView_isShowRightImg, 0)
        val isShowLeftImgView = styleable.getInt(R.styleable.TitleView_isShowLeftImg, 1)

        // All attribute reads must happen before this recycle; the TypedArray must not be used
        // afterwards.
        styleable.recycle()
        val inflate = LayoutInflater.from(context).inflate(R.layout.activity_title_view, this, false)


        tvTitle = inflate.findViewById(R.id.tvTitle)
        imgBack = inflate.findViewById(R.id.imgBack)
        rlTitleRoot = inflate.findViewById(R.id.rlTitleRoot)
        btnBack = inflate.findViewById(R.id.btnBack)
        btnRightImg = inflate.findViewById(R.id.btnRightImg)
        btnRightText = inflate.findViewById(R.id.btnRightText)
        btnpersona = inflate.findViewById(R.id.btnpersona)
        imgRight = inflate.findViewById(R.id.imgTitleRight)
        tvRightText = inflate.findViewById(R.id.tvRightText)

        if (isShowRightText == 1) {
            btnRightText.visibility = View.VISIBLE
        } else {
            btnRightText.visibility = View.GONE

        }
        if (isShowRightImgText == 1) {
            btnpersona.visibility = View.VISIBLE
        } else {
            btnpersona.visibility = View.GONE
        }

        if (isShowRightImgView == 1) {
            btnRightImg.visibility = View.VISIBLE
        } else {
            btnRightImg.visibility = View.GONE

        }
        if (isShowLeftImgView == 1) {
            btnBack.visibility = View.VISIBLE
        } else {
            btnBack.visibility = View.GONE

        }

        // A missing or empty title keeps whatever text the inflated layout already has; color and
        // size are applied either way.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }
        tvTitle.setTextColor(titleColor)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)

        if (!TextUtils.isEmpty(rightText)) {
            tvRightText.text = rightText
        }
        tvRightText.setTextColor(rightColor)
        tvRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize)


        // A null drawable leaves the layout's own icon in place.
        backImg?.let {
            imgBack.setImageDrawable(it)
        }
        rightImg?.let {
            imgRight.setImageDrawable(it)
        }


        // The bar height is always 50dp, whatever the XML sets, and its width matches this view.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(50f))
        inflate.layoutParams = params

        addView(inflate)

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(attrs)
    }


    /**
     * This affects only the right-side image, and the change shows only where btnRightImg is
     * visible.
     */
    fun setRoundRadius(radius: Float) {
        imgRight.cornerRadius = radius
    }

    fun setCircular(isOval: Boolean) {
        imgRight.isOval = isOval
    }


    /**
     * This gives callers the right text view so they can change its text or handle its clicks.
     */
    fun getRightTextView(): TextView {
        return tvRightText
    }


}
