/*
 * Fragment declaring no members; all behaviour is inherited from BaseFragment.
 */
package com.ixrivio.kid.ui.social

import com.ixrivio.kid.ui.BaseFragment

class SocialFragment : BaseFragment(){

}
