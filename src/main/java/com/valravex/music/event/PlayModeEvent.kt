/*
 * Has no fields, so its type alone is all a receiver can act on.
 */
package com.valravex.music.event

class PlayModeEvent
