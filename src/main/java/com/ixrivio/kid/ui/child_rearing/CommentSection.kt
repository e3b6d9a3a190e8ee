/*
 * Shows a fixed list of CommentListResp as rows of a sectioned RecyclerView, followed by one
 * footer. The library gets holders from getItemViewHolder and getFooterViewHolder, then calls the
 * matching bind method. Each row is filled from the comment at its position, and the footer gets a
 * click that opens a comment page in H5Activity.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.DateUtil
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.TimeUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import kotlinx.android.synthetic.main.section_comment.view.*

class CommentSection(
    val context: Context,
    val commentList: List<CommentListResp>,
    val id: Int,
    val lessonId: Int
) :
    StatelessSection(
        SectionParameters.builder()
            .itemResourceId(R.layout.section_comment)
            .footerResourceId(R.layout.footer_check_all_comment)
            .build()
    ) {
    // The row count equals the list size, so the position passed to onBindItemViewHolder runs from
    // 0 up to this value minus one.
    override fun getContentItemsTotal(): Int {
        return commentList.size
    }

    // Holders that are not a CommentViewHolder are left unbound. The holder caches no views, so
    // they are looked up again on every bind.
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommentViewHolder) {
            holder.itemView.findViewById<TextView>(R.id.name).text =
                commentList[position].get_user.nickname
            holder.itemView.findViewById<TextView>(R.id.content).text =
                commentList[position].content
            // created_at must match the pattern yyyy-MM-dd HH:mm:ss to be parsed into a Date,
            // which TimeUtil then turns into the displayed text.
            holder.itemView.findViewById<TextView>(R.id.time).text = TimeUtil.getTimeFormatText(
                DateUtil.getDateByFormat(
                    commentList[position].created_at,
                    "yyyy-MM-dd HH:mm:ss"
                )
            )
            // If the load fails the default avatar is shown, and circleCrop makes the image round.
            Glide.with(holder.itemView.avatar)
                .load(commentList[position].get_user.avatar)
                .apply(
                    RequestOptions()
                        .error(R.drawable.ic_default_avatar)
                        .circleCrop()
                )
                .into(holder.itemView.avatar)
        }
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return CommentViewHolder(view)
    }

    override fun getFooterViewHolder(view: View): RecyclerView.ViewHolder {
        return FooterViewHolder(view)
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder) {
        super.onBindFooterViewHolder(holder)
        // The URL is the H5_JPK_SHOW_COMMENT format filled with id and then lessonId, in that
        // order. The page title is empty.
        holder.itemView.setOnClickListener {
            H5Activity.start(
                context,
                String.format(
                    H5Url.H5_JPK_SHOW_COMMENT,
                    id, lessonId
                ),
                ""
            )
        }
    }


    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
