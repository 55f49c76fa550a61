/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.norvino.baselib.utils

object CoilLoader {

}
