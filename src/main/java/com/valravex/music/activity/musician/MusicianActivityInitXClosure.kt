/*
 * Labels a chart axis by using each float value as an index into the shared weeks list, and shows
 * an empty label while that list is empty.
 */
package com.valravex.music.activity.musician

import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.concurrent.atomic.AtomicReference

class MusicianActivityInitXClosure(private val weeks: AtomicReference<ArrayList<String>?>) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return if (weeks.get()!!.isEmpty()) {
            ""
        } else {
            // The value is truncated toward zero, so 2.7 reads index 2.
            weeks.get()!![value.toInt()]
        }
    }
}
