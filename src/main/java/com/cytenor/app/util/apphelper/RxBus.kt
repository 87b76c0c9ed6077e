package com.cytenor.app.util.apphelper

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * CyteNor event bus between screens. A new subscriber first gets the latest event, so a screen
 * started after a publish reads that value.
 */
object RxBus {

    private val bus = BehaviorSubject.create<Any>()

    fun publish(event: Any) {
        bus.onNext(event)
    }

    fun subscribe(onEvent: (Any) -> Unit): Disposable {
        return bus.subscribe { onEvent(it) }
    }
}
