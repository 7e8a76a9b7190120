// Stands in for the support library's GridLayoutManager: a vertical grid of span columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        // No check here; the support library throws IllegalArgumentException for a span count
        // below 1.
        span = spanCount;
    }
}
