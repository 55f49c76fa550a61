package com.valravex.music.fragment.home

private const val ARG_PARAM1 = "param1"
