/*
 * Builds a three-row screen: row 0 is an info header, row 1 a horizontal strip of
 * AnthHologyItemModel chips and row 2 a two-column grid of AnimateItemModel cards. Each nested
 * RecyclerView gets its child adapter once, and every later bind pushes this adapter's current
 * lists into it. Both child adapters keep a reference back here and read and write clickItemModel
 * and anthHologyPosition, so selection state lives in this class. The three setters replace data
 * and call notifyDataSetChanged, which rebinds all rows and passes the new data down.
 */
package com.ixrivio.kid.ui.animate

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.R
import com.ixrivio.kid.model.AnimateItemModel
import com.ixrivio.kid.model.AnimateModel
import com.ixrivio.kid.model.AnthHologyItemModel
import com.ixrivio.kid.model.LessonModel
import com.ixrivio.kid.utilities.getDp
import com.chad.library.adapter.base.BaseViewHolder

class AnimateAdapter(
    private val anthHologyClickListener: (AnthHologyItemModel) -> Unit,
    private val animateClickListener: (position: Int, animateItemModel: AnimateItemModel) -> Unit,
    private val onShareClickListener: () -> Unit

) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * getItemViewType maps positions 0, 1 and 2 to these values 1, 2 and 3.
     */
    val TYPE_ANIMATE_INFO = 1
    val TYPE_ANIMATE_ANTHHOLOGY = 2
    val TYPE_ANIMATE_ITEM = 3

    /**
     * Both stay null until setAnimateModel; while null, configAnimateInfo leaves the matching text
     * views as they were.
     */
    private var animateModel: AnimateModel? = null
    private var lessonModel: LessonModel? = null

    /**
     * AnimateListAdapter writes this on a thumbnail click and compares every grid card against it
     * with equals to decide whether its play marker shows.
     */
    var clickItemModel: AnimateItemModel? = null

    /**
     * Index of the highlighted strip chip, written by AnthHologyAdapter on click and by
     * setAnimateListData; it starts at 0, so the first chip is highlighted before any selection is
     * made.
     */
    var anthHologyPosition: Int? = 0

    /**
     * Single shared instances; the config methods remove each one before adding it, so a rebound
     * row still carries exactly one copy.
     */
    val itemDecoration = AnthItemDecoration(3.getDp(), 0.getDp())
    val animateDecoration = SpaceGridItemDecoration(2, 10.getDp(), false)

    var anthHologyListData: MutableList<AnthHologyItemModel> = ArrayList()
    var animateList: MutableList<AnimateItemModel> = ArrayList()

    /**
     * Rows 1 and 2 inflate the same item_recycler layout and differ only in how they are bound;
     * any other type falls back to item_empty.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == TYPE_ANIMATE_INFO) {
            return BaseViewHolder(inflater.inflate(R.layout.item_animate_info, parent, false))
        } else if (viewType == TYPE_ANIMATE_ANTHHOLOGY) {
            return BaseViewHolder(inflater.inflate(R.layout.item_recycler, parent, false))
        } else if (viewType == TYPE_ANIMATE_ITEM) {
            return BaseViewHolder(inflater.inflate(R.layout.item_recycler, parent, false))
        } else {
            return BaseViewHolder(inflater.inflate(R.layout.item_empty, parent, false))
        }
    }

    /**
     * The layout is fixed by position; any other position gets the default type, which matches no
     * constant and so inflates item_empty.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_ANIMATE_INFO
        } else if (position == 1) {
            return TYPE_ANIMATE_ANTHHOLOGY
        } else if (position == 2) {
            return TYPE_ANIMATE_ITEM
        }
        return super.getItemViewType(position)
    }

    /**
     * Always three rows, even when both lists are empty; an empty list just leaves that row's
     * nested list blank.
     */
    override fun getItemCount(): Int {
        return 3
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_ANIMATE_ANTHHOLOGY) {
            configAnthHologyView(holder)
        } else if (viewType == TYPE_ANIMATE_ITEM) {
            configAnimate(holder)
        } else if (viewType == TYPE_ANIMATE_INFO) {
            configAnimateInfo(holder)
        }
    }

    private fun configAnimateInfo(holder: BaseViewHolder) {
        val tvName = holder.getView<TextView>(R.id.tvName)
        val tvInfo = holder.getView<TextView>(R.id.tvInfo)
        val tvDesc = holder.getView<TextView>(R.id.tvDesc)
        val tvProcess = holder.getView<TextView>(R.id.tvProcess)
        val ivVisitImg = holder.getView<ImageView>(R.id.ivVisitImg)

        // TextUtils.isEmpty is true for null as well as "", so tvInfo is hidden in both cases.
        animateModel?.apply {
            tvInfo.text = this.jpk.desc
            tvInfo.isVisible = !TextUtils.isEmpty(this.jpk.desc)
            tvProcess.text = "更新至${this.total}集"
        }
        lessonModel?.apply {
            tvName.text = this.name
            tvDesc.text = this.desc
        }
        // The callback takes no arguments, so the caller supplies whatever it shares.
        ivVisitImg.setOnClickListener {
            onShareClickListener.invoke()
        }
    }

    private fun configAnimate(holder: BaseViewHolder) {
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        // A new two-column GridLayoutManager is set on every bind, unlike the strip row, which
        // keeps its first one.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
        // The child adapter is created only once per RecyclerView; later binds only hand it fresh
        // data.
        if (recyclerView.adapter == null) {
            recyclerView.adapter = AnimateListAdapter(this, animateClickListener)
        }

        recyclerView.removeItemDecoration(animateDecoration)
        recyclerView.addItemDecoration(animateDecoration)

        val adapter = recyclerView.adapter as AnimateListAdapter
        // user_info goes with the list because the grid picks its badges from the member status;
        // it is null while animateModel is null.
        adapter.setData(animateList, animateModel?.user_info)
    }

    private fun configAnthHologyView(holder: BaseViewHolder) {
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        // Set once per RecyclerView, so a rebind keeps the strip where the user scrolled it.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        }

        recyclerView.removeItemDecoration(itemDecoration)
        recyclerView.addItemDecoration(itemDecoration)

        if (recyclerView.adapter == null) {
            recyclerView.adapter = AnthHologyAdapter(this, anthHologyClickListener)
        }

        val adapter = (recyclerView.adapter as AnthHologyAdapter)
        adapter.setData(anthHologyListData)
    }

    fun setAnthHologyData(list: MutableList<AnthHologyItemModel>) {
        anthHologyListData = list
        notifyDataSetChanged()
    }

    /**
     * Setting the index together with the list lets a caller move the strip highlight;
     * notifyDataSetChanged rebinds row 1, which recolours the chips.
     */
    fun setAnimateListData(list: MutableList<AnimateItemModel>, anthHologyPosition: Int) {
        animateList = list
        this.anthHologyPosition = anthHologyPosition
        notifyDataSetChanged()
    }

    /**
     * Either model may be null, and configAnimateInfo then skips the fields that model fills.
     */
    fun setAnimateModel(model: AnimateModel?, lessonModel: LessonModel?) {
        animateModel = model
        this.lessonModel = lessonModel
        notifyDataSetChanged()
    }
}
