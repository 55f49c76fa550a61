/*
 * Declares an empty singleton object that holds no state and offers no functions.
 */
package com.valravex.music.utils

object MusicUtils
