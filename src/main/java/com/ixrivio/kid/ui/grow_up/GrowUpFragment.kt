/*
 * Fragment that adds nothing of its own beyond what BaseFragment provides.
 */
package com.ixrivio.kid.ui.grow_up

import com.ixrivio.kid.ui.BaseFragment

class GrowUpFragment : BaseFragment(){

}
