/*
 * Declares one file-private string constant and nothing else.
 */
package com.valravex.music.fragment.personal

/**
 * Being private and top-level, it is visible only within this file.
 */
private const val ARG_PARAM1 = "param1"
