package com.valravex.music.service

import com.valravex.music.db.DBRecentlyUtils

import kotlinx.coroutines.CoroutineScope

internal class PlayerServicePlayCurrentAndNextCallbackClosure1x1x3(
    private val service: PlayerService,
    private val objType: String
) : suspend (CoroutineScope) -> Unit {

    // Records the track as recently played; the play count is reported unless price type is 1 (always for type "4")
    override suspend fun invoke(scope: CoroutineScope) {
        DBRecentlyUtils.put(service.mPlayingMusic, 1)
        if (objType == "4") {
            service.updatePlayNum(service.mPlayingMusic?.id.toString(), "0", (service.mPlayingMusic?.priceType ?: 0).toString())
        } else {
            if (service.mPlayingMusic?.priceType != 1) {
                service.updatePlayNum(service.mPlayingMusic?.id.toString(), "0", (service.mPlayingMusic?.priceType ?: 0).toString())
            }
        }
    }
}
