/*
 * Pairs an integer event type with an untyped payload, and is compared by value.
 */
package com.valravex.music.event

data class EventBean(val type: Int, val data: Any)
