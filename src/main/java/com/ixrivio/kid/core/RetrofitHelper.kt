/*
 * Provides ObservableTransformers that run subscription work on the Rx io scheduler and deliver
 * results either on the Android main thread or on io. Some variants also end the stream when the
 * bound activity or fragment reaches DESTROY. Apply one through compose on an Observable before
 * subscribing.
 */
package com.ixrivio.kid.core

import com.ixrivio.kid.ui.BaseActivity
import com.ixrivio.kid.ui.BaseFragment
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Description:  io线程运行，主线程返回
 */

fun <T> ioMain(act: BaseActivity): ObservableTransformer<T, T> = ObservableTransformer<T, T> { observable ->
    observable.compose(act.bindUntilEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
/**
 * Fragment variant: the stream is cut off at the fragment's DESTROY event instead of an
 * activity's.
 */
fun <T> ioMain(frag: BaseFragment): ObservableTransformer<T, T> = ObservableTransformer<T, T> { observable ->
    observable.compose(frag.bindUntilEvent(FragmentEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
/**
 * Same with no lifecycle binding.
 */
fun <T> ioMain(): ObservableTransformer<T, T> = ObservableTransformer<T, T> { observable ->
    observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
/**
 * Description:  io线程运行，io线程返回
 */
fun <T> io(act: BaseActivity): ObservableTransformer<T, T> = ObservableTransformer<T, T> { observable ->
    observable.compose(act.bindUntilEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
}
