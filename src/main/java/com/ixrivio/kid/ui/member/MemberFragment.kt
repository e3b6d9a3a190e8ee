/*
 * Fragment with an empty body; everything comes from BaseFragment.
 */
package com.ixrivio.kid.ui.member

import com.ixrivio.kid.ui.BaseFragment

class MemberFragment : BaseFragment() {

}
