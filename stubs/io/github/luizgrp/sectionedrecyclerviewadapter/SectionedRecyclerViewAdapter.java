// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter): a
// RecyclerView adapter that lays its sections out one after another, each as header, items, footer.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private int nextViewType = 0;

    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    public void addSection(String tag, Section section) {
        section.viewTypeBase = nextViewType;
        nextViewType += 3;
        sections.put(tag, section);
        // Unlike the library, whose addSection, removeSection and removeAllSections only change
        // the stored sections and leave notifying the adapter to the caller, this stub sends the
        // matching insert or remove notifications itself.
        notifyItemRangeInserted(startOf(section), section.getSectionItemsTotal());
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    public void removeSection(String tag) {
        int start = getSectionPosition(tag);
        Section section = sections.remove(tag);
        if (section != null) notifyItemRangeRemoved(start, section.getSectionItemsTotal());
    }

    public void removeAllSections() {
        int count = getItemCount();
        sections.clear();
        notifyItemRangeRemoved(0, count);
    }

    public Map<String, Section> getCopyOfSectionsMap() {
        return new LinkedHashMap<>(sections);
    }

    /** Adapter position of the section's first row; -1 for a tag the adapter does not hold. */
    public int getSectionPosition(String tag) {
        return startOf(sections.get(tag));
    }

    public Section getSectionForPosition(int position) {
        for (Section s : sections.values()) {
            position -= s.getSectionItemsTotal();
            if (position < 0) return s;
        }
        return null;
    }

    public void notifyItemChangedInSection(Section section, int position) {
        notifyItemChanged(startOf(section) + (section.hasHeader() ? 1 : 0) + position);
    }

    public void notifyHeaderChangedInSection(String tag) {
        notifyItemChanged(getSectionPosition(tag));
    }

    public void notifyAllItemsChangedInSection(String tag) {
        Section s = sections.get(tag);
        notifyItemRangeChanged(startOf(s) + (s.hasHeader() ? 1 : 0), s.getContentItemsTotal());
    }

    private int startOf(Section section) {
        int position = 0;
        for (Section s : sections.values()) {
            if (s == section) return position;
            position += s.getSectionItemsTotal();
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section s : sections.values()) count += s.getSectionItemsTotal();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Section s = getSectionForPosition(position);
        int inSection = position - startOf(s);
        if (s.hasHeader() && inSection == 0) return s.viewTypeBase;
        if (s.hasFooter() && inSection == s.getSectionItemsTotal() - 1) return s.viewTypeBase + 2;
        return s.viewTypeBase + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Section s : sections.values()) {
            int kind = viewType - s.viewTypeBase;
            if (kind < 0 || kind > 2) continue;
            SectionParameters p = s.params;
            int layout = kind == 0 ? p.headerResourceId : kind == 2 ? p.footerResourceId : p.itemResourceId;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return kind == 0 ? s.getHeaderViewHolder(view) : kind == 2 ? s.getFooterViewHolder(view) : s.getItemViewHolder(view);
        }
        throw new IllegalStateException("No section has view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section s = getSectionForPosition(position);
        int kind = getItemViewType(position) - s.viewTypeBase;
        if (kind == 0) s.onBindHeaderViewHolder(holder);
        else if (kind == 2) s.onBindFooterViewHolder(holder);
        else s.onBindItemViewHolder(holder, position - startOf(s) - (s.hasHeader() ? 1 : 0));
    }
}
