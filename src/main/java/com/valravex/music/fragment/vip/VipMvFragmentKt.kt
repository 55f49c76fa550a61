/*
 * Declares one string constant that is visible only within this file.
 */
package com.valravex.music.fragment.vip

private const val ARG_PARAM1 = "param1"
