/*
 * Stand-in for StickyHeaders' StickyHeaderLayoutManager (the library is not on Maven Central): a
 * vertical list layout for a SectioningAdapter that keeps the header of the topmost visible
 * section pinned at the top of the list. The next section's header pushes it out as it arrives.
 * The pinned copy is drawn over the list by an item decoration this manager adds to its
 * RecyclerView.
 */
package org.zakariya.stickyheaders;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    private final PinnedHeaderDecoration decoration = new PinnedHeaderDecoration();

    public StickyHeaderLayoutManager() {
        super(null, RecyclerView.VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(decoration);
        super.onDetachedFromWindow(view, recycler);
    }

    private class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {

        private SectioningAdapter.ViewHolder pinned;
        private RecyclerView.Adapter<?> pinnedAdapter;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (!(parent.getAdapter() instanceof SectioningAdapter) || getChildCount() == 0) {
                return;
            }
            SectioningAdapter adapter = (SectioningAdapter) parent.getAdapter();
            int first = findFirstVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION || first >= adapter.getItemCount()) {
                return;
            }
            int section = adapter.getSectionForAdapterPosition(first);
            int headerPosition = adapter.getAdapterPositionForSectionHeader(section);
            if (headerPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (pinned == null || pinnedAdapter != adapter) {
                pinned = adapter.onCreateViewHolder(parent, adapter.getItemViewType(headerPosition));
                pinnedAdapter = adapter;
            }
            adapter.onBindViewHolder(pinned, headerPosition);
            View header = pinned.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            // The next section's header, once it reaches the pinned one, pushes it up.
            float top = parent.getPaddingTop();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION || position <= headerPosition) {
                    continue;
                }
                int childSection = adapter.getSectionForAdapterPosition(position);
                if (childSection > section && adapter.getAdapterPositionForSectionHeader(childSection) == position) {
                    top = Math.min(top, child.getTop() - header.getMeasuredHeight());
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
