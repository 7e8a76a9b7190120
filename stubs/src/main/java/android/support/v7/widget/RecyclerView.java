// Stands in for the support library's RecyclerView with its nested Adapter, ViewHolder,
// LayoutManager and ItemDecoration. Its layout pass creates, binds (what changed since) and
// lays out every item (a list or a grid, decoration offsets and margins applied); it scrolls by
// dragging.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private Adapter adapter;
    private LayoutManager layout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    /** Length of the content along the scroll axis, padding included. */
    private int contentMain;
    private int pendingScroll = -1;
    private boolean dataChanged;
    private float lastMain;
    private boolean dragging;
    private final int touchSlop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Ignored; the support library uses it to skip relayout of the RecyclerView's own size when
     * adapter contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        // A null argument throws here, and with no manager set the stub still lays items out as a
        // vertical list; the support library accepts null and then lays out no items.
        layout.view = this;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.owner = null;
        }
        for (ViewHolder holder : holders) {
            holder.position = -1;
        }
        holders.clear();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.owner = this;
            adapter.onAttachedToRecyclerView(this);
            dataChanged();
        }
    }

    /** Adds an item decoration. */
    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    /**
     * Ignored, so changes are never animated; the support library animates with a
     * DefaultItemAnimator by default.
     */
    public void setItemAnimator(DefaultItemAnimator animator) {
    }

    /** Adapter position of an item view, or -1. */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return -1;
    }

    /** The next layout fits the holders to the adapter's count and binds them all. */
    void dataChanged() {
        dataChanged = true;
        requestLayout();
    }

    /** The next layout binds the holder at position again. */
    void itemChanged(int position) {
        if (position >= 0 && position < holders.size()) {
            holders.get(position).changed = true;
            requestLayout();
        }
    }

    /** Runs the pending changes, as the layout pass does. */
    private void update() {
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            dataChanged = false;
            int count = adapter.getItemCount();
            while (holders.size() > count) {
                ViewHolder holder = holders.remove(holders.size() - 1);
                holder.position = -1;
                removeViewInLayout(holder.itemView);
            }
            while (holders.size() < count) {
                // Every item gets its own holder with view type 0 and none is recycled, unlike the
                // support library, which asks getItemViewType and makes only the holders that fill
                // the visible area.
                ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                LayoutParams lp = holder.itemView.getLayoutParams();
                addViewInLayout(holder.itemView, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
            }
            for (ViewHolder holder : holders) {
                holder.changed = true;
            }
        }
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            if (holder.changed) {
                holder.changed = false;
                holder.position = i;
                adapter.onBindViewHolder(holder, i);
            }
        }
    }

    private boolean vertical() {
        return layout == null || layout.vertical;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        update();
        boolean vertical = vertical();
        int span = layout == null ? 1 : layout.span;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainPad = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossPad = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossSize = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad);
        int cellSpec = MeasureSpec.makeMeasureSpec(crossSize / span, span > 1 ? MeasureSpec.EXACTLY : crossMode);
        int mainAvail = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED ? -1 : MeasureSpec.getSize(mainSpec) - mainPad;
        int main = 0, rowMain = 0, maxCross = 0;
        Rect offsets = new Rect();
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            View child = holder.itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            Rect in = holder.insets;
            in.set(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            for (ItemDecoration decoration : decorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, child, this);
                in.left += offsets.left;
                in.top += offsets.top;
                in.right += offsets.right;
                in.bottom += offsets.bottom;
            }
            int mainIn = vertical ? in.top + in.bottom : in.left + in.right;
            int crossIn = vertical ? in.left + in.right : in.top + in.bottom;
            int crossChild = getChildMeasureSpec(cellSpec, crossIn, vertical ? lp.width : lp.height);
            int mainLp = vertical ? lp.height : lp.width;
            int mainChild = mainLp >= 0 ? MeasureSpec.makeMeasureSpec(mainLp, MeasureSpec.EXACTLY)
                    : mainLp == LayoutParams.MATCH_PARENT && mainAvail >= 0
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, mainAvail - mainIn), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(vertical ? crossChild : mainChild, vertical ? mainChild : crossChild);
            holder.col = i % span;
            if (holder.col == 0) {
                main += rowMain;
                rowMain = 0;
            }
            holder.mainOffset = main;
            rowMain = Math.max(rowMain, (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainIn);
            maxCross = Math.max(maxCross, (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossIn);
        }
        contentMain = main + rowMain + mainPad;
        int measuredMain = resolveSize(contentMain, mainSpec);
        int measuredCross = resolveSize(maxCross * span + crossPad, crossSpec);
        setMeasuredDimension(vertical ? measuredCross : measuredMain, vertical ? measuredMain : measuredCross);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        int span = layout == null ? 1 : layout.span;
        int cell = (vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom()) / span;
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            Rect in = holder.insets;
            int main = (vertical ? getPaddingTop() + in.top : getPaddingLeft() + in.left) + holder.mainOffset;
            int cross = (vertical ? getPaddingLeft() + in.left : getPaddingTop() + in.top) + holder.col * cell;
            int x = vertical ? cross : main;
            int y = vertical ? main : cross;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
        scrollMain(pendingScroll >= 0 ? pendingScroll : scrollOffset());
        pendingScroll = -1;
    }

    /** Scrolls to offset along the scroll axis, kept within the content. */
    void scrollMain(int offset) {
        int max = Math.max(0, contentMain - (vertical() ? getHeight() : getWidth()));
        offset = Math.max(0, Math.min(offset, max));
        if (vertical()) {
            scrollTo(0, offset);
        } else {
            scrollTo(offset, 0);
        }
    }

    int scrollOffset() {
        return vertical() ? getScrollY() : getScrollX();
    }

    /** Scrolls now if laid out, else at the next layout. */
    void restoreScroll(int offset) {
        if (isLaidOut() && !isLayoutRequested()) {
            scrollMain(offset);
        } else {
            pendingScroll = offset;
        }
    }

    /** Position of the first item whose end is past the scroll offset, or -1. */
    int firstVisible() {
        int offset = scrollOffset();
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            int end = vertical() ? child.getBottom() + holder.insets.bottom : child.getRight() + holder.insets.right;
            if (end > offset) {
                return holder.position;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float main = vertical() ? event.getY() : event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastMain = main;
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(main - lastMain) > touchSlop) {
            lastMain = main;
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float main = vertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMain = main;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(main - lastMain) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollMain(scrollOffset() + Math.round(lastMain - main));
                    lastMain = main;
                }
                break;
            default:
                // Lifting the finger stops the scroll at once; the support library flings on with
                // the release velocity.
                dragging = false;
        }
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Adapter. */
    public abstract static class Adapter {
        RecyclerView owner;

        /** Item count. */
        public abstract int getItemCount();

        /** Attached to a RecyclerView. */
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        /** Creates a holder. */
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        /** Binds a holder to a position. */
        public abstract void onBindViewHolder(ViewHolder holder, int position);

        /** The item at position changed: the next layout binds it again. */
        public final void notifyItemChanged(int position) {
            if (owner != null) {
                owner.itemChanged(position);
            }
        }

        /** The data changed: the next layout fits the items to the count and binds them all. */
        public final void notifyDataSetChanged() {
            if (owner != null) {
                owner.dataChanged();
            }
        }
    }

    /** View holder. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        boolean changed;
        int mainOffset;
        int col;
        final Rect insets = new Rect();

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** Adapter position, or -1. */
        public int getAdapterPosition() {
            // Gives the position of the last bind even after notifyDataSetChanged, before the next
            // layout; the support library gives -1 then.
            return position;
        }
    }

    /** Layout manager: orientation and span count of the layout. */
    public abstract static class LayoutManager {
        RecyclerView view;
        boolean vertical = true;
        int span = 1;
    }

    /** Item decoration. */
    public abstract static class ItemDecoration {
        /** Offsets of an item; none by default. */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }
    }
}
