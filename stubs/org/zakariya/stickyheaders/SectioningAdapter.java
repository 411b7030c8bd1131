/*
 * Stand-in for StickyHeaders' SectioningAdapter (the library is not on Maven Central): a
 * RecyclerView adapter whose rows are grouped in sections, each an optional header, its items and
 * an optional footer. Subclasses give the section and item counts and create and bind header and
 * item holders; this class maps adapter positions to sections and item indexes and back.
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Adapter position of each section's first row, plus one more entry holding the row count.
     */
    private int[] sectionStarts;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An empty row: footers carry no content of their own in this stand-in.
     */
    private static class FooterViewHolder extends ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    /**
     * Call after the sections changed: rebuilds the position map and refreshes the list.
     */
    public void notifyAllSectionsDataSetChanged() {
        buildSectionIndex();
        notifyDataSetChanged();
    }

    private void buildSectionIndex() {
        int sections = getNumberOfSections();
        int[] starts = new int[sections + 1];
        int position = 0;
        for (int s = 0; s < sections; s++) {
            starts[s] = position;
            position += (doesSectionHaveHeader(s) ? 1 : 0) + getNumberOfItemsInSection(s)
                    + (doesSectionHaveFooter(s) ? 1 : 0);
        }
        starts[sections] = position;
        sectionStarts = starts;
    }

    private int[] starts() {
        if (sectionStarts == null) {
            buildSectionIndex();
        }
        return sectionStarts;
    }

    /**
     * Section holding the row at the given adapter position.
     */
    public int getSectionForAdapterPosition(int adapterPosition) {
        int[] starts = starts();
        int low = 0, high = starts.length - 2;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (starts[mid] <= adapterPosition) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /**
     * Index within its section of the item at the given adapter position.
     */
    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        return adapterPosition - starts()[sectionIndex] - (doesSectionHaveHeader(sectionIndex) ? 1 : 0);
    }

    /**
     * Adapter position of the section's header, or NO_POSITION when it has none.
     */
    public int getAdapterPositionForSectionHeader(int sectionIndex) {
        if (!doesSectionHaveHeader(sectionIndex)) {
            return RecyclerView.NO_POSITION;
        }
        return starts()[sectionIndex];
    }

    @Override
    public int getItemCount() {
        buildSectionIndex();
        return sectionStarts[sectionStarts.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForAdapterPosition(position);
        int offset = position - starts()[section];
        if (doesSectionHaveHeader(section)) {
            if (offset == 0) {
                return TYPE_HEADER;
            }
            offset--;
        }
        return offset < getNumberOfItemsInSection(section) ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, 0);
            case TYPE_ITEM:
                return onCreateItemViewHolder(parent, 0);
            default:
                return new FooterViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int section = getSectionForAdapterPosition(position);
        if (holder instanceof HeaderViewHolder) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, section, 0);
        } else if (holder instanceof ItemViewHolder) {
            onBindItemViewHolder((ItemViewHolder) holder, section,
                    getPositionOfItemInSection(section, position), 0);
        }
    }
}
