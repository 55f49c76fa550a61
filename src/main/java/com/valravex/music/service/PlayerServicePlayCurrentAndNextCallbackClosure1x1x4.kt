/*
 * Waits one second without blocking a thread, then calls next() on the main dispatcher.
 */
package com.valravex.music.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class PlayerServicePlayCurrentAndNextCallbackClosure1x1x4(
    private val service: PlayerService
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(1000L)
        // Only next() is moved to Main; the wait runs on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            service.next()
        }
    }
}
