/*
 * Shows the signed-in user's profile page. It inflates a data-bound layout, connects each entry to
 * a web page or screen, and reloads the user's details and child list from the server each time
 * the page becomes visible. onResume and onHiddenChanged both call showUserInfo, which starts two
 * independent requests. The user request updates both the shared UserManager cache and the
 * binding, while the child request rebuilds childLayout through setChildInfo. Registration with
 * RxBus2 happens in onCreateView and is undone only in onDestroy.
 */
package com.ixrivio.kid.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.ToastManager
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.PageResWrapper
import com.ixrivio.kid.core.Urls
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.databinding.FragmentMineBinding
import com.ixrivio.kid.model.ChildInfo
import com.ixrivio.kid.model.UserInfoResp
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.ui.BaseFragment
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.Contexts
import com.ixrivio.kid.utilities.DateUtil
import com.ixrivio.kid.utilities.H5Url
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ttsea.jrxbus2.RxBus2
import java.util.Date

class MineFragment : BaseFragment() {
    /**
     * Assigned in onCreateView and read by showUserInfo and its callbacks, so those depend on the
     * view having been created first; onResume always comes after onCreateView in the fragment
     * lifecycle.
     */
    private lateinit var binding: FragmentMineBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The matching unRegister is in onDestroy, so this registration lasts for the fragment's
        // whole life rather than just its view's life.
        RxBus2.getInstance().register(this)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_mine, container, false)
        // Gives the binding a lifecycle so that observable values used by the layout can update
        // the views while this fragment is active.
        binding.lifecycleOwner = this

        // Pushes the toolbar down by the status bar height so it is not drawn underneath the
        // status bar. The cast assumes the toolbar sits directly inside a ConstraintLayout; any
        // other parent would throw ClassCastException here.
        val layoutParams = binding.toolbar.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, Contexts.getStatusBarHeight(requireContext()), 0, 0)
        binding.toolbar.layoutParams = layoutParams

        // Binds the cached user data straight away so the page is filled in before showUserInfo's
        // network reply arrives.
        binding.userinfo = UserManager.getInstance().userInfoResp

        // Each entry uses a throttled listener. Most of them open H5Activity with a page address
        // and the title shown in its bar.
        Contexts.setThrottleClickListener(binding.editProfile, {
            H5Activity.start(requireContext(), H5Url.H5_UPDATE_USER_INFO, "基本信息")
        })
        Contexts.setThrottleClickListener(binding.test, {
        })
        Contexts.setThrottleClickListener(binding.feedback, {
            H5Activity.start(requireContext(), H5Url.H5_FEEDBACK, "意见反馈")
        })
        Contexts.setThrottleClickListener(binding.setting, {
            SettingActivity.start(requireContext())
        })
        // mineOrder and myOrder below open the same order page with the same title.
        Contexts.setThrottleClickListener(binding.mineOrder, {
            H5Activity.start(requireContext(), H5Url.H5_MY_ORDER, "我的订单")
        })
        Contexts.setThrottleClickListener(binding.mineCollect, {
            ToastManager.getInstance().showToast("敬请期待")
        })
        Contexts.setThrottleClickListener(binding.mineMessage, {
            H5Activity.start(requireContext(), H5Url.H5_MESSAGE, "我的消息")
        })
        Contexts.setThrottleClickListener(binding.mineRedBag, {
            H5Activity.start(requireContext(), H5Url.H5_COUPON, "我的红包")
        })
        Contexts.setThrottleClickListener(binding.help, {
            H5Activity.start(requireContext(), H5Url.H5_HELP_CENTER, "帮助中心")
        })
        Contexts.setThrottleClickListener(binding.myOrder, {
            H5Activity.start(requireContext(), H5Url.H5_MY_ORDER, "我的订单")
        })
        // Unlike the other entries, this one passes a literal address instead of an H5Url
        // constant.
        Contexts.setThrottleClickListener(binding.baboPartner, {
            val url = "https://alliance.example/#/index"
            H5Activity.start(requireContext(), url, "贝宝合伙人")
        })
        Contexts.setThrottleClickListener(binding.duihuan, {
            H5Activity.start(requireContext(), H5Url.H5_DUIHUAN, "兑换码")
        })
        Contexts.setThrottleClickListener(binding.myCourse, {
            //跳转到H5，我的课程。
            H5Activity.start(requireContext(), H5Url.H5_MY_COURSE, "我的课程")
        })
        Contexts.setThrottleClickListener(binding.babyCenter, {
            //跳转到H5，运动宝贝早教中心
            H5Activity.start(requireContext(), H5Url.H5_BABY_CENTER, "运动宝贝早教中心")
        })
        return binding.root
    }

    /**
     * Showing or hiding the fragment with show/hide does not trigger onResume, so this callback
     * reloads the data whenever the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            showUserInfo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus2.getInstance().unRegister(this)
    }

    /**
     * Handles the first display and the return from another activity, such as H5Activity after the
     * profile has been edited, so changes made there appear here.
     */
    override fun onResume() {
        super.onResume()
        showUserInfo()
    }

    /**
     * Does nothing when no user is logged in. In that case the views keep whatever the binding
     * last held. Both requests take the current token and are sent in parallel, so their callbacks
     * can run in either order.
     */
    private fun showUserInfo() {
        if (UserManager.getInstance().isLoggedIn()) {
            UserService.showUserInfo(UserManager.getInstance().token).compose(ioMain(this))
                .subscribe(object : NormalObserver<UserInfoResp>(tag = "api/user/show", repeat = 2) {
                    override fun onSuccess(
                        data: UserInfoResp?,
                        code: Int,
                        msg: String?,
                        tag: Any?
                    ) {

                        // A null payload leaves both the UserManager cache and the bound view
                        // unchanged. Otherwise the cache is updated too, so the next onCreateView
                        // starts from this data.
                        data?.let {
                            UserManager.getInstance().userInfoResp = it
                            binding.userinfo = it
                        }
                    }
                })

            UserService.childList(UserManager.getInstance().token).compose(ioMain(this))
                .subscribe(object : NormalObserver<PageResWrapper<ChildInfo>>(tag = Urls.CHILD_LIST, repeat = 2) {
                    override fun onSuccess(
                        data: PageResWrapper<ChildInfo>?,
                        code: Int,
                        msg: String?,
                        tag: Any?
                    ) {
                        // A null payload changes nothing. An empty list hides childLayout with
                        // INVISIBLE, which keeps its space in the layout, and leaves its old card
                        // views in place.
                        data?.let {
                            if (it.data.isNotEmpty()) {
                                val layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                binding.childLayout.visibility = View.VISIBLE
                                // Clears the previous cards first. Without this, each onResume or
                                // re-show would add another card below the old ones.
                                binding.childLayout.removeAllViews()

                                // One child gets the single-card layout. Two or more get the
                                // three-slot layout, where only the slot for each index present is
                                // made visible. For example, two children fill child_one and
                                // child_two, and child_three keeps its default visibility from the
                                // layout. With four children, the fourth is not shown.
                                if (it.data.size == 1) {
                                    // Inflated without a parent, so the layout's root parameters
                                    // are ignored. The MATCH_PARENT/WRAP_CONTENT parameters passed
                                    // to addView decide its size instead.
                                    val one = LayoutInflater.from(requireContext()).inflate(
                                        R.layout.view_mine_baby_one,
                                        null
                                    )
                                    val child = it.data.first()
                                    val babyAvatar = one.findViewById<ImageView>(R.id.baby_avatar_one)
                                    val babyGender = one.findViewById<ImageView>(R.id.baby_gender_one)
                                    val babyName = one.findViewById<TextView>(R.id.baby_name_one)
                                    val babyAge = one.findViewById<TextView>(R.id.baby_age_one)
                                    setChildInfo(child, babyAvatar, babyGender, babyName, babyAge, one)
                                    binding.childLayout.addView(one, layoutParams)
                                } else {
                                    val three = LayoutInflater.from(requireContext()).inflate(
                                        R.layout.view_mine_baby_three,
                                        null
                                    )

                                    it.data.forEachIndexed(action = {i, child ->
                                        if (i == 0) {
                                            val childOne = three.findViewById<View>(R.id.child_one)
                                            childOne.visibility = View.VISIBLE
                                            val babyAvatar =
                                                three.findViewById<ImageView>(R.id.baby_avatar_one)
                                            val babyGender =
                                                three.findViewById<ImageView>(R.id.baby_gender_one)
                                            val babyName = three.findViewById<TextView>(R.id.baby_name_one)
                                            val babyAge = three.findViewById<TextView>(R.id.baby_age_one)
                                            setChildInfo(child, babyAvatar, babyGender, babyName, babyAge, childOne)
                                        } else if (i == 1) {
                                            val childTwo = three.findViewById<View>(R.id.child_two)
                                            childTwo.visibility = View.VISIBLE
                                            val babyAvatar =
                                                three.findViewById<ImageView>(R.id.baby_avatar_two)
                                            val babyGender =
                                                three.findViewById<ImageView>(R.id.baby_gender_two)
                                            val babyName = three.findViewById<TextView>(R.id.baby_name_two)
                                            val babyAge = three.findViewById<TextView>(R.id.baby_age_two)
                                            setChildInfo(child, babyAvatar, babyGender, babyName, babyAge, childTwo)
                                        } else if (i == 2) {
                                            val childThree = three.findViewById<View>(R.id.child_three)
                                            childThree.visibility = View.VISIBLE

                                            val babyAvatar =
                                                three.findViewById<ImageView>(R.id.baby_avatar_three)
                                            val babyGender =
                                                three.findViewById<ImageView>(R.id.baby_gender_three)
                                            val babyName = three.findViewById<TextView>(R.id.baby_name_three)
                                            val babyAge = three.findViewById<TextView>(R.id.baby_age_three)
                                            setChildInfo(child, babyAvatar, babyGender, babyName, babyAge, childThree)
                                        }

                                    })

                                    binding.childLayout.addView(three, layoutParams)
                                }

                            } else {
                                binding.childLayout.visibility = View.INVISIBLE
                            }
                        }
                    }

                })
        }
    }

    /**
     * Fills one child's card with name, round avatar, gender icon and age text, and makes
     * childView open that child's profile page. It reads everything from child.get_child except
     * child_id.
     */
    private fun setChildInfo(
        child: ChildInfo,
        babyAvatar: ImageView,
        babyGender: ImageView,
        babyName: TextView, babyAge: TextView,
        childView: View
    ) {
        // Cleared first because the age branches below may set nothing, for example when type is
        // neither 1 nor 2 or birthday is null. Without this, a reused view could keep stale text.
        babyAge.text = ""
        babyName.text = child.get_child.name
        Glide.with(babyAvatar).load(child.get_child.avatar)
            .apply(RequestOptions().circleCrop())
            .into(babyAvatar)

        // Sex 1 shows the male icon and 2 the female icon. Any other value hides the icon with
        // GONE so it takes up no space.
        if (child.get_child.sex == 1) {
            babyGender.visibility = View.VISIBLE
            babyGender.setImageResource(R.drawable.ic_baby_male)
        } else if (child.get_child.sex == 2) {
            babyGender.visibility = View.VISIBLE
            babyGender.setImageResource(R.drawable.ic_baby_female)
        } else {
            babyGender.visibility = View.GONE
        }
        // Type 1 counts days from the menstruation date to today and rounds up to whole weeks. For
        // example, 15 days gives 15/7 = 2 with remainder 1, so week 3. 14 days gives exactly week
        // 2. 0 days gives 0 weeks, which the weeks <= 1 check shows as week 1.
        if (child.get_child.type == 1) {
            val days = DateUtil.getIntervalDays(
                child.get_child.menstruation!!,
                DateUtil.getDateFormat(Date())
            )
            var weeks = days / 7
            if (days % 7 > 0) weeks++
            babyAge.text = if (weeks <= 1) "怀孕第1周" else "怀孕第${weeks}周"
        } else if (child.get_child.type == 2) {
            child.get_child.birthday?.let {
                babyAge.text = DateUtil.getAge(it, DateUtil.getDateFormat(Date()))
            }
        }
        // Sets a fresh listener on every refresh, replacing the earlier one. The query carries the
        // child's id and type; for example, child_id 42 with type 2 appends "?child_id=42&type=2"
        // to H5_UPDATE_BABY.
        childView.setOnClickListener {
            val url =
                H5Url.H5_UPDATE_BABY + "?child_id=${child.child_id}&type=${child.get_child.type}"
            H5Activity.start(requireContext(), url, "宝宝资料完善")
        }
    }
}
