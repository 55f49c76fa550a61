/*
 * Declares one private top-level constant, ARG_PARAM1, visible only inside this file.
 */
package com.valravex.music.fragment

private const val ARG_PARAM1 = "param1"
