/*
 * Sets per-item offsets for a grid list so that every gap has the same width, splitting each
 * column gap between its two neighbours by column index.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal spacing between the columns and rows of a grid; with includeEdge also around its edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int span;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int span, int spacing, boolean includeEdge) {
        this.span = span;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % span;
        if (includeEdge) {
            // With span 3 and spacing 30 the columns get left/right 30/10, 20/20 and 10/30, so
            // each inner gap is 10+20 = 30 and both edges are 30.
            outRect.left = spacing - column * spacing / span;
            outRect.right = (column + 1) * spacing / span;
            // Only the first row gets a top offset; every row gets a bottom one.
            if (position < span) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges the same span gives 0/20, 10/10 and 20/0: inner gaps of 30 and none at
            // the sides.
            outRect.left = column * spacing / span;
            outRect.right = spacing - (column + 1) * spacing / span;
            // Here row gaps come from the top offset of every row but the first.
            if (position >= span) {
                outRect.top = spacing;
            }
        }
    }
}
