/*
 * Lesson fragment that inflates its layout and attaches a vertical list with an empty
 * SectionedRecyclerViewAdapter. The lesson id reaches it only through the arguments bundle filled
 * by newInstance.
 */
package com.ixrivio.kid.ui.child_rearing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.ui.BaseFragment

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class LessonEssenceFragment : BaseFragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    private lateinit var recycler: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_lesson_essence, container, false)
        recycler = inflate.findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(requireContext())

        val sectionedAdapter = SectionedRecyclerViewAdapter()
        recycler.adapter = sectionedAdapter
        return inflate
    }

    companion object {
        /**
         * Stores lessonId under the "lessonId" argument key.
         */
        fun newInstance(lessonId: Int) = LessonEssenceFragment().apply {
            arguments = Bundle().apply {
                putInt("lessonId", lessonId)
            }
        }
    }
}
