// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter):
// one block of rows, an optional header, getContentItemsTotal() items and an optional footer.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library's Section, this one has no loading, failed or empty states and no visibility
 * flag.
 */
public abstract class Section {
    final SectionParameters params;
    int viewTypeBase; // header, item and footer rows use viewTypeBase + 0, 1, 2

    public Section(SectionParameters params) {
        this.params = params;
    }

    boolean hasHeader() {
        return params.headerResourceId != null;
    }

    boolean hasFooter() {
        return params.footerResourceId != null;
    }

    int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {};
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {};
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }
}
