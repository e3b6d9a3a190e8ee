/*
 * Builds a sectioned-list block of recommended meals: a header with a fixed title that opens a
 * food index page, and a single content row that hosts a horizontal list of every
 * RecommendMenureListResp passed in. Binding that row hands the whole list to the nested
 * MenureAdapter and picks a meal title from the device clock. Each card in the nested list shows a
 * title, a description and a rounded, center-cropped cover image. Tapping a card opens the
 * matching food detail page in H5Activity, titled with the meal's title.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.model.RecommendMenureListResp
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.widgets.GlideRoundTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import java.util.Calendar

class MenureSection(val context: Context, val list: List<RecommendMenureListResp>) :
    StatelessSection(
        SectionParameters.builder()
            .headerResourceId(R.layout.header_child_rearing_point)
            .itemResourceId(R.layout.item_child_rearing_menure)
            .build()
    ) {

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return MenureViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MenureViewHolder
        // Every bind passes the full list again and setData refreshes the whole nested list, so
        // changes to the list only show after this row is bound again.
        viewHolder.adapter.setData(list)

        // Pick the meal suggestion title by the current time of day
        val mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The minute checks below always hold, so only the hour decides: 22 to 9 gives breakfast,
        // 10 to 14 lunch and 15 to 21 dinner, which covers every hour. For example, 23:05 gives
        // breakfast and 21:30 gives dinner. The title is set only at bind time and stays until the
        // row is bound again.
        val mMinute = Calendar.getInstance().get(Calendar.MINUTE)
        if (mHour >= 22 && mMinute >= 0 || mHour <= 9 && mMinute <= 59) {
            viewHolder.title.text = "早餐建议"
        } else if (mHour in 10..14 && mMinute >= 0 && mHour <= 14 && mMinute <= 59) {
            viewHolder.title.text = "午餐建议"
        } else if (mHour in 15..21 && mMinute >= 0 && mHour <= 21 && mMinute <= 59) {
            viewHolder.title.text = "晚餐建议"
        }
    }

    /**
     * One content row only, because the items themselves live in the nested horizontal list.
     */
    override fun getContentItemsTotal(): Int {
        return 1
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        super.onBindHeaderViewHolder(holder)
        if (holder is HeaderViewHolder) {
            holder.title.text = "宝宝辅食"
            holder.click.setThrottleClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    H5Activity.start(context, H5Url.H5_FOOD_INDEX, "宝宝辅食")
                }

            })
        }
    }

    inner class MenureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.title)
        val recycler: RecyclerView = itemView.findViewById(R.id.recycler)
        /**
         * Created once per holder in init and reused across binds, so its data comes only from
         * setData.
         */
        val adapter: MenureAdapter

        init {
            adapter = MenureAdapter(itemView.context)
            val linearLayoutManager = LinearLayoutManager(itemView.context)
            linearLayoutManager.orientation = RecyclerView.HORIZONTAL
            recycler.layoutManager = linearLayoutManager
            recycler.adapter = adapter
        }

    }

    class MenureAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Starts empty, so the nested list shows nothing until setData is called.
         */
        private var list: List<RecommendMenureListResp> = mutableListOf()

        fun setData(list: List<RecommendMenureListResp>) {
            this.list = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView: View =
                LayoutInflater.from(context).inflate(R.layout.item_menure, parent, false)
            return MyHolder(itemView)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Skips binding when the position is past the current list, which leaves the holder as
            // it was.
            if (list.size > position) {
                val myHolder: MyHolder = holder as MyHolder
                myHolder.tv.text = list[position].title
                myHolder.desc.text = list[position].desc
                Glide.with(myHolder.image).load(list[position].cover)
                    .apply(RequestOptions().centerCrop().transform(GlideRoundTransform(10)))
                    .into(myHolder.image)
                // The listener captures this bind's position and reads the list only when tapped.
                // It is replaced on each bind, and the id is formatted into the detail URL
                // template as a string.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        H5Activity.start(
                            context,
                            String.format(H5Url.H5_FOOD_DETAIL, list[position].id.toString()),
                            list[position].title
                        )
                    }

                })
            }
        }

        inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv: TextView = itemView.findViewById(R.id.title)
            var desc: TextView = itemView.findViewById(R.id.desc)
            var image: ImageView = itemView.findViewById(R.id.image)
        }

    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val click: FrameLayout = itemView.findViewById(R.id.click_view)
    }
}
