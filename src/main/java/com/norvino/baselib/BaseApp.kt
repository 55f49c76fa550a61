/*
 * Keeps a process-wide Application handle, set in onCreate, so reading it earlier throws. Also
 * holds one IO coroutine scope whose SupervisorJob stops one child's failure from cancelling the
 * others.
 */
package com.norvino.baselib

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 基础Application
 */
open class BaseApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        @get:JvmName("instanceValue")
        lateinit var instance: BaseApp

        @get:JvmName("ioScopeValue")
        val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun getInstance(): BaseApp = instance

        fun getIoScope(): CoroutineScope = ioScope
    }
}
