// Stands in for the support library's LinearLayoutManager: a list along one axis (RecyclerView
// does the layout); reverse layout is not used here.
package android.support.v7.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        vertical = orientation == VERTICAL;
    }

    /** First visible position, or -1. */
    public int findFirstVisibleItemPosition() {
        return view == null ? -1 : view.firstVisible();
    }

    /** Saved state: the scroll offset. */
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // Saves a pixel offset; the support library saves the anchor item's position and offset in
        // its own state class.
        state.putInt("offset", view == null ? 0 : view.scrollOffset());
        return state;
    }

    /** Restores a state from onSaveInstanceState(). */
    public void onRestoreInstanceState(Parcelable state) {
        if (view != null && state instanceof Bundle) {
            view.restoreScroll(((Bundle) state).getInt("offset"));
        }
    }
}
