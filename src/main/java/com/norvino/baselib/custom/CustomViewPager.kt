/*
 * A ViewPager subclass that adds only the two-argument view constructor and changes no behaviour.
 */
package com.norvino.baselib.custom

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
