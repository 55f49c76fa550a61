/*
 * Moves each RGB channel five sixths of the way to white with integer division and drops alpha:
 * #000000 gives 255 − 255/6 = 213, so #D5D5D5.
 */
package unnamed

import android.graphics.Color

object ColorUtils {
    /**
     * 浅色：主题色只占六分之一，其余为白色
     */
    fun getOneSixthLightColor(colorName: String): String {
        val color = Color.parseColor(colorName)
        fun light(c: Int) = 255 - (255 - c) / 6
        return String.format("#%02X%02X%02X", light(Color.red(color)), light(Color.green(color)), light(Color.blue(color)))
    }
}
