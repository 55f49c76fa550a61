/*
 * Watches one of four password fields on YouthModeActivity. When the text becomes empty, focus
 * moves to et3. After every edit, the activity re-checks whether all four fields are filled.
 */
package com.valravex.music.activity

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class PasswordInputWatcher(
    private val et3: EditText, private val et1: EditText, private val et2: EditText, 
    private val et4: EditText, private val activity: YouthModeActivity, 
    private val dialog: Dialog
) : TextWatcher {

    override fun beforeTextChanged(
        s: CharSequence?, start: Int, count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence?, start: Int, before: Int,
        count: Int
    ) {
        if (s != null) {
            if (s.isEmpty()) {
                // 内容清空时把焦点移到第三个输入框
                et3.requestFocus()
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // The constructor takes et3 first, but checkAllFilled receives the fields in et1, et2,
        // et3, et4 order, together with the dialog.
        activity.checkAllFilled(et1, et2, et3, et4, activity, dialog)
    }
}
