/*
 * Shows a lesson's name and description as one row of a sectioned RecyclerView list. The section
 * reports a single item, so section_jpk_info is bound once. onBindItemViewHolder copies the two
 * text fields of the lesson given at construction into the views that JpkInfoViewHolder looks up.
 */
package com.ixrivio.kid.ui.child_rearing

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.model.JpkLessonDetailResp

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class JpkInfoSection(val lesson: JpkLessonDetailResp) : StatelessSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.section_jpk_info)
        .build()
) {
    override fun getContentItemsTotal(): Int {
        return 1
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return JpkInfoViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is skipped for any holder not made by getItemViewHolder.
        if (holder is JpkInfoViewHolder) {
            holder.title.text = lesson.name
            holder.desc.text = lesson.desc
        }
    }

    class JpkInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val desc: TextView = itemView.findViewById(R.id.desc)
    }
}
