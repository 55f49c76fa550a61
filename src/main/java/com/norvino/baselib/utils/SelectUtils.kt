/*
 * Shows a one-column options picker over the activity's view with id rootView and hands the chosen
 * element of the list back through the callback.
 */
package com.norvino.baselib.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.norvino.baselib.R
import com.norvino.baselib.callback.OnCallback

/**
 * ClassName: SelectUtils
 */
object SelectUtils {

    fun <T> showSingle(
        context: Activity,
        list : List<T>,
        onCallback: OnCallback<T>?
    ) {
        // options1 is the index of the picked row in list; options2 and options3 are ignored
        // because only one level of data is set.
        val builder = OptionsPickerBuilder(context,
            OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View? ->
                if (list.isNotEmpty()) {
                    if (onCallback != null) {
                        // The empty-list check above means the callback is never made when there
                        // was nothing to choose.
                        onCallback.callback(list[options1])
                    }
                }
            })
            .setDecorView(context.findViewById<ViewGroup>(R.id.rootView))
        //条件选择器
        val pvOptions: OptionsPickerView<T> = builder.build()
        // Passing null for the second and third levels leaves the picker with a single column.
        pvOptions.setPicker(list, null, null)
        pvOptions.show()
    }
}
