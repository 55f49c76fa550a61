/*
 * Subscribes the given subscriber to an Observable in one call, with threading applied. Upstream
 * work runs on the IO scheduler, and results reach the subscriber on the Android main thread.
 */
package com.norvino.baselib.http

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 网络请求工具类
 */
object HttpRequest {
    /**
     * Observable 数据整合
     *
     * @param observable  Generic-type
     * @param subscriber 　结果订阅　Implement
     * @param T　　　　Generic-type
     */
    fun <T : Any?> send(observable: Observable<T>, subscriber: BaseObservableSubscriber<T>) {
        // Each observeOn affects only the steps after it, so the final main-thread hop decides
        // where the subscriber runs. The doOnSubscribe consumer ignores its disposable.
        observable.compose { upstream: Observable<T> ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.single())
                    .doOnSubscribe(Consumer { disposable: Disposable? -> })
                    .observeOn(AndroidSchedulers.mainThread())
        }
                .subscribe(subscriber)
    }
}
