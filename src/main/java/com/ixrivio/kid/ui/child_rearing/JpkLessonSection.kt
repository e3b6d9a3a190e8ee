/*
 * Shows one lesson summary card as a single-row section with no header, built from one
 * JpkLessonDetailResp. The section always reports exactly one content item, so its position is
 * always 0 and the binder ignores it. Binding loads the rounded thumbnail, shows the linked jpk's
 * name and wires the "enter lesson" control to open a web page for that jpk.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.model.JpkLessonDetailResp
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class JpkLessonSection(val context: Context, val lesson: JpkLessonDetailResp) :
    StatelessSection(
        SectionParameters.builder()
            .itemResourceId(R.layout.section_jpk_lesson)
            .build()
    ) {
    /**
     * Caches the card's views once per inflated row, so binding does no repeated lookups.
     */
    class JpkLessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: ImageView = itemView.findViewById(R.id.thumb)
        val desc: TextView = itemView.findViewById(R.id.desc)
        val name: TextView = itemView.findViewById(R.id.name)
        val enterLesson: TextView = itemView.findViewById(R.id.enter_lesson)
    }

    override fun getContentItemsTotal(): Int {
        return 1
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return JpkLessonViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is JpkLessonViewHolder) {
            // Glide is tied to the ImageView, so the load follows that view's lifecycle and is
            // replaced if the view is rebound.
            Glide.with(holder.thumb)
                .load(lesson.thumb)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(10)).centerCrop())
                .into(holder.thumb)
            // The card shows get_jpk.name, while the opened page below gets lesson.name as its
            // title.
            holder.name.text = lesson.get_jpk.name
            // Throttled click, so rapid taps should not start the web page several times; the
            // target URL is the detail prefix with the jpk id appended as a string.
            holder.enterLesson.setThrottleClickListener {
                H5Activity.start(
                    context,
                    H5Url.H5_COURSE_JPK_DETAIL + lesson.get_jpk.id,
                    lesson.name
                )
            }
        }
    }
}
