/*
 * Empty abstract base giving fragments RxLifecycle binding through RxFragment.
 */
package com.ixrivio.kid.ui

import com.trello.rxlifecycle2.components.support.RxFragment

abstract class BaseFragment : RxFragment() {

}
