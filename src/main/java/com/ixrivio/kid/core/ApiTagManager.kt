/*
 * Keeps one shared registry that maps string tags to RxJava observers, so that a request tied to a
 * tag can be spotted again, cancelled or deduplicated later. addKeepingFirst and addReplacing
 * choose who wins when a tag is already present. cancel disposes an entry's observer and drops the
 * entry. remove and removeAll only forget entries and leave their observers running.
 */
package com.ixrivio.kid.core

import androidx.collection.ArrayMap
import io.reactivex.observers.DisposableObserver

/**
 * Description:api管理类
 */
class ApiTagManager private constructor() {
    companion object {
        val instance = ApiTagManager()
    }

    private val maps = ArrayMap<String, DisposableObserver<*>>()

    /**
     * 添加api handler
     *
     * @param tag api标识
     * @param observer RxJava订阅者
     */
    fun addKeepingFirst(tag: String?, observer: DisposableObserver<*>) {
        if (tag == null) {
            throw IllegalArgumentException("tag不能为null")
        }
        // If the tag is already registered, the newcomer is disposed and the stored observer
        // stays, so only the first request under a tag runs.
        for (s in maps.keys) {
            if (tag == s) {
                observer.dispose()
                return
            }
        }
        maps[tag] = observer
    }


    /**
     * 添加api handler
     */
    fun addReplacing(tag: String?, observer: DisposableObserver<*>) {
        if (tag == null) {
            throw IllegalArgumentException("tag不能为null")
        }
        // Any live observer under this tag is disposed before the new one takes the slot.
        cancel(tag)
        maps[tag] = observer
    }

    /**
     * 清除指定tag的Observer
     * @param tag api标识
     */
    fun remove(tag: String?) {
        if (tag == null) {
            return
        }
        if (maps.isEmpty()) {
            return
        }
        // Removal does not dispose the observer; it only stops the manager tracking it.
        maps.remove(tag)
    }

    /**
     * 清除缓冲队列
     */
    fun removeAll() {
        if (maps.isEmpty()) {
            return
        }
        maps.clear()
    }

    /**
     * 取消指定tag的api
     * @param tag api标识
     */
    fun cancel(tag: String) {
        if (maps.isEmpty()) {
            return
        }
        val disposableObserver = maps[tag] ?: return
        // Only a live observer is disposed and removed; an entry that is already disposed stays in
        // the map.
        if (!disposableObserver.isDisposed) {
            disposableObserver.dispose()
            maps.remove(tag)
        }
    }

    /**
     * 取消所有的api
     */
    fun cancelAll() {
        if (maps.isEmpty()) {
            return
        }
        // cancel() removes entries, so iterate over a snapshot of the keys
        for (key in maps.keys.toList()) {
            cancel(key)
        }
    }
}
