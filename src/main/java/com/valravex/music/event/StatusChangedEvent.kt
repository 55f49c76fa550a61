/*
 * Carries two independent mutable flags, isPrepared and isPlaying, set at construction.
 */
package com.valravex.music.event

class StatusChangedEvent(var isPrepared: Boolean,var isPlaying: Boolean)
