/*
 * Shows a lesson list for one lesson id, filtered by a selected child and an age in months from 1
 * to 36, above a grid of the user's children. On creation the fragment loads the children, selects
 * one and computes its month, then requests the lessons; tapping a child, choosing a month in the
 * dialog, or pulling down or up on the list changes childId or monthInt and calls getLessonData
 * again. childId and monthInt are the shared state that every request reads, and childId of -1
 * means no child is selected yet. When the user has no children, a blocking dialog leads to a date
 * picker that adds one and then reloads the children. Payment events from RxBus2 reload the
 * children while keeping the current selection and month.
 */
package com.ixrivio.kid.ui.child_rearing

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.ToastManager
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.LoadView
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.PageResWrapper
import com.ixrivio.kid.core.Urls
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.AddBabyResp
import com.ixrivio.kid.model.ChildInfo
import com.ixrivio.kid.model.CommonResp
import com.ixrivio.kid.model.LessonListModelResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.ui.BaseFragment
import com.ixrivio.kid.utilities.DateUtil
import com.ixrivio.kid.utilities.EventPayRefreshOrderStatus
import com.ixrivio.kid.utilities.EventPaySuccess
import com.ixrivio.kid.utilities.convertTime
import com.ixrivio.kid.utilities.dip
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.showLongToast
import com.ixrivio.kid.widgets.GlideRoundTransform
import com.ixrivio.kid.widgets.LessonMonthSelectDialog
import com.ixrivio.kid.widgets.ProgressLoading
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ttsea.jrxbus2.RxBus2
import com.ttsea.jrxbus2.Subscribe
import java.util.Calendar
import java.util.Date

class LessonListFragment : BaseFragment() {

    /**
     * Set from the fragment arguments in onCreateView and sent unchanged with every lesson
     * request.
     */
    private var lessonId: Int = 0
    private lateinit var week: TextView
    private lateinit var size: TextView
    private lateinit var recycler: RecyclerView
    private lateinit var refresh: SmartRefreshLayout
    private lateinit var loadView: LoadView
    private lateinit var adapter: BaseQuickAdapter<LessonListModelResp, BaseViewHolder>
    private lateinit var childRecycler: RecyclerView

    /**
     * Renders the child grid, highlighting the row whose child_id equals childId; its click
     * listener is attached in the init block below.
     */
    internal var childAdapter: BaseQuickAdapter<ChildInfo, BaseViewHolder> =
        object : BaseQuickAdapter<ChildInfo, BaseViewHolder>(R.layout.item_lesson_child) {
            override fun convert(helper: BaseViewHolder?, item: ChildInfo?) {
                item?.let {
                    // Both branches set the background and both text colours, because recycled
                    // rows may still carry the other state.
                    if (it.child_id == childId) {
                        helper?.setBackgroundRes(R.id.content, R.drawable.bg_lesson_child_checked)
                        helper?.setTextColor(R.id.child_age, Color.parseColor("#FFFFB012"))
                        helper?.setTextColor(R.id.child_name, Color.parseColor("#FFFFB012"))
                    } else {
                        helper?.setTextColor(R.id.child_age, Color.parseColor("#FF999999"))
                        helper?.setTextColor(R.id.child_name, Color.parseColor("#FF4D4D4D"))
                        helper?.setBackgroundRes(R.id.content, R.drawable.bg_lesson_child)
                    }
                    helper?.setText(R.id.child_name, it.get_child.name)
                    // Any is_can value other than 0 shows the child_vip mark.
                    if (it.is_can == 0) {
                        helper?.setVisible(R.id.child_vip, false)
                    } else {
                        helper?.setVisible(R.id.child_vip, true)
                    }
                    if (it.get_child.type == 1) {
                        // Pregnancy: show the current week, counting a started week as a full one
                        val day = DateUtil.getIntervalDays(
                            it.get_child.menstruation!!,
                            DateUtil.getDateFormat(Date())
                        )
                        // Integer division plus one for any remainder rounds up, so 15 days gives
                        // 2 weeks and a remainder of 1, shown as week 3; 0 to 7 days all show week
                        // 1.
                        var week = day / 7
                        if (day % 7 > 0) {
                            week++
                        }
                        if (week <= 1) {
                            helper?.setText(R.id.child_age, "怀孕第1周")
                        } else {
                            helper?.setText(R.id.child_age, "怀孕第${week}周")
                        }
                    } else {
                        // A child that is not type 1 with a null birthday keeps whatever age text
                        // the recycled row already had.
                        it.get_child.birthday?.let { birthday ->
                            helper?.setText(
                                R.id.child_age,
                                DateUtil.getAge(
                                    birthday,
                                    DateUtil.getDateFormat(
                                        Date()
                                    )
                                )
                            )
                        }
                    }

                }
            }
        }

    /**
     * Only registers the listener here, which reads childId and monthInt at click time; their
     * initializers further down have run by then.
     */
    init {
        // The adapter parameter shadows the fragment's lesson adapter field and refers to
        // childAdapter, so notifyDataSetChanged below redraws the child highlight.
        childAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as ChildInfo
            // Tapping the child that is already selected does nothing, so no duplicate request is
            // sent.
            if (childId != item.child_id) {
                childId = item.child_id
                // For type 2, a stored default_month of 0 means none was chosen and the month
                // count since the birthday is used instead; every other type starts at month 1.
                // getLessonData later clamps the result to 1 to 36.
                monthInt = if (item.get_child.type == 2) {
                    if (item.get_child.default_month == 0) {
                        DateUtil.getMonthNum(
                            item.get_child.birthday!!,
                            DateUtil.getDateFormat(
                                Date()
                            )
                        )
                    } else {
                        item.get_child.default_month
                    }
                } else {
                    1
                }
                adapter.notifyDataSetChanged()
                getLessonData()
            }
        }
    }

    /**
     * Lazy because requireContext is only valid once the fragment is attached; the chosen month is
     * saved for the current childId.
     */
    private val changeMonthDialog by lazy {
        LessonMonthSelectDialog(requireContext(), object : LessonMonthSelectDialog.OnMonthSelectListener{
            override fun onSelected(month: Int) {
                setDefaultMonth(childId, month)
            }

        })
    }

    private fun openMonthList() {
        changeMonthDialog.showDialog("选择月龄", "月龄")
    }

    internal var childId: Int = -1
    internal var monthInt: Int = 1

    internal val loadingDialog: ProgressLoading by lazy { ProgressLoading(requireContext()) }
    /**
     * Does nothing when the user is not logged in, so the dialog choice is then dropped without
     * any change.
     */
    internal fun setDefaultMonth(childId: Int, month: Int) {
        if (!UserManager.getInstance().isLoggedIn()) {
            return
        }
        UserService.setDefaultMonth(UserManager.getInstance().token, childId, month)
            .compose(ioMain(this))
            .subscribe(object : NormalObserver<CommonResp>(loadingDialog) {
                override fun onSuccess(data: CommonResp?, code: Int, msg: String?, tag: Any?) {
                    // Updates the cached default_month so that selecting this child again later
                    // starts from the saved month without reloading the children.
                    childAdapter.data.forEach {
                        if (it.child_id == childId) {
                            it.get_child.default_month = month
                        }
                    }
                    monthInt = month
                    getLessonData()
                }
            })
    }

    /**
     * The first child becomes selected. Pass changeMonth = false to keep the selected child and
     * the current monthInt instead.
     */
    private fun getChildData(changeMonth: Boolean = true) {
        // A null response body leaves the screen unchanged.
        UserService.childList(UserManager.getInstance().token)
            .compose(ioMain(this))
            .subscribe(object :
                NormalObserver<PageResWrapper<ChildInfo>>(null, false, Urls.CHILD_LIST, 2) {
                override fun onSuccess(
                    data: PageResWrapper<ChildInfo>?,
                    code: Int,
                    msg: String?,
                    tag: Any?
                ) {
                    data?.let { pageResWrapper ->
                        if (pageResWrapper.data.isNotEmpty()) {
                            // Columns are capped at 3 so that, for example, 5 children lay out as
                            // 3 columns and 2 children as 2.
                            val count = if (pageResWrapper.data.size > 3) {
                                3
                            } else {
                                pageResWrapper.data.size
                            }
                            childRecycler.layoutManager = GridLayoutManager(
                                this@LessonListFragment.requireContext(),
                                count
                            )
                            // A reload that keeps the month keeps the picked child too; any other
                            // moves the selection back to the first child.
                            if (changeMonth) childId = pageResWrapper.data.first().child_id
                            // childId is set before setNewData so that the rows bind with the new
                            // child already highlighted.
                            childAdapter.setNewData(pageResWrapper.data)
                            if (changeMonth) {
                                // Same month rule as the child click handler, applied to the first
                                // child.
                                monthInt = if (pageResWrapper.data.first().get_child.type == 2) {
                                    if (pageResWrapper.data.first().get_child.default_month == 0) {
                                        DateUtil.getMonthNum(
                                            pageResWrapper.data.first().get_child.birthday!!,
                                            DateUtil.getDateFormat(
                                                Date()
                                            )
                                        )
                                    } else {
                                        pageResWrapper.data.first().get_child.default_month
                                    }
                                } else {
                                    1
                                }
                            }
                            loadView.showLoading()
                            getLessonData()
                        } else {
                            // With no children, the list is cleared and the add-baby dialog is
                            // shown; no lesson request is made.
                            childAdapter.setNewData(null)
                            loadView.showEmpty(msg = "您还没有添加宝宝")
                            showAddBabyDialog()
                        }
                    }
                }
            })
    }

    /**
     * Cannot be cancelled, so the user can only leave it through the button that opens the date
     * picker.
     */
    private fun showAddBabyDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage("您还没有添加宝宝")
            .setPositiveButton("点击设置宝宝生日") { dialog, which -> showDatePicker() }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Reads childId and monthInt at call time, so callers must set both before calling.
     */
    internal fun getLessonData() {
        // Lessons are only available for months 1 to 36
        if (monthInt < 1) {
            monthInt = 1
        }
        if (monthInt > 36) {
            monthInt = 36
        }
        // Ends any running pull gesture so its indicator does not stay visible when no request is
        // made.
        if (childId == -1) {
            refresh.finishRefresh()
            refresh.finishLoadMore()
            loadView.showEmpty(msg = "您还没有添加宝宝")
            showAddBabyDialog()
            return
        }
        ChildRearingService.lessonList(
            monthInt,
            lessonId,
            childId
        )
            .compose(
                ioMain(
                    this
                )
            )
            .subscribe(object :
                NormalObserver<PageResWrapper<LessonListModelResp>>(null) {
                override fun onSuccess(
                    data: PageResWrapper<LessonListModelResp>?,
                    code: Int,
                    msg: String?,
                    tag: Any?
                ) {
                    data?.let {
                        // Both indicators are finished on every reply, since either gesture or a
                        // direct call may have started the request.
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                        loadView.showContent()
                        // The month label is updated only after a successful reply, so it matches
                        // the list being shown.
                        week.text = "${monthInt}月龄"
                        size.text = "共${it.data.size}节"
                        adapter.setNewData(it.data)
                        if (it.data.isEmpty()) {
                            loadView.showEmpty(msg = "暂时没有合适您的课程")
                        }
                    }
                }

                override fun onFailure(
                    data: PageResWrapper<LessonListModelResp>?,
                    code: Int,
                    msg: String?,
                    tag: Any?
                ) {
                    // The super call runs first, then the refresh indicators are stopped and the
                    // empty state is shown.
                    super.onFailure(data, code, msg, tag)
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                    loadView.showEmpty(msg = "暂时没有合适您的课程")
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_lesson_list, container, false)
        // Registration pairs with unRegister in onDestroy; without it the two @Subscribe methods
        // below receive no events.
        RxBus2.getInstance().register(this)
        // Throws if the fragment was created without arguments; newInstance supplies them.
        lessonId = arguments!!.getInt("lessonId")
        week = root.findViewById(R.id.week)
        size = root.findViewById(R.id.size)
        recycler = root.findViewById(R.id.recycler)
        refresh = root.findViewById(R.id.refresh)
        loadView = root.findViewById(R.id.load_view)
        adapter = object : BaseQuickAdapter<LessonListModelResp, BaseViewHolder>(
            R.layout.item_lesson_list
        ) {
            override fun convert(helper: BaseViewHolder?, item: LessonListModelResp?) {
                item?.let {
                    helper?.setText(R.id.name, it.name)
                    helper?.setText(R.id.desc, it.desc)
                    helper?.setText(R.id.time, convertTime(it.get_video_info.length))
                    val thumb: ImageView = helper?.getView<ImageView>(R.id.thumb)!!
                    Glide.with(thumb).load(item.thumb)
                        .apply(RequestOptions().transform(GlideRoundTransform(10))).into(thumb)
                    if (item.free == 1) {
                        helper.setVisible(R.id.free_tag, true)
                    } else {
                        helper.setVisible(R.id.free_tag, false)
                    }
                }
            }

            // Padding is set on every bind, because a recycled holder may still hold the last
            // item's larger padding.
            override fun onBindViewHolder(holder: BaseViewHolder?, position: Int) {
                super.onBindViewHolder(holder, position)
                // The last item gets extra bottom space while the activity's unlock bar is shown
                if (position == adapter.itemCount - 1) {
                    (activity as InitiateLessonActivity).findViewById<LinearLayout>(R.id.unlock)
                        .run {
                            if (visibility == View.VISIBLE) {
                                holder?.getView<LinearLayout>(R.id.layout)
                                    ?.setPadding(
                                        0,
                                        0,
                                        0,
                                        dip(this@LessonListFragment.requireContext(), 65f)
                                    )
                                return
                            }
                        }
                }
                holder?.getView<LinearLayout>(R.id.layout)
                    ?.setPadding(0, 0, 0, dip(this@LessonListFragment.requireContext(), 15f))
            }
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as LessonListModelResp
            // Opens the detail screen with the id of the tapped lesson.
            LessonDetailActivity.start(this@LessonListFragment.requireContext(), item.id)
        }
        recycler.layoutManager = LinearLayoutManager(this@LessonListFragment.requireContext())
        recycler.adapter = adapter
        // Both gestures are enabled; the listeners below move one month at a time.
        refresh.setEnableRefresh(true)
        refresh.setEnableLoadMore(true)
        root.findViewById<TextView>(R.id.changeMonth).setThrottleClickListener {
            openMonthList()
        }
        // Pulling down steps one month back; at month 1 it only shows a message and stops the
        // indicator.
        refresh.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if(monthInt <=1){
                    monthInt = 1
                    ToastManager.getInstance().showToast("没有更早的数据了")
                    refresh.finishRefresh()
                }else{
                    monthInt--
                    getLessonData()
                }
            }
        })
        // Pulling up steps one month forward; at month 36 it only shows a message and stops the
        // indicator.
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (monthInt >=36){
                    monthInt = 36
                    ToastManager.getInstance().showToast("没有更新的数据了")
                    refresh.finishLoadMore()
                }else{
                    monthInt++
                    getLessonData()
                }
            }

        })
        childRecycler = root.findViewById(R.id.child_list)
        // Starts with 3 columns; getChildData replaces the layout manager once the number of
        // children is known.
        childRecycler.layoutManager =
            GridLayoutManager(this@LessonListFragment.requireContext(), 3)
        childRecycler.adapter = childAdapter
        // Starts the load chain: children first, then lessons for the first child.
        getChildData()
        return root
    }

    private fun showDatePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(
            this@LessonListFragment.requireContext(),
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->

                UserService.addBaby(
                    UserManager.getInstance().token,
                    "${year}-${month + 1}-${dayOfMonth}"
                )
                    .compose(ioMain(this@LessonListFragment))
                    .subscribe(object : NormalObserver<AddBabyResp>(loadingDialog) {
                        override fun onSuccess(data: AddBabyResp?, code: Int, msg: String?, tag: Any?) {
                            showLongToast(
                                this@LessonListFragment.requireContext(),
                                "添加宝宝成功"
                            )
                            // Reloads with the default argument, so the first child becomes
                            // selected and its month is recomputed.
                            getChildData()
                        }
                    })
            }, year, month, day
        )
        // Dates after the current moment cannot be picked.
        dialog.datePicker.maxDate = Date().time
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            null,
            DialogInterface.OnClickListener { dialog, which ->

            })
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the bus from calling back into this fragment after it is destroyed.
        RxBus2.getInstance().unRegister(this)
    }

    @Subscribe
    fun onPaySuccessEvent(event: EventPaySuccess) {
        getChildData(false)
    }

    @Subscribe
    fun onPayOrderStatusEvent(event: EventPayRefreshOrderStatus) {
        getChildData(false)
    }

    companion object {
        /**
         * The only place shown that sets the lessonId argument which onCreateView reads.
         */
        fun newInstance(lessonId: Int): LessonListFragment {
            val fragment = LessonListFragment()
            Bundle().apply {
                putInt("lessonId", lessonId)
            }.let {
                fragment.arguments = it
            }
            return fragment
        }
    }
}
