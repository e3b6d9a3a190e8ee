/*
 * Renders a single sectioned-list row that holds an image carousel above a strip of menu
 * shortcuts, both fed from the lists given to the constructor. The view holder picks the menu
 * layout once, when it is created, from the size of menuList, and attaches its own MenuAdapter.
 * Binding then pushes the banners into the carousel and the menus into that adapter. A tap on a
 * banner or menu entry opens either a native screen or an H5Activity page, chosen by fields of the
 * tapped item.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.ixrivio.kid.R
import com.ixrivio.kid.model.Banner
import com.ixrivio.kid.model.MenuResp
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.widgets.PagingScrollHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class BannerSection(val context: Context, private val list: List<Banner>? = emptyList(), private val menuList: List<MenuResp>? = emptyList()) : StatelessSection(SectionParameters.builder()
        .itemResourceId(R.layout.item_child_rearing_banner)
        .build()) {


    /**
     * The carousel and menu block is one item, so the section reports a single row however many
     * banners or menus there are.
     */
    override fun getContentItemsTotal(): Int {
        return 1
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return BannerViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as BannerViewHolder
        // A null or empty banner list collapses the carousel instead of leaving a blank gap, and
        // setData still runs with that list afterwards.
        if (!list.isNullOrEmpty()) h.banner.visibility = View.VISIBLE
        else h.banner.visibility = View.GONE
        h.banner.setData(list, null)
        h.banner.setAdapter(object : BGABanner.Adapter<ImageView, Banner> {
            override fun fillBannerItem(banner: BGABanner?, itemView: ImageView?, model: Banner?, position: Int) {
                itemView?.also { view ->
                    model?.also {
                        // The placeholder and the error image use the same colour resource, so a
                        // slow or failed load of cover shows the same flat fill.
                        Glide.with(view).load(it.cover).apply(RequestOptions().placeholder(R.color.line).error(R.color.line)).into(view)
                    }
                }
            }

        })

        h.banner.setDelegate(object : BGABanner.Delegate<View, Any?> {
            override fun onBannerItemClick(banner: BGABanner, view: View, model: Any?, position: Int) {
                //点击轮播图
                val item = model as Banner
                // Only banners with jump_type 1 react to a tap, opening jump_url in the web page
                // screen; any other value does nothing.
                if (item.jump_type == 1) {
                    H5Activity.start(context, item.jump_url, "")
                }
            }
        })

        // Menus are pushed again on every bind; when menuList is null, nothing is pushed.
        menuList?.also {
            (holder.adapter).setData(it)
        }
    }

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), PagingScrollHelper.onPageChangeListener {
        override fun onPageChange(index: Int) {

        }

        val banner: BGABanner = itemView.findViewById(R.id.banner)
        val menu: RecyclerView = itemView.findViewById(R.id.menu)
        val knowledge: TextView = itemView.findViewById(R.id.knowledge)

        val vaccineNotify: TextView = itemView.findViewById(R.id.vaccine_notify)

        val rabbitBaby: TextView = itemView.findViewById(R.id.rabbit_baby)

        val rabbit: TextView = itemView.findViewById(R.id.rabbit)

        val profressionalAssessment: TextView = itemView.findViewById(R.id.profressional_assessment)

        val adapter: MenuAdapter = MenuAdapter(itemView.context)

        init {

            // With a null menuList, neither a layout manager nor the adapter is attached to the
            // menu list.
            menuList?.apply {
                // One to four menus share the width as a grid with that many columns, so 3 menus
                // give three equal columns; zero, or five and more, fall back to a horizontally
                // scrolling line.
                if (size < 5 && size > 0) {
                    menu.layoutManager = GridLayoutManager(itemView.context, size)
                } else {
                    val layoutManager = LinearLayoutManager(itemView.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    menu.layoutManager = layoutManager
                }
                menu.adapter = adapter
            }
        }
    }

    /**
     * Binds menu entries into icon-and-label cells; the list starts empty and is replaced
     * wholesale only through setData.
     */
    class MenuAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false)
            return MyHolder(view)
        }

        private var list: List<MenuResp> = ArrayList()
        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (list.size > position) {
                val myHolder = holder as MyHolder
                myHolder.tv.text = list[position].name
                Glide.with(myHolder.image).load(list[position].icon).apply(RequestOptions()).into(myHolder.image)
                holder.itemView.setOnClickListener {
                    // Menu id 1 opens the knowledge screen, id 2 opens InitiateLessonActivity with
                    // argument 1, and every other id opens its jump_url in the web page screen.
                    if (list[position].id == 1) {
                        ChildRearingKnowLedgeActivity.start(context)
                    } else if (list[position].id == 2) {
                        InitiateLessonActivity.start(context, 1)
                    } else {
                        H5Activity.start(context, list[position].jump_url, "")
                    }

                }
            }

        }

        inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv: TextView = itemView.findViewById<TextView>(R.id.text)
            var image: ImageView = itemView.findViewById<ImageView>(R.id.image)

        }

        /**
         * Swaps the list reference and redraws every cell, since no finer change information is
         * kept.
         */
        fun setData(list: List<MenuResp>) {
            this.list = list
            notifyDataSetChanged()
        }

    }

}
