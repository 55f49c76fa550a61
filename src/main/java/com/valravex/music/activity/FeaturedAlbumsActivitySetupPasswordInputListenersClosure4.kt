/*
 * Watches the fourth of four password boxes. When its text becomes empty, focus moves back to the
 * third box, and after every change the activity checks whether all four boxes are filled.
 */
package com.valravex.music.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 第4个输入框的监听：清空后焦点回到第3个
 */
class FeaturedAlbumsActivitySetupPasswordInputListenersClosure4(
    private val et3: EditText, private val et1: EditText,
    private val et2: EditText, private val et4: EditText, private val activity: FeaturedAlbumsActivity
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // The boxes are passed in display order, et1 to et4, which differs from the constructor's
        // parameter order.
        activity.checkAllFilled(et1, et2, et3, et4, activity)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s != null && s.isEmpty()) {
            et3.requestFocus()
        }
    }

}
