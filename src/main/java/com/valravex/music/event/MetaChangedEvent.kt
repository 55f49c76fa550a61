/*
 * Wraps one mutable, nullable Music reference to pass along with an event.
 */
package com.valravex.music.event

import com.valravex.music.bean.Music

class MetaChangedEvent (var music: Music?)
