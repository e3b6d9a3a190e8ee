/*
 * Shows one child-rearing tip at a time in a sectioned RecyclerView, under a header that names the
 * child the tip belongs to. The field showPosition picks which entry of list both the header and
 * the single item show. Tapping the header's switch control moves that index on cyclically and
 * then calls block, because the section does not rebind itself. Tapping the item opens the tip's
 * detail page in H5Activity, and tapping the header opens the tip history page.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.model.ChildRearingTips
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.setThrottleClickListener

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class TipSection(
    private val context: Context,
    private val list: List<ChildRearingTips> = emptyList(),
    private val block: () -> Unit
) : StatelessSection(
    SectionParameters.builder().headerResourceId(R.layout.header_child_rearing_tip)
        .itemResourceId(R.layout.item_child_rearing_tip).build()
) {

    /**
     * Index of the entry shown in both the header and the item. It starts at 0 and wraps back to 0
     * after the last entry.
     */
    private var showPosition = 0
    override fun getContentItemsTotal(): Int {
        // The section holds at most one item, whatever the list size, so position is ignored and
        // showPosition alone picks the entry.
        return if (list.isNotEmpty()) 1 else 0
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as TipViewHolder
        if (showPosition<list.size){
            itemHolder.title.text = list[showPosition].tip.desc
            // A type of 0 hides the jump subtitle and any other type shows it. The text is set in
            // both cases.
            if (list[showPosition].type==0){
                itemHolder.subTitle.visibility = View.GONE
            }else{
                itemHolder.subTitle.visibility = View.VISIBLE
            }
            itemHolder.subTitle.text = list[showPosition].tip.jump_title
            itemHolder.itemView.setOnClickListener {
                // The listener reads showPosition when tapped, not when bound. With two entries
                // and showPosition at 1, it opens list[1]'s id appended as the query "?id=".
                H5Activity.start(context,H5Url.H5_TIP_DETAIL+"?id="+list[showPosition].tip.id,"",1)
            }
        }

    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return TipViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        super.onBindHeaderViewHolder(holder)
        val headerHolder = holder as HeaderViewHolder
        // On an empty list the name and switch visibility are left as they are, but both click
        // listeners are still set.
        if (list.isNotEmpty()){
            headerHolder.babyName.text = "宝宝:${list[showPosition].name}"
            //只有一个baby就不显示换baby
            if (list.size <=1){
                headerHolder.baby.visibility = View.GONE
            }else{
                headerHolder.baby.visibility = View.VISIBLE
            }
        }
        headerHolder.click.setThrottleClickListener {
            H5Activity.start(context, H5Url.H5_TIP_HISTORY, "", 1)
        }
        headerHolder.baby.setThrottleClickListener {
            //点击换宝宝头部
            if (showPosition+1 < list.size){
                showPosition = showPosition + 1
            }else{
                showPosition = 0
            }
            block()
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    class TipViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val subTitle: TextView = itemView.findViewById(R.id.sub_title)
    }

    class HeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val click: LinearLayout = itemView.findViewById(R.id.click_view)
        val babyName:TextView = itemView.findViewById(R.id.baby_name)
        val baby:LinearLayout = itemView.findViewById(R.id.baby)
    }

}
